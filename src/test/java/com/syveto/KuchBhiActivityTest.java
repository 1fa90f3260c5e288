/*
 * Builds KuchBhiActivity and checks the QR bitmap placed in imgQR. The image finishes loading
 * after setup, so the test waits for a drawable before reading its size.
 */
package com.syveto;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: Coil loads the QR image of the screen's link, 150x150 as the stand-in renders it, into imgQR. */
@RunWith(RobolectricTestRunner.class)
public class KuchBhiActivityTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void showsQrOfItsLink() throws Exception {
        TestHost.start();
        ImageView qr = Robolectric.buildActivity(KuchBhiActivity.class).setup().get().findViewById(R.id.imgQR);
        TestHost.waitFor(() -> qr.getDrawable() != null);
        // The cast expects the loaded image as a BitmapDrawable, and its bitmap must measure 150
        // by 150.
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertEquals(150, b.getWidth());
        assertEquals(150, b.getHeight());
    }
}
