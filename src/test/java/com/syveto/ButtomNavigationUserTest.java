/*
 * Starts ButtomNavigationUser with a seeded token and walks its bottom items in order. For each
 * item it waits until that screen's data has arrived, then checks both the nav controller's
 * current destination and the fragment the nav host shows. The three arrays are indexed together,
 * with one entry per item.
 */
package com.syveto;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.BottomNavigationMerchantTest;
import com.syveto.Merchant.fragment.MyOrders;
import com.syveto.Merchant.fragment.NotificationFragment;
import com.syveto.Merchant.fragment.myorders.PendingOrders;
import com.syveto.Merchant.ui.dashboard.DashboardFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** J29: the user's bottom navigation drives the nav host through its four destinations (each left once its replies are in). */
@RunWith(RobolectricTestRunner.class)
public class ButtomNavigationUserTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void itemsNavigateToTheirDestinations() throws Exception {
        TestHost.start();
        // Committed before the activity is built, so the token is already present when the screen
        // and its first destination are created.
        TestHost.prefs().edit().putString("TokenId", "seed-token-1").commit();
        ButtomNavigationUser a = Robolectric.buildActivity(ButtomNavigationUser.class).setup().get();
        NavController nav = Navigation.findNavController(a, R.id.nav_host_fragment);
        Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The item views are the children of nav_view's first child, in menu order.
        ViewGroup items = (ViewGroup) ((ViewGroup) a.findViewById(R.id.nav_view)).getChildAt(0);
        int[] ids = {R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_transportation};
        Class<?>[] shown = {MyOrders.class, DashboardFragment.class, NotificationFragment.class, PendingOrders.class};
        // Orders wait for both order logs, the dashboard for two response logs and notifications
        // for two rows, while transportation waits for nothing.
        BooleanSupplier[] loaded = {BottomNavigationMerchantTest::ordersLoaded, () -> ShadowLog.getLogsForTag("response").size() >= 2,
                () -> ((RecyclerView) a.findViewById(R.id.recyNotification)).getChildCount() == 2, () -> true};
        for (int i = 0; i < 4; i++) {
            // Item 0 is the start destination, so it is checked without a click.
            if (i > 0) items.getChildAt(i).performClick();
            TestHost.waitFor(loaded[i]);
            TestHost.settle();
            assertEquals(ids[i], nav.getCurrentDestination().getId());
            assertEquals(shown[i], host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());
        }
    }
}
