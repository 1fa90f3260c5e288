package com.syveto.Merchant.ui;

import com.syveto.Merchant.OldProductScreensTest;
import com.syveto.Merchant.Pictures;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the rough edit screen (it saves to product 150 and sends only the main picture). */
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
        RoughProductsKotlin a = OldProductScreensTest.open(RoughProductsKotlin.class, "150", "Earbuds");
        OldProductScreensTest.galleryMainPicture(a);
        OldProductScreensTest.assertSaved("Earbuds", OldProductScreensTest.cameraLogoImagesAndSave(a, 2).get(1));
    }
}
