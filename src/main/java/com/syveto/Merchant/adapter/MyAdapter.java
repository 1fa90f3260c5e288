/*
 * Builds the fragment for a tab position when the pager first needs it. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed and the others stay
 * started. Pages far from view are destroyed with their state saved and rebuilt later through
 * getItem.
 */
package com.syveto.Merchant.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syveto.Merchant.fragment.myorders.AllOrders;
import com.syveto.Merchant.fragment.myorders.NewOrders;
import com.syveto.Merchant.fragment.myorders.PendingOrders;
import com.syveto.Merchant.fragment.myorders.ReturnedOrders;

/**
 * Pages of the MyOrders tabs: all, new, pending, returned, and track (the orders with a driver,
 * as in pending).
 */
public class MyAdapter extends FragmentStatePagerAdapter {
    int totalTabs;

    public MyAdapter(FragmentManager fm, int totalTabs, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.totalTabs = totalTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 2 and 4, and any other besides 0, 1 and 3, get a fresh PendingOrders. With
        // totalTabs 5 the pages are All, New, Pending, Returned, Pending.
        switch (position) {
            case 0:
                return new AllOrders();
            case 1:
                return new NewOrders();
            case 3:
                return new ReturnedOrders();
            default:
                return new PendingOrders();
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
