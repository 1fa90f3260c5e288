/*
 * Opens the notifications row of the settings tab and checks the two rows NotificationFragment
 * shows. It then leaves and returns through the back stack to confirm the list is rebuilt, not
 * appended to. The second part pushes a bare Fragment, pops back so NotificationFragment gets a
 * new view and fetches again, and still expects two items.
 */
package com.syveto.Merchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.Merchant.BottomNavigationMerchantTest;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27 (and J26's notifications row): the merchant's notifications from merchant/index. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void settingsRowListsNotifications() {
        BottomNavigationMerchant home = BottomNavigationMerchantTest.home();
        BottomNavigationMerchantTest.tap(home, 2);
        home.findViewById(R.id.rlNotification).performClick();
        // The condition is always true, so the wait ends at its first check; the fragment is then
        // expected to be in the content frame.
        TestHost.waitFor(() -> true);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
        RecyclerView list = home.findViewById(R.id.recyNotification);
        // Two children means both rows have been laid out; the second row is then read.
        TestHost.waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("Order returned", ((TextView) row.findViewById(R.id.textViewTitle_en)).getText().toString());
        assertEquals("Order ORD1004 was returned", ((TextView) row.findViewById(R.id.textViewSubTitle_en)).getText().toString());
        assertEquals("Yesterday", ((TextView) row.findViewById(R.id.textViewTime)).getText().toString());

        // back to it from the back stack: a new view refetches, and the rows are not doubled
        TestHost.settle();
        FragmentManager fm = home.getSupportFragmentManager();
        // Replacing with a plain Fragment on the back stack takes NotificationFragment's view
        // down. Popping it back recreates the view, which triggers the fetch again.
        fm.beginTransaction().replace(R.id.content_frame, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        TestHost.settle();
        // The RecyclerView is looked up again because the view is new. The adapter count is
        // asserted instead of the child count, so doubled rows would show up even if not all were
        // laid out.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyNotification)).getAdapter().getItemCount());
    }
}
