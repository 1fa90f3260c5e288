/*
 * Tests the products tab of the merchant home and supplies helpers to the sheet and add/edit
 * tests. productsTab() builds the home, taps the products item and waits until the list holds an
 * exact count, so callers also use it to check how many products exist after a change. row() lays
 * the list out before taking a holder, and sheet() finds the modal sheet by tag after idling the
 * looper. The tests check a row's texts, the edit, add and delete actions, and the Arabic titles
 * in both the grid and the sheet.
 */
package com.syveto.Merchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.Merchant.Pictures;
import com.syveto.Merchant.fragment.addeditproducts.AddProduct;
import com.syveto.Merchant.fragment.addeditproducts.EditProduct;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J18: the products tab of the merchant home. */
@RunWith(RobolectricTestRunner.class)
public class MyProductsTest {

    @Before
    public void setUp() throws Exception {
        Pictures.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** Opens the products tab and waits until its grid holds the given number of products. */
    public static MyProducts productsTab(int rows) {
        TestHost.settle();
        FragmentActivity home = Robolectric.buildActivity(BottomNavigationMerchant.class).setup().get();
        TestHost.settle();
        home.findViewById(R.id.navigation_my_products).performClick();
        // The navigation click switches fragments through a transaction that may not yet be
        // committed, so the content frame is polled until it holds MyProducts.
        TestHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyProducts);
        MyProducts tab = (MyProducts) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The wait is for exactly rows items, so a list that never reaches that count keeps the
        // wait going.
        TestHost.waitFor(() -> tab.getRecycler().getAdapter() != null && tab.getRecycler().getAdapter().getItemCount() == rows);
        return tab;
    }

    public static View row(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition returns null until a layout pass has placed that
        // position. If the position is still not laid out afterwards, the itemView access throws
        // NullPointerException.
        return Pictures.layout(list).findViewHolderForAdapterPosition(i).itemView;
    }

    static MyProductBottomSheet sheet(MyProducts tab) {
        // Idles so the sheet's pending show transaction is committed before the tag lookup. The
        // cast assumes the tagged fragment is a MyProductBottomSheet.
        shadowOf(Looper.getMainLooper()).idle();
        return (MyProductBottomSheet) tab.requireActivity().getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void gridOpensEditAddAndDeletes() {
        MyProducts tab = productsTab(2);
        View first = row(tab.getRecycler(), 0);
        assertEquals("T-shirt", text(first, R.id.tv_name));
        // The grid appends " IQD" to prices, whereas the sheet shows them without a suffix.
        assertEquals("15000 IQD", text(first, R.id.tv_price));
        assertEquals("18000 IQD", text(first, R.id.tv_old_price));

        first.findViewById(R.id.btn_edit).performClick();
        // Edit stores the row's product id under PRODUCT_ID before starting EditProduct, which
        // reads that key.
        assertEquals("144", TestHost.prefs().getString("PRODUCT_ID", ""));
        assertEquals(EditProduct.class.getName(), shadowOf(tab.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        tab.requireView().findViewById(R.id.imgSettings).performClick();
        assertEquals(AddProduct.class.getName(), shadowOf(tab.requireActivity()).getNextStartedActivity().getComponent().getClassName());

        row(tab.getRecycler(), 1).findViewById(R.id.btn_Delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletes the second row. Idling the looper for 2 s lets callbacks posted with a delay of
        // up to that long run before the count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestHost.waitFor(() -> tab.getRecycler().getAdapter().getItemCount() == 1);
        // The grid's delete toasts "Product Deleted", while the sheet's delete toasts "Product
        // Deleted Successfully".
        assertEquals("Product Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("T-shirt", text(row(tab.getRecycler(), 0), R.id.tv_name));
    }

    @Test
    public void otherLanguageShowsTitleInGridAndSheet() {
        // Language is stored before the home is built so that the first inflation already uses
        // Arabic.
        TestHost.prefs().edit().putString("Language", "ar").commit();
        MyProducts tab = productsTab(2);
        View first = row(tab.getRecycler(), 0);
        assertEquals("قميص", text(first, R.id.tv_name));
        // Tapping the row body, not the edit button, also stores PRODUCT_ID and opens the sheet.
        first.performClick();
        assertEquals("144", TestHost.prefs().getString("PRODUCT_ID", ""));
        MyProductBottomSheet sheet = sheet(tab);
        TestHost.waitFor(() -> text(sheet.requireView(), R.id.textViewTitle).equals("قميص"));
        assertEquals("قطن", text(sheet.requireView(), R.id.textViewDetails));
        // The sheet's getAdapter() is its picture adapter, which holds the same two pictures as in
        // the English test.
        assertEquals(2, sheet.getAdapter().getCount());
    }
}
