/*
 * Exercises the older add and edit product screens end to end: filling the form, taking the main
 * picture from the gallery and the logo from the camera, picking extra images, and saving to
 * TestHost's backend. The public static helpers are shared with other tests. open() prepares a
 * screen, and galleryMainPicture() and cameraLogoImagesAndSave() drive the picture dialogs and the
 * save. product() reads a stored product back over HTTP. setUp uses Pictures.start(), which signs
 * in and grants the storage and camera permissions. Saves are confirmed through the products list
 * or the backend's record; a refused save must leave the screen open with its button enabled.
 */
package com.syveto.Merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import com.syveto.Merchant.fragment.MyProductsTest;
import com.syveto.Merchant.model.MyProductsModel;
import com.syveto.Merchant.ui.RoughProductsKotlin;
import com.syveto.R;
import com.syveto.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** J22: the older product screens, with gallery and camera pictures and the Apache HttpClient upload. */
@RunWith(RobolectricTestRunner.class)
public class OldProductScreensTest {
    /**
     * These are the form fields that an add screen gets filled with "7". The English title is set
     * separately by open() on every screen.
     */
    static final int[] FIELDS = {R.id.ArabicTitle, R.id.ArabicDetails, R.id.EnglishDetails, R.id.NewPrice, R.id.oldPrice,
            R.id.Size, R.id.Color, R.id.Quantity};

