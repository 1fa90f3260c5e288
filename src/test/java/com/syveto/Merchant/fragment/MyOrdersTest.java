/*
 * Tests the merchant orders screen and provides the static helpers the other order tests share.
 * home() stores a token and builds BottomNavigationMerchant, whose content frame holds MyOrders,
 * and page() finds one of its child pages. row(), sheet() and started() reach a list row, the
 * modal bottom sheet and the last launched intent. until() polls while advancing the main looper.
 * The tests cover the five-tab pager, the phone search and its reset, the add-order button, and
 * the lists' messages for an account with no orders and for a rejected token.
 */
package com.syveto.Merchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.Merchant.adapter.MyAdapter;
import com.syveto.Merchant.fragment.myorders.*;
import com.syveto.R;
import com.syveto.TestHost;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** J8, and the order lists when empty or refused. Its statics run the merchant home for the other order tests. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** The merchant home with this token; it shows MyOrders first. */
    public static MyOrders home(String token) {
        TestHost.settle();
        // TokenId is written before the activity is built because setup() runs the home's creation
        // immediately, and the home must start with this token.
        TestHost.prefs().edit().putString("TokenId", token).commit();
        FragmentActivity a = Robolectric.buildActivity(BottomNavigationMerchant.class).setup().get();
        // The cast throws ClassCastException if the home ever starts on a different tab.
        return (MyOrders) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits with the clock running, so layout passes happen too. */
    public static void until(BooleanSupplier c) {
        // Each poll first advances the paused main looper by 50 ms so that posted layout passes
        // and delayed callbacks run, and only then evaluates the condition.
        TestHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return c.getAsBoolean();
        });
    }

    public static <T extends Fragment> T page(MyOrders m, Class<T> c) {
        // Returns the first child fragment of the requested type. If the type occurs more than
        // once, it returns whichever the child manager lists first. When none is attached, it
        // throws an AssertionError naming the class.
        for (Fragment f : m.getChildFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c);
    }

    public static View row(RecyclerView r, int i) {
        // A view holder exists only after the RecyclerView has laid out that position, so this
        // waits with the clock running.
        until(() -> r.findViewHolderForAdapterPosition(i) != null);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    public static Fragment sheet(Fragment page) {
        // Idles the main looper so a pending show transaction for the sheet is committed before
        // the lookup by tag. Returns null if no fragment has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return page.requireActivity().getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
    }

    /** The home's next started activity: its class, else its action and data. */
    public static String started(Fragment page) {
        Intent i = shadowOf(page.requireActivity()).getNextStartedActivity();
        // An explicit intent yields its target class. An implicit one, such as a dial, yields
        // action and data joined by a space, e.g. "android.intent.action.DIAL tel:07722222222".
        // Each call consumes one recorded intent.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    /** No progress dialog showing: the list requests are answered. */
    public static boolean answered() {
        // Dialogs that were shown but are now dismissed are skipped, so only a ProgressDialog that
        // is still visible keeps the wait going.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
        return true;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsPagerSearchAndAddOrder() {
        MyOrders m = home("seed-token-1");
        View v = m.getView();
        TabLayout tabs = v.findViewById(R.id.tabs1);
        ViewPager pager = v.findViewById(R.id.pager);
        MyAdapter adapter = (MyAdapter) pager.getAdapter();
        assertEquals(5, tabs.getTabCount());
        assertEquals(5, adapter.getCount());
        // The fifth page repeats PendingOrders, so both index 2 and index 4 map to that class.
        Class<?>[] pages = {AllOrders.class, NewOrders.class, PendingOrders.class, ReturnedOrders.class, PendingOrders.class};
        for (int i = 0; i < 5; i++) assertEquals(pages[i], adapter.getItem(i).getClass());
        TestHost.settle();
        // Tab and pager are checked in both directions: selecting tab 3 moves the pager, and
        // moving the pager to 1 selects tab 1.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        TestHost.settle();
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());

        SearchView search = v.findViewById(R.id.search_view);
        search.setIconified(false);
        // This number is expected to match no order. Once the request is answered, rl1 must still
        // be visible.
        search.setQuery("07700009999", true);
        until(MyOrdersTest::answered);
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl1).getVisibility());
        // A matching number makes rl2 visible and hides rl1. The fields are joined with spaces so
        // that one comparison covers product, customer, hash and address.
        search.setQuery("07722222222", true);
        View found = v.findViewById(R.id.rl2);
        until(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.rl1).getVisibility());
        assertEquals("Sara Karim Phone: 07722222222 Hash code: d4e5f6 Address: Adhamiya, Baghdad", text(found, R.id.tv_product) + " "
                + text(found, R.id.tv_customer_name) + " " + text(found, R.id.HashCode) + " " + text(found, R.id.Address));
        found.findViewById(R.id.img_call).performClick();
        assertEquals("android.intent.action.DIAL tel:07722222222", started(m));
        View close = search.findViewById(androidx.appcompat.R.id.search_close_btn);
        // SearchView's close button clears the query text on the first click. Only a click on an
        // empty query goes on to close the search, and after that rl1 is shown and rl2 hidden.
        close.performClick();
        close.performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl1).getVisibility());
        assertEquals(View.GONE, found.getVisibility());

        // The add button has the id imgSettings and starts AddOrderActivity.
        v.findViewById(R.id.imgSettings).performClick();
        assertEquals(AddOrderActivity.class.getName(), started(m));
    }

    @Test
    public void listsWhenEmpty() throws Exception {
        // Registers and logs in a separate merchant over plain OkHttp to get a token for an
        // account with no orders. execute() blocks, so the token is ready before the home is
        // built. The register response is closed unread.
        OkHttpClient http = new OkHttpClient();
        String base = "https://api.shop.example/auth/merchant/";
        FormBody form = new FormBody.Builder().add("username", "empty_shop").add("password", "pw").build();
        http.newCall(new Request.Builder().url(base + "register").post(form).build()).execute().close();
        // Throws JSONException if the login body has no token field.
        String token = new JSONObject(http.newCall(new Request.Builder().url(base + "login").post(form).build()).execute().body().string()).getString("token");
        MyOrders m = home(token);
        View all = page(m, AllOrders.class).getView(), nw = page(m, NewOrders.class).getView(), pending = page(m, PendingOrders.class).getView();
        // Each page words its empty state differently, so the three are checked together in one
        // wait. AllOrders says "Order not found" here, whereas NewOrders says it only in the
        // refused case below.
        until(() -> text(all, R.id.tv).equals("Order not found") && text(nw, R.id.tv).equals("No new orders")
                && pending.findViewById(R.id.tv_note).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) all.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, nw.findViewById(R.id.tv).getVisibility());
    }

    @Test
    public void listsWhenRefused() {
        // An unknown token is expected to leave both lists with their refused messages and to
        // raise an "Unauthenticated." toast.
        MyOrders m = home("no-such-token");
        View all = page(m, AllOrders.class).getView(), nw = page(m, NewOrders.class).getView();
        until(() -> text(all, R.id.tv).equals("Currently There Is No Orders Avilable") && text(nw, R.id.tv).equals("Order not found"));
        until(() -> ShadowToast.showedToast("Unauthenticated."));
    }
}
