/*
 * Routes at start-up by the stored login token. It also sets the shared AppsContants preferences
 * that later screens and adapters use, and shows no layout of its own.
 */
package com.syveto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.others.AppsContants;

/**
 * Launcher: a stored TokenId opens the merchant home, otherwise the login screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String tokenId = AppsContants.sharedpreferences.getString("TokenId", "");
        // A missing key gives the default, which isEmpty treats like a blank token, so both cases
        // open the login screen.
        if (TextUtils.isEmpty(tokenId)) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(MainActivity.this, BottomNavigationMerchant.class));
        }
        // Finishing removes the launcher from the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }
}
