/*
 * Tests the add-product screen. FIELDS and VALUES pair each input with the text typed into it, in
 * the order the screen validates them. One test fills everything, fails once with an expired
 * token, then succeeds and finds the new product third in the products tab and again in the edit
 * screen. The other test presses Next after each missing piece to show that errors come one at a
 * time, then deletes the picked main picture's file to reach the upload-failure toast.
 * ShadowFileImageDecoder is installed for the picture picks.
 */
package com.syveto.Merchant.fragment.addeditproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syveto.Merchant.Pictures;
import com.syveto.Merchant.ShadowFileImageDecoder;
import com.syveto.Merchant.fragment.MyProductsTest;
import com.syveto.Merchant.model.MyProductsModel;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J20: adding a product with its pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class AddProductTest {
    /**
     * Must keep the same length and order as VALUES and as the error strings in
     * checksInOrderAndReportsFailedUpload, because entry i of each belongs together.
     */
    static final int[] FIELDS = {R.id.ArabicTitle, R.id.EnglishTitle, R.id.ArabicDetails, R.id.EnglishDetails, R.id.NewPrice,
            R.id.oldPrice, R.id.Size, R.id.Color, R.id.Quantity};
    static final String[] VALUES = {"حقيبة", "Bag", "جلد", "Leather bag", "25000", "30000", "S,M", "brown", "7"};

    @Before
    public void setUp() throws Exception {
        Pictures.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    static void click(Activity a) {
        // btnNext runs the validation and, when every field and picture is present, the upload.
        a.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void addsProductWithPictures() throws Exception {
        AddProduct a = Robolectric.buildActivity(AddProduct.class).setup().get();
        for (int i = 0; i < FIELDS.length; i++) ((EditText) a.findViewById(FIELDS[i])).setText(VALUES[i]);
        Pictures.pick(a, R.id.textViewUploadMainPic, Pictures.png("main"));
        Pictures.pick(a, R.id.textViewBrandLogo, Pictures.png("logo"));
        Pictures.pick(a, R.id.tvupload_moreImages, Pictures.png("a"), Pictures.png("b"));
        // The token is swapped only after the form is filled, so just the request is refused and
        // the same filled form is reused for the retry.
        TestHost.prefs().edit().putString("TokenId", "expired").commit();
        click(a);
        TestHost.waitFor(() -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload keeps the activity open, so the screen can be submitted again.
        assertFalse(a.isFinishing());
        TestHost.prefs().edit().putString("TokenId", "seed-token-1").commit();
        click(a);
        TestHost.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.pro_added_done), ShadowToast.getTextOfLatestToast());

        // Index 2 is the third item; productsTab(3) waits until the list has grown from two to
        // three.
        MyProductsModel added = MyProductsTest.productsTab(3).getMyProductsModels().get(2);
        assertEquals("Bag", added.NAME);
        assertEquals("25000", added.PRICE);
        assertEquals("30000", added.OLD_PRICE);
        // The message argument shows the actual IMAGE path if the suffix check fails.
        assertTrue(added.IMAGE, added.IMAGE.endsWith(".jpg"));
        EditProduct e = EditProductTest.open(added.ID, 2);
        // The typed "S,M" comes back as "S, M" because the edit screen shows stored sizes joined
        // with a comma and a space.
        assertEquals("S, M", ((EditText) e.findViewById(R.id.Size)).getText().toString());
    }

    @Test
    public void checksInOrderAndReportsFailedUpload() throws Exception {
        AddProduct a = Robolectric.buildActivity(AddProduct.class).setup().get();
        int[] errors = {R.string.ar_title, R.string.eng_title, R.string.ar_details, R.string.eng_details, R.string.new_orice,
                R.string.old_price2, R.string.enter_size, R.string.enter_color, R.string.enter_qty};
        // Each click stops at the first empty field, which gets the error and the same text as a
        // toast. The field is then filled so the next click reaches the next field.
        for (int i = 0; i < FIELDS.length; i++) {
            click(a);
            EditText field = a.findViewById(FIELDS[i]);
            assertEquals(a.getString(errors[i]), field.getError());
            assertEquals(a.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            field.setText(VALUES[i]);
        }
        // After the text fields, pictures are checked in this order: main picture, brand logo,
        // more images.
        click(a);
        assertEquals(a.getString(R.string.upload_main_pic), ShadowToast.getTextOfLatestToast());
        Pictures.pick(a, R.id.textViewUploadMainPic, Pictures.png("main"));
        click(a);
        assertEquals(a.getString(R.string.upload_brand_logo2), ShadowToast.getTextOfLatestToast());
        Pictures.pick(a, R.id.textViewBrandLogo, Pictures.png("logo"));
        click(a);
        assertEquals(a.getString(R.string.upload_pic_of_pro), ShadowToast.getTextOfLatestToast());
        Pictures.pick(a, R.id.tvupload_moreImages, Pictures.png("a"));

        // Deleting the picked main picture's file still lets validation pass but ends in the
        // size-failure toast. delete() returning true shows the file existed.
        assertTrue(a.getMainPic().delete());
        click(a);
        TestHost.waitFor(() -> "failed Image size is too large".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
