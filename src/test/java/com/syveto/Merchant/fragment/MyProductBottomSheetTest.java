/*
 * Checks the product sheet opened by tapping the first row of the products tab. It verifies the
 * product's texts, the two-picture slider and the edit button's launch, then a confirmed delete
 * that leaves one product in the reloaded tab. Finally it clears the stored PRODUCT_ID and reopens
 * the sheet to check the failed-load path. The tab, row and text helpers come from MyProductsTest.
 */
package com.syveto.Merchant.fragment;

import static com.syveto.Merchant.fragment.MyProductsTest.productsTab;
import static com.syveto.Merchant.fragment.MyProductsTest.row;
import static com.syveto.Merchant.fragment.MyProductsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.SliderView;
import com.syveto.Merchant.Pictures;
import com.syveto.Merchant.fragment.addeditproducts.EditProduct;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: a product's sheet opened from its row in the products tab. */
@RunWith(RobolectricTestRunner.class)
public class MyProductBottomSheetTest {

    @Before
    public void setUp() throws Exception {
        Pictures.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void sheetShowsProductAndSliderThenEditsAndDeletes() {
        MyProducts tab = productsTab(2);
        row(tab.getRecycler(), 0).performClick();
        MyProductBottomSheet sheet = MyProductsTest.sheet(tab);
        // The sheet fills its fields after a load that finishes later than the click, so the test
        // waits on the title and then reads the other fields without waiting.
        TestHost.waitFor(() -> text(sheet.requireView(), R.id.textViewTitle).equals("T-shirt"));
        View v = sheet.requireView();
        assertEquals("Cotton T-shirt", text(v, R.id.textViewDetails));
        assertEquals("15000", text(v, R.id.textViewPrice));
        assertEquals("18000", text(v, R.id.textViewPriceOld));
        // Sizes and colors are shown joined with a comma and a space.
        assertEquals("M, L", text(v, R.id.textViewSize));
        assertEquals("20", text(v, R.id.textViewQty));
        assertEquals("red, blue", text(v, R.id.textViewColor));

        SliderView slider = Pictures.layout(v.findViewById(R.id.sliderView));
        // The slider's first child is cast to ViewPager; its adapter count equals the number of
        // pictures, 2 for this product.
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView picture = pager.getChildAt(0).findViewById(R.id.iv_auto_image_slider);
        // The picture is set asynchronously, so the drawable is polled instead of asserted.
        TestHost.waitFor(() -> picture.getDrawable() != null);

        v.findViewById(R.id.btn_edit).performClick();
        assertEquals(EditProduct.class.getName(), shadowOf(tab.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        v.findViewById(R.id.btn_Delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> "Product Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Rebuilding the tab and waiting for exactly one row shows the reloaded list has lost the
        // first product, leaving Headphones at position 0.
        MyProducts rest = productsTab(1);
        assertEquals("Headphones", text(row(rest.getRecycler(), 0), R.id.tv_name));

        // a failed load (no product chosen: HTTP 404) is told, and the fields stay empty
        TestHost.prefs().edit().putString("PRODUCT_ID", "").commit();
        rest.openBottomSheet();
        MyProductBottomSheet failed = MyProductsTest.sheet(rest);
        // The failure is recognised by a toast equal to the something_wworng string, and the
        // quantity field must stay empty.
        TestHost.waitFor(() -> rest.getString(R.string.something_wworng).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(failed.requireView(), R.id.textViewQty));
    }
}
