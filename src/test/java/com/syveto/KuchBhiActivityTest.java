package com.syveto;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J28: Coil loads the QR code of the screen's link into imgQR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KuchBhiActivityTest {

    @Test
    public void showsQrOfItsLink() throws Exception {
        TestHost.start();
        ImageView qr = Robolectric.buildActivity(KuchBhiActivity.class).setup().get().findViewById(R.id.imgQR);
        TestHost.waitFor(() -> qr.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals("https://www.shop.example/msframework/qr_secure_actions.php?init=1&SecureCode=YOUR_SECURE_CODE",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
    }
}
