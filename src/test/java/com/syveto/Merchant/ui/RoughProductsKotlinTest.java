/*
 * Opens the RoughProductsKotlin edit screen for product 144, named Earbuds, picks its main picture
 * from the gallery, runs the camera, logo and images helper with a count of 2 and saves it, then
 * checks the saved name. Reading product 144 back must give a logo path ending in .jpg and four
 * images.
 */
package com.syveto.Merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveto.Merchant.OldProductScreensTest;
import com.syveto.Merchant.Pictures;
import com.syveto.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the rough edit screen. */
@RunWith(RobolectricTestRunner.class)
public class RoughProductsKotlinTest {

    @Before
    public void setUp() throws Exception {
        Pictures.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void loadsAndSavesProduct() throws Exception {
        RoughProductsKotlin a = OldProductScreensTest.open(RoughProductsKotlin.class, "144", "Earbuds");
        OldProductScreensTest.galleryMainPicture(a);
        OldProductScreensTest.assertSaved("Earbuds", OldProductScreensTest.cameraLogoImagesAndSave(a, 2).get(0));
        JSONObject p = OldProductScreensTest.product("144");
        assertTrue(p.getString("BrandLogo").endsWith(".jpg"));
        assertEquals(4, p.getJSONArray("images").length());
    }
}
