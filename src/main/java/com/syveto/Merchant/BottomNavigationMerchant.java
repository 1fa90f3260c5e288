/*
 * Hosts the three merchant tabs in one container. Each selection builds a new fragment and
 * replaces whatever content_frame holds, so a tab keeps no state between visits.
 */
package com.syveto.Merchant;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syveto.Merchant.fragment.MerchantSettings;
import com.syveto.Merchant.fragment.MyOrders;
import com.syveto.Merchant.fragment.MyProducts;
import com.syveto.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Merchant home: the bottom navigation swaps orders, products and settings in content_frame.
 */
public class BottomNavigationMerchant extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation_merchant);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.navigation_my_orders) {
                show(new MyOrders());
            } else if (id == R.id.navigation_my_products) {
                show(new MyProducts());
            } else if (id == R.id.navigation_merchant_settings) {
                show(new MerchantSettings());
            } else {
                // Returning false leaves an unknown item unselected, while the true below marks
                // the tapped item as selected.
                return false;
            }
            return true;
        });
        // After recreation the fragment manager restores the last tab's fragment by itself, and
        // adding MyOrders again would replace it.
        if (savedInstanceState == null) {
            show(new MyOrders());
        }
    }

    private void show(Fragment fragment) {
        // commit is asynchronous, so the new fragment appears in content_frame only once the main
        // thread runs the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