    @Before
    public void setUp() throws Exception {
        Pictures.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** Opens the screen; an edit screen (product given) waits for its product, an add screen gets its fields filled. */
    public static <T extends Activity> T open(Class<T> screen, String product, String title) {
        TestHost.settle();
        // The product id is committed before the activity is built, so an edit screen loads that
        // product.
        if (product != null) TestHost.prefs().edit().putString("PRODUCT_ID", product).commit();
        T a = Robolectric.buildActivity(screen).setup().get();
        // An edit screen's English title fills once its product arrives, so waiting on it means
        // the form is loaded before the title is overwritten.
        if (product != null) TestHost.waitFor(() -> ((EditText) a.findViewById(R.id.EnglishTitle)).length() > 0);
        else for (int id : FIELDS) ((EditText) a.findViewById(id)).setText("7");
        ((EditText) a.findViewById(R.id.EnglishTitle)).setText(title);
        return a;
    }

    public static void galleryMainPicture(Activity a) throws Exception {
        a.findViewById(R.id.img_main_pic).performClick();
        // Item 0 of the picture-source dialog is the gallery; cameraLogoImagesAndSave uses item 1
        // for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery result carries a file Uri to a fresh PNG in its data field.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Pictures.png("gallery")));
    }

    /** Takes the logo with the camera, picks two images and saves; returns the products the list then shows. */
    public static List<MyProductsModel> cameraLogoImagesAndSave(Activity a, int products) throws Exception {
        a.findViewById(R.id.ic_brand_logo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(a).getNextStartedActivity();
        // The camera result carries a 4x4 bitmap under "data", the extra holding a camera
        // capture's thumbnail.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        Pictures.pick(a, R.id.tvupload_moreImages, Pictures.png("a"), Pictures.png("b"));
        a.findViewById(R.id.btnNext).performClick();
        // The screen finishes only after the save succeeds, so the list read next already holds
        // the new product.
        TestHost.waitFor(a::isFinishing);
        // The callers pair the count with the saved product's index: index 2 of 3 after an add,
        // index 0 of 2 after an edit.
        return MyProductsTest.productsTab(products).getMyProductsModels();
    }

    public static void assertSaved(String title, MyProductsModel p) {
        assertEquals(title, p.NAME);
        // The stored image path ends in .jpg although the gallery file was a PNG; the path doubles
        // as the failure message.
        assertTrue(p.IMAGE, p.IMAGE.endsWith(".jpg"));
    }

    /** The product as the backend holds it. */
    public static JSONObject product(String no) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.shop.example/merchant/prod/" + no).openConnection();
        // The fixed seed token authorizes the read, whatever token the screen under test used.
        c.setRequestProperty("Authorization", "seed-token-1");
        try (InputStream in = c.getInputStream()) {
            // Only the "product" object is returned; if the key is missing, a JSONException is
            // thrown.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("product");
        }
    }

    @Test
    public void addProductActiviityAddsProduct() throws Exception {
        AddProductActiviity a = open(AddProductActiviity.class, null, "Scarf");
        galleryMainPicture(a);
        // After the gallery pick, the main picture is set and the logo is not yet.
        assertNotNull(a.getMainPic());
        assertNull(a.getBrandLOGO());
        assertSaved("Scarf", cameraLogoImagesAndSave(a, 3).get(2));
        // The save button stays disabled after a successful save, so a second tap cannot upload
        // again.
        assertFalse("a second tap would upload again", a.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void add2ProductsKotlinAddsProduct() throws Exception {
        Add2ProductsKotlin a = open(Add2ProductsKotlin.class, null, "Belt");
        galleryMainPicture(a);
        assertSaved("Belt", cameraLogoImagesAndSave(a, 3).get(2));
    }

    @Test
    public void editProductsKotlinLoadsAndSavesProduct() throws Exception {
        EditProductsKotlin a = open(EditProductsKotlin.class, "144", "Polo");
        // 15000 is product 144's stored price, loaded into the form before anything is changed.
        assertEquals("15000", ((EditText) a.findViewById(R.id.NewPrice)).getText().toString());
        galleryMainPicture(a);
        assertSaved("Polo", cameraLogoImagesAndSave(a, 2).get(0));
    }

    @Test
    public void updateSavesChosenProductWithoutNewPictures() throws Exception {
        // A plain file named AppNameHere takes the screens' storage path, so every gallery pick
        // below ends with the "Failed!" toast. The save then goes ahead without a new picture.
        File storage = new File(Environment.getExternalStorageDirectory(), "AppNameHere");
        storage.getParentFile().mkdirs();
        // createNewFile returns false if the entry already exists, so this also asserts that the
        // storage area started empty.
        assertTrue(storage.createNewFile());
        for (Class<? extends Activity> screen : Arrays.asList(Add2ProductsKotlin.class, EditProductsKotlin.class, RoughProductsKotlin.class)) {
            Activity a = open(screen, "144", screen.getSimpleName());
            galleryMainPicture(a);
            assertEquals("Failed!", ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.btnNext).performClick();
            TestHost.waitFor(a::isFinishing);
            // Each screen's simple name is used as its title, so the stored title shows which
            // screen saved last.
            JSONObject p = product("144");
            assertEquals(screen.getSimpleName(), p.getString("Title_en"));
            // MainPicture still ends with the seeded /p144.png, so the failed pick left the stored
            // picture alone.
            assertTrue(p.getString("MainPicture").endsWith("/p144.png"));
        }
    }

    /** The server refuses a save (the session has expired): the screen stays open and says so. */
    @Test
    public void refusedSaveKeepsScreenOpen() throws Exception {
        // The expired token and product 999 are set once for all four screens, so every save in
        // the loop is refused.
        TestHost.prefs().edit().putString("TokenId", "expired").putString("PRODUCT_ID", "999").commit();
        for (Class<? extends Activity> screen : Arrays.asList(AddProductActiviity.class, Add2ProductsKotlin.class, EditProductsKotlin.class, RoughProductsKotlin.class)) {
            TestHost.settle();
            // Resetting the toasts each turn stops one screen's toast from ending the next
            // screen's wait.
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.btnNext).performClick();
            // The wait accepts either outcome, so a save that wrongly succeeds fails the assertion
            // instead of timing out.
            TestHost.waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() > 0);
            assertFalse(a.isFinishing());
            // The button is enabled again after the refusal, so the user can retry.
            assertTrue(a.findViewById(R.id.btnNext).isEnabled());
        }
    }
}
