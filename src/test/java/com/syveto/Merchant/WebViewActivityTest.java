/*
 * Checks that the receipt screen hands the stored receipt URL to the PDF viewer and that the
 * viewer downloads the file. WebViewActivity reads RECIEPTURL from preferences, starts
 * PdfViewerActivity and finishes at once. The viewer is then built from that intent and polled
 * with MyOrdersTest.until until fetched() finds the PDF in its cache and the loading spinner is
 * gone.
 */
package com.syveto.Merchant;

import static com.syveto.Merchant.fragment.MyOrdersTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rajat.pdfviewer.PdfViewerActivity;
import com.syveto.TestHost;

import org.junit.After;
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
        // listFiles returns null when the directory is missing; the exception that follows is
        // caught below and counts as not fetched yet.
        File[] pdfs = dir.listFiles((d, n) -> n.endsWith(".pdf"));
        try {
            // Exactly one PDF must exist and its raw bytes must contain the order marker, so a
            // partial or different download keeps the wait going.
            return pdfs.length == 1 && new String(Files.readAllBytes(pdfs[0].toPath())).contains("(Order: ORD1001)");
        } catch (Exception e) {
            return false;
        }
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void receiptOpensPdfViewer() throws Exception {
        TestHost.start();
        TestHost.prefs().edit().putString("RECIEPTURL", "https://api.shop.example/receipts/ORD1001.pdf").commit();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(web.isFinishing());
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), next.getComponent().getClassName());
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, next).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The page container is reached by position in the viewer's layout: the second child of
        // its root, then that child's first child. A ProgressBar there means loading has not
        // finished.
        ViewGroup pages = (ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        until(() -> fetched(viewer.getCacheDir()) && !(pages.getChildAt(0) instanceof ProgressBar));
    }
}
