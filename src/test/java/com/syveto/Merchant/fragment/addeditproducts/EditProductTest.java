/*
 * Tests the edit-product screen. open() stores a PRODUCT_ID, builds EditProduct and waits until
 * the English title is filled and the image list has the expected size; later calls use it to
 * confirm how many images a product has after an upload. The first test loads product 144, deletes
 * one image, checks validation, fails once with an expired token, saves, and reloads to see the
 * new title, sizes and image count. The second covers a missing and an empty product id, then
 * calls dos() directly and judges it by log lines under the tag "flag--".
 */
package com.syveto.Merchant.fragment.addeditproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.syveto.Merchant.Pictures;
import com.syveto.Merchant.ShadowFileImageDecoder;
import com.syveto.Merchant.fragment.MyProductsTest;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J21: editing a product, its image strip and its upload (and the same upload through dos()). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class EditProductTest {

    @Before
    public void setUp() throws Exception {
        Pictures.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    static EditProduct open(String id, int images) {
        TestHost.settle();
        TestHost.prefs().edit().putString("PRODUCT_ID", id).commit();
        EditProduct e = Robolectric.buildActivity(EditProduct.class).setup().get();
        // Both conditions are needed: a filled title shows the text fields are bound, and the size
        // check shows the image list has arrived.
        TestHost.waitFor(() -> text(e, R.id.EnglishTitle).length() > 0 && e.getArrayImages().size() == images);
        return e;
    }

    static String text(EditProduct e, int id) {
        return ((EditText) e.findViewById(id)).getText().toString();
    }

    /** Picasso loaders alive: each has its own dispatcher thread until it is shut down. */
    static long loaders() {
        // Thread.getAllStackTraces() includes only live threads, so a loader that has been shut
        // down drops out of the count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void loadsDeletesAnImageAndUploads() throws Exception {
        // Creates the shared Picasso instance first so its dispatcher is already part of the
        // baseline count.
        Picasso.get();
        long loaders = loaders();
        EditProduct e = open("144", 2);
        assertEquals("قميص", text(e, R.id.ArabicTitle));
        assertEquals("Cotton T-shirt", text(e, R.id.EnglishDetails));
        assertEquals("18000", text(e, R.id.oldPrice));
        assertEquals("20", text(e, R.id.Quantity));
        MyProductsTest.row(e.findViewById(R.id.recyclerView), 0).findViewById(R.id.imageViewDelete).performClick();
        // Equal counts before and after the rows are bound mean no extra Picasso instance was
        // created for them.
        assertEquals("the image strip binds its rows with the app's one loader", loaders, loaders());
        TestHost.waitFor(() -> e.getString(R.string.deleted_done).equals(ShadowToast.getTextOfLatestToast()) && e.getArrayImages().size() == 1);
        assertEquals(1, ((RecyclerView) e.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        Pictures.pick(e, R.id.textViewUploadMainPic, Pictures.png("main"));
        // Two more pictures on top of the one left after the delete give the 3 images checked
        // after saving.
        Pictures.pick(e, R.id.tvupload_moreImages, Pictures.png("a"), Pictures.png("b"));
        EditText size = e.findViewById(R.id.Size);
        // Only Size is emptied; pressing Next sets its error, showing that validation stops at
        // that field.
        size.setText("");
        e.findViewById(R.id.btnNext).performClick();
        assertEquals(e.getString(R.string.enter_size), size.getError());
        size.setText("S,M");
        ((EditText) e.findViewById(R.id.EnglishTitle)).setText("Linen shirt");
        TestHost.prefs().edit().putString("TokenId", "expired").commit();
        e.findViewById(R.id.btnNext).performClick();
        TestHost.waitFor(() -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(e.isFinishing());
        TestHost.prefs().edit().putString("TokenId", "seed-token-1").commit();
        e.findViewById(R.id.btnNext).performClick();
        TestHost.waitFor(e::isFinishing);
        assertEquals(e.getString(R.string.pdt_prod_done), ShadowToast.getTextOfLatestToast());

        // Reopening product 144 waits for 3 images: the 1 left after the delete plus the 2 picked.
        EditProduct again = open("144", 3);
        assertEquals("Linen shirt", text(again, R.id.EnglishTitle));
        assertEquals("S, M", text(again, R.id.Size));
        // The tab still holds 2 products, and the edited one stays first under its new title.
        assertEquals("Linen shirt", MyProductsTest.productsTab(2).getMyProductsModels().get(0).NAME);
    }

    @Test
    public void refusedProductToastsAndDosUploadsThroughUpload() throws Exception {
        // Id "999" is expected to produce a "Product not found" toast with empty fields, while an
        // empty id takes the generic failure toast instead.
        TestHost.prefs().edit().putString("PRODUCT_ID", "999").commit();
        EditProduct missing = Robolectric.buildActivity(EditProduct.class).setup().get();
        TestHost.waitFor(() -> "Product not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(missing, R.id.ArabicTitle));
        TestHost.prefs().edit().putString("PRODUCT_ID", "").commit();
        EditProduct failed = Robolectric.buildActivity(EditProduct.class).setup().get();
        TestHost.waitFor(() -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(failed, R.id.Quantity));

        EditProduct e = open("150", 1);
        Pictures.pick(e, R.id.textViewUploadMainPic, Pictures.png("main"));
        Pictures.pick(e, R.id.textViewBrandLogo, Pictures.png("logo"));
        ((EditText) e.findViewById(R.id.Color)).setText("white");
        // dos() is called directly instead of through btnNext. The activity stays open afterwards,
        // so success is read from the log.
        e.dos();
        TestHost.waitFor(() -> ShadowLog.getLogsForTag("flag--").stream().anyMatch(l -> l.msg.contains("\"isSuccess\":true")));
        // One "flag--" log line carries the body with isSuccess true, and another ends with
        // "-->>200".
        assertTrue(ShadowLog.getLogsForTag("flag--").stream().anyMatch(l -> l.msg.endsWith("-->>200")));
        assertFalse(e.isFinishing());
        // Reloading product 150 shows that the new color was saved and the image count stayed at
        // 1.
        EditProduct again = open("150", 1);
        assertEquals("white", text(again, R.id.Color));
        again.dos();
        // Logs are not cleared between the two calls in one test, so the second dos() is confirmed
        // by a second line ending in "-->>200".
        TestHost.waitFor(() -> ShadowLog.getLogsForTag("flag--").stream().filter(l -> l.msg.endsWith("-->>200")).count() == 2);
    }
}
