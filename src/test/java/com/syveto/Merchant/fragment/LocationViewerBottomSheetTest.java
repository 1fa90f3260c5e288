/*
 * Checks the location sheet opened from the first row of the new-orders page. It waits until the
 * sheet shows the stored customer, then compares phone and address and checks that the call button
 * starts a dial intent for that phone. Finally it overwrites the stored customer key and expects a
 * not-found toast. The page, row, sheet, wait and intent helpers all come from MyOrdersTest.
 */
package com.syveto.Merchant.fragment;

import static com.syveto.Merchant.fragment.MyOrdersTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.fragment.myorders.NewOrders;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J13: the location sheet looks up the stored customer (its map marker needs Play services, absent here). */
@RunWith(RobolectricTestRunner.class)
public class LocationViewerBottomSheetTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void customerDetailsDialOrToast() throws Exception {
        TestHost.start();
        NewOrders n = page(home("seed-token-1"), NewOrders.class);
        row((RecyclerView) n.getView().findViewById(R.id.recycler), 0).findViewById(R.id.img_location).performClick();
        LocationViewerBottomSheet sheet = (LocationViewerBottomSheet) sheet(n);
        // The sheet's view and its text appear some time after the click, so the test polls with
        // the main-looper clock advancing instead of asserting at once.
        until(() -> sheet.getView() != null && text(sheet.getView(), R.id.textViewNAme).equals("Ali Hassan"));
        View v = sheet.getView();
        assertEquals("07711111111 Mansour, Baghdad", text(v, R.id.textViewPhone) + " " + text(v, R.id.textViewAddress));
        v.findViewById(R.id.btnCall).performClick();
        // started() consumes the recorded intent, so the later reopen is not confused by this dial
        // intent.
        assertEquals("android.intent.action.DIAL tel:07711111111", started(n));
        sheet.dismiss();
        // Overwriting CUSTOMERNAME with a key the lookup is expected not to match makes the
        // reopened sheet take its not-found branch.
        TestHost.prefs().edit().putString("CUSTOMERNAME", "999").commit();
        n.openBottomSheet();
        until(() -> ShadowToast.showedToast("Customer not found"));
    }
}
