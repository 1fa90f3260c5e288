/*
 * Its static helpers are shared with other tests. home opens the merchant home through
 * MyOrdersTest and waits for the orders data, and tap clicks one bottom item and reads
 * content_frame. The test itself visits products, then settings, then orders again.
 */
package com.syveto.Merchant;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syveto.Merchant.fragment.MerchantSettings;
import com.syveto.Merchant.fragment.MyOrders;
import com.syveto.Merchant.fragment.MyProducts;
import com.syveto.R;
import com.syveto.Merchant.fragment.MyOrdersTest;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J7: the merchant home's bottom navigation swaps its three fragments in content_frame. */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationMerchantTest {

    /** Whether the orders tab's first two pages have their replies (seen by their logs). */
    public static boolean ordersLoaded() {
        return !ShadowLog.getLogsForTag("responsekk").isEmpty() && !ShadowLog.getLogsForTag("showNeworders").isEmpty();
    }

    /** Opens the merchant home logged in as the seeded merchant. */
    public static BottomNavigationMerchant home() {
        // MyOrdersTest.home returns a fragment, so the activity is taken from it and cast.
        BottomNavigationMerchant home = (BottomNavigationMerchant) MyOrdersTest.home("seed-token-1").requireActivity();
        TestHost.waitFor(BottomNavigationMerchantTest::ordersLoaded);
        return home;
    }

    /** Taps the bottom navigation item at index and returns what content_frame shows then. */
    public static Object tap(BottomNavigationMerchant home, int index) {
        BottomNavigationView nav = home.findViewById(R.id.nav_view);
        TestHost.settle();
        ((ViewGroup) nav.getChildAt(0)).getChildAt(index).performClick();
        // show commits asynchronously, so content_frame is read only after a TestHost wait rather
        // than straight after the click.
        TestHost.waitFor(() -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void tabsSwapFragments() {
        BottomNavigationMerchant home = home();
        assertTrue(tap(home, 1) instanceof MyProducts);
        // MyProducts is left only after its response log appears, so its reply is no longer
        // pending when settings open.
        TestHost.waitFor(() -> !ShadowLog.getLogsForTag("response").isEmpty());
        assertTrue(tap(home, 2) instanceof MerchantSettings);
        // Returning to index 0 builds a new MyOrders, since each tap creates a fresh fragment.
        assertTrue(tap(home, 0) instanceof MyOrders);
    }
}
