/*
 * Checks where the launcher sends the user: MainActivity must finish and start one next activity,
 * which startApp builds from that very intent, prints and renders to a PNG. Without a stored
 * TokenId the next screen is LoginActivity. With one it is BottomNavigationMerchant, showing
 * MyOrders in its content frame.
 */
package com.syveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.Merchant.fragment.MyOrders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/** J1, and the README's start command: the launcher opens the screen its stored token asks for. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Starts the launcher, follows the activity it opens, prints it and writes a PNG of its screen. */
    static Activity startApp() throws Exception {
        // This class has no @Before, so startApp starts the host itself.
        TestHost.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        // The next activity is built from the intent MainActivity sent, so it receives that
        // intent's extras.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Activity on screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800 to match the bitmap; the
        // PNG path is relative to the working directory.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shown;
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void withoutTokenOpensLogin() throws Exception {
        assertEquals(LoginActivity.class, startApp().getClass());
    }

    @Test
    public void withTokenOpensMerchantHomeOnOrders() throws Exception {
        // The token goes into the same MyPrefs file that TestHost.prefs reads, before the launcher
        // starts; Robolectric gives each test a fresh application, so the first test finds no
        // token.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("TokenId", "t").commit();
        Activity home = startApp();
        assertEquals(BottomNavigationMerchant.class, home.getClass());
        assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyOrders);
    }
}
