package com.syveto.Merchant;

import static com.syveto.Merchant.fragment.MyOrdersTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rajat.pdfviewer.PdfViewerActivity;
import com.syveto.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * J14: the receipt goes to the PDF viewer, which fetches the order's PDF. Its pages can't be drawn here: under Robolectric
 * PdfRenderer fails in ParcelFileDescriptor.detachFd (libcore's FileDescriptor.getOwnerId$ is not on the JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The viewer saved the order's receipt in its cache. */
    private static boolean fetched(File dir) {
        File[] pdfs = dir.listFiles((d, n) -> n.endsWith(".pdf"));
        try {
            return pdfs.length == 1 && new String(Files.readAllBytes(pdfs[0].toPath())).contains("(Order: ORD1001)");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void receiptOpensPdfViewer() throws Exception {
        TestHost.start();
        TestHost.prefs().edit().putString("RECIEPTURL", "https://api.shop.example/receipts/ORD1001.pdf").commit();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(web.isFinishing());
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), next.getComponent().getClassName());
        File cache = Robolectric.buildActivity(PdfViewerActivity.class, next).setup().get().getCacheDir();
        until(() -> fetched(cache));
    }
}
