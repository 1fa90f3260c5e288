/*
 * Holds the setup and picture helpers that the product screen tests share. start() brings up
 * TestHost, stores a signed-in session and English as the language, and grants the storage and
 * camera permissions. png() writes a small image file to the cache. pick() routes a click through
 * a screen's picker activity, answering a permission request first when one comes. layout()
 * measures and lays out a view at a fixed size.
 */
package com.syveto.Merchant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.syveto.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The product screens' part of a run: a signed-in merchant, pictures and the picker stand-ins. */
public final class Pictures {
    /**
     * The extra key under which a permission request intent carries the permission names; the
     * answer echoes the same names back under it.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private Pictures() {
    }

    public static void start() throws Exception {
        TestHost.start();
        TestHost.prefs().edit().putString("TokenId", "seed-token-1").putString("Language", "en").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A small PNG written into the app's cache, as a file Uri. */
    public static Uri png(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // new BufferedImage is zero-filled, so this writes an all-black 8x8 PNG using
        // javax.imageio on the test JVM.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** Clicks the view that opens a picker stand-in (granting the permissions it asks the system for), answers its system picker with the pictures and hands the result back. */
    public static void pick(Activity host, int view, Uri... uris) throws Exception {
        TestHost.settle();
        host.findViewById(view).performClick();
        // Idling the main looper runs whatever the click posted, so the started intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        // An intent with no component is the system permission request, not the picker. It is
        // answered with an all-zero result array (every permission granted), and the intent
        // started next is taken instead.
        if (started.getComponent() == null) {
            String[] asked = started.getStringArrayExtra(NAMES);
            shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(NAMES, asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
        }
        // The picker class is the one named in the started intent and is built with that intent,
        // so it sees the same extras.
        Activity picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        Intent answer = new Intent().setData(uris[0]);
        // The first Uri goes into both the data and the clip data; later Uris go only into the
        // clip, which is where a multi-select result lists all of them.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        answer.setClipData(clip);
        // This answers the system picker request that the picker activity started. Once the picker
        // finishes, its result code and intent are passed to the host under the host's original
        // intent.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, answer);
        TestHost.waitFor(picker::isFinishing);
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Lays the view out on a 480x800 screen, as a frame would. */
    public static <V extends View> V layout(V v) {
        // EXACTLY specs force a 480x800 size whatever the view's own layout params ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        return v;
    }
}
