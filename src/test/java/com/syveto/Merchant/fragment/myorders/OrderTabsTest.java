/*
 * Drives the four pages of the MyOrders pager (all, new, pending, returned) against the test
 * backend, checking what their rows show and what each row icon opens or stores in the MyPrefs
 * preferences. Every test opens the screen through helpers statically imported from MyOrdersTest.
 * It starts from TestHost.start and ends in TestHost.settle, so no request or reply of one test
 * runs into the next. The accept and reject flows share confirm, which clicks a row action and
 * then a button of the dialog that action opens.
 */
package com.syveto.Merchant.fragment.myorders;

import static com.syveto.Merchant.fragment.MyOrdersTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rajat.pdfviewer.PdfViewerActivity;
import com.syveto.Merchant.WebViewActivity;
import com.syveto.Merchant.adapter.NewOrdersAdapter;
import com.syveto.Merchant.fragment.*;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9-J12: the pages of MyOrders' pager (all, new, pending, returned) and their rows' links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OrderTabsTest {
    /**
     * Class name that the result of started is compared with when a receipt icon opens the web
     * view screen.
     */
    private static final String WEB = WebViewActivity.class.getName();

    @Before
    public void setUp() throws Exception {
        // Runs Backend.start and Backend.reset and installs the content providers before every
        // test, so each test begins from the backend's reset state.
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /**
     * Clicks a row's action view, then the given button of the dialog that click opened, and
     * requires the dialog to be closed afterwards; both btn_cancel and btn_yes are expected to
     * close it.
     */
    private static void confirm(View row, int action, int button) {
        row.findViewById(action).performClick();
        // Relies on the action opening a new dialog; otherwise getLatestDialog returns an older
        // one and the button lookup runs on it.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void allOrdersRowLinks() {
        // The language is stored before the screen is opened; the expected labels below are the
        // English ones.
        TestHost.prefs().edit().putString("Language", "en").commit();
        AllOrders all = page(home("seed-token-1"), AllOrders.class);
        RecyclerView list = all.getView().findViewById(R.id.recycler);
        View row = row(list, 0);
        // The list for seed-token-1 holds five orders; the first row's four fields are joined with
        // "|" so one assertion shows them all.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Customer name : AliHassan|Refrence number : ORD1001|New|30000 IQD", text(row, R.id.tv_customer_name) + "|"
                + text(row, R.id.tv_ref_num) + "|" + text(row, R.id.tv_state) + "|" + text(row, R.id.tv_price));
        row.findViewById(R.id.img_location).performClick();
        // The location icon opens a LocationViewerBottomSheet whose arguments carry the row's
        // latitude, longitude and user id as strings.
        LocationViewerBottomSheet sheet = (LocationViewerBottomSheet) sheet(all);
        assertEquals("33.3152 44.3661 101", sheet.requireArguments().getString("lat") + " " + sheet.requireArguments().getString("lng")
                + " " + sheet.requireArguments().getString("userId"));
        // The sheet's name field is filled later, so the test polls until the view exists and
        // shows the expected name, which is spelled with a space unlike the row's text.
        until(() -> sheet.getView() != null && text(sheet.getView(), R.id.textViewNAme).equals("Ali Hassan"));
        // The receipt icon starts WebViewActivity and leaves the receipt address under the key
        // RECIEPTURL.
        row.findViewById(R.id.img_doller).performClick();
        assertEquals(WEB, started(all));
        assertEquals("https://api.shop-service.example/receipts/ORD1001.pdf", TestHost.prefs().getString("RECIEPTURL", ""));
        row.findViewById(R.id.img_call).performClick();
        assertEquals("android.intent.action.DIAL tel:07711111111", started(all));
    }

    @Test
    public void newOrdersAcceptRejectUntilEmpty() {
        MyOrders m = home("seed-token-1");
        ViewPager pager = m.getView().findViewById(R.id.pager);
        TestHost.settle();
        // The settle first lets page 0 finish its requests; index 1 is the new orders page.
        pager.setCurrentItem(1);
        NewOrders n = page(m, NewOrders.class);
        RecyclerView list = n.getView().findViewById(R.id.recycler);
        // Polls until the page's request is answered and its adapter is set, then expects two new
        // orders.
        until(() -> answered() && list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Cancelling changes nothing: the next confirm still acts on the same first row, and only
        // its yes removes it, leaving ORD1002 as the only row.
        confirm(row(list, 0), R.id.tv_accept, R.id.btn_cancel);
        confirm(row(list, 0), R.id.tv_accept, R.id.btn_yes);
        until(() -> answered() && list.getAdapter().getItemCount() == 1);
        assertEquals("Reference: ORD1002", text(row(list, 0), R.id.tv_ref_num));
        // Rejecting the last order empties the list, which then shows the tv message instead of
        // rows; a toast reading "Order not found" must have appeared during this sequence.
        confirm(row(list, 0), R.id.tv_reject, R.id.btn_yes);
        until(() -> answered() && list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, n.getView().findViewById(R.id.tv).getVisibility());
        assertEquals("No new orders", text(n.getView(), R.id.tv));
        assertTrue(ShadowToast.showedToast("Order not found"));
        // Settles before leaving the page, then returns to the all orders page, where the first
        // two rows must now read the raw states 3 and 4 after the accept and the reject.
        TestHost.settle();
        pager.setCurrentItem(0);
        RecyclerView all = page(m, AllOrders.class).getView().findViewById(R.id.recycler);
        until(() -> answered() && "3".equals(text(row(all, 0), R.id.tv_state)));
        assertEquals("4", text(row(all, 1), R.id.tv_state));
    }

    @Test
    public void newOrdersRowLinksAndFilter() {
        NewOrders n = page(home("seed-token-1"), NewOrders.class);
        RecyclerView list = n.getView().findViewById(R.id.recycler);
        View row = row(list, 1);
        assertEquals("Customer:Sara Karim Address: Adhamiya, Baghdad", text(row, R.id.tv_customer_name) + " " + text(row, R.id.tv_CustomerAddress));
        row.findViewById(R.id.img_location).performClick();
        // The location icon stores the row's user id, 102, under the key CUSTOMERNAME and opens a
        // LocationViewerBottomSheet.
        assertEquals("102", TestHost.prefs().getString("CUSTOMERNAME", ""));
        assertTrue(sheet(n) instanceof LocationViewerBottomSheet);
        row.findViewById(R.id.img_doller).performClick();
        assertEquals(WEB, started(n));
        assertEquals("https://api.shop.example/receipts/ORD1002.pdf", TestHost.prefs().getString("RECIEPTURL", ""));
        row.findViewById(R.id.img_call).performClick();
        assertEquals("android.intent.action.DIAL tel:07722222222", started(n));
        NewOrdersAdapter a = (NewOrdersAdapter) list.getAdapter();
        // Each query is paired by index with the row count it must leave: a name in other case,
        // part of a phone number, a price and a digit each keep one of two orders, "x" keeps none,
        // and the empty query brings both back, so each filter starts from the full list.
        String[] queries = {"SARA", "0771", "40000", "2", "x", ""};
        int[] rows = {1, 1, 1, 1, 0, 2};
        for (int i = 0; i < rows.length; i++) {
            a.filter(queries[i]);
            assertEquals(queries[i], rows[i], a.getItemCount());
        }
    }

    @Test
    public void pendingOrdersReceiptAndQrImage() throws Exception {
        PendingOrders p = page(home("seed-token-1"), PendingOrders.class);
        RecyclerView list = p.getView().findViewById(R.id.recycler_viewPendingOrders);
        View row = row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // The note view is hidden while the list has a row.
        assertEquals(View.GONE, p.getView().findViewById(R.id.tv_note).getVisibility());
        assertEquals("Client: Omar Said|Driver: Karim Driver|4000 IDQ|Reference: ORD1003|Driver confirmed", text(row, R.id.textViewClientName) + "|"
                + text(row, R.id.textViewDriverName) + "|" + text(row, R.id.textViewLocationAmount) + "|" + text(row, R.id.textViewOrderCode)
                + "|" + text(row, R.id.textViewLevel));
        // The receipt area of a pending row opens PdfViewerActivity rather than the web view.
        row.findViewById(R.id.llreciept).performClick();
        assertEquals(PdfViewerActivity.class.getName(), started(p));
        // Here the location icon stores a QR link under QRLINK and opens a QrCodeViewBottomSheet
        // whose image arrives later; the test polls for it and expects a 150 by 150 bitmap.
        row.findViewById(R.id.img_location).performClick();
        String link = TestHost.prefs().getString("QRLINK", "");
        assertEquals("https://api.courier.example/msframework/qr_secure_actions.php?init=1&SecureCode=q1003", link);
        QrCodeViewBottomSheet sheet = (QrCodeViewBottomSheet) sheet(p);
        until(() -> sheet.getView() != null && ((ImageView) sheet.getView().findViewById(R.id.imgQR)).getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) ((ImageView) sheet.getView().findViewById(R.id.imgQR)).getDrawable()).getBitmap();
        assertEquals(150, qr.getWidth());
        assertEquals(150, qr.getHeight());
        // Settled before the view is torn down, as settle is due before leaving a screen; detach
        // and attach with commitNow rebuild the fragment's view, and the adapter must still hold
        // the one order.
        TestHost.settle();
        p.getParentFragmentManager().beginTransaction().detach(p).commitNow();
        p.getParentFragmentManager().beginTransaction().attach(p).commitNow();
        TestHost.settle();
        assertEquals(1, p.getAdapter().getItemCount());
    }

    @Test
    public void returnedOrdersAcceptOnlyWithActions() {
        ReturnedOrders r = page(home("seed-token-1"), ReturnedOrders.class);
        // This page's root view is the RecyclerView itself; row 0 has accept actions and row 1 has
        // none.
        RecyclerView list = (RecyclerView) r.getView();
        View withActions = row(list, 0), without = row(list, 1);
        assertEquals(View.VISIBLE, withActions.findViewById(R.id.llbtnaccept).getVisibility());
        assertEquals(View.GONE, without.findViewById(R.id.llbtnaccept).getVisibility());
        // The location icon of a row without actions still stores latitude, longitude and user id
        // 101 in preferences and passes latitude and longitude to the sheet.
        without.findViewById(R.id.img_location).performClick();
        SharedPreferences prefs = TestHost.prefs();
        assertEquals("33.3152 44.3661 101", prefs.getString("LATITUDE", "") + " " + prefs.getString("LONGITUDE", "") + " " + prefs.getString("CUSTOMERNAME", ""));
        Bundle at = ((LocationViewerBottomSheet) sheet(r)).requireArguments();
        assertEquals("33.3152 44.3661", at.getString("lat") + " " + at.getString("lng"));
        withActions.findViewById(R.id.img_dollor_ic).performClick();
        assertEquals(WEB, started(r));
        assertEquals("https://api.eaglesouq.com/receipts/ORD1004.pdf", prefs.getString("RECIEPTURL", ""));
        withActions.findViewById(R.id.img_call).performClick();
        assertEquals("android.intent.action.DIAL tel:07744444444", started(r));
        // Accepting turns row 0's status text to "Status: Return accepted" and hides its buttons,
        // yet the order stays listed and the count remains two.
        confirm(withActions, R.id.btnAccpt, R.id.btn_yes);
        until(() -> text(row(list, 0), R.id.textViewCustomerName).equals("Status: Return accepted"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.llbtnaccept).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
