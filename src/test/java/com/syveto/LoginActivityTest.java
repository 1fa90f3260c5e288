/*
 * Drives LoginActivity through real clicks. The login helper fills both fields, taps login and
 * waits for the progress bar to hide, so every caller checks a finished request. The other tests
 * cover input errors, the one-time location read and the Firebase token and message broadcasts,
 * each on a freshly built activity.
 */
package com.syveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.Merchant.fragment.MyOrders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J2 login and J3 push, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // a new process: screens of earlier tests, never paused, stay registered in the old singleton
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /**
     * The bar must be visible right after the click, so a click that starts nothing fails at once
     * instead of passing the wait.
     */
    static LoginActivity login(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.Email.setText(user);
        a.Password.setText(password);
        a.btnLogin.performClick();
        assertEquals(View.VISIBLE, a.bar.getVisibility());
        TestHost.waitFor(() -> a.bar.getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void seededMerchantLogsInAndHomeOpens() {
        LoginActivity a = login("merchant@mail.example", "demo1234");
        // Success finishes the login screen, stores a non-empty TokenId and starts the merchant
        // home.
        assertTrue(a.isFinishing());
        assertFalse(TestHost.prefs().getString("TokenId", "").isEmpty());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BottomNavigationMerchant.class.getName(), next.getComponent().getClassName());
        // Building the home from the started intent runs its first onCreate, which puts MyOrders
        // in content_frame.
        BottomNavigationMerchant home = Robolectric.buildActivity(BottomNavigationMerchant.class, next).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyOrders);
    }

    @Test
    public void emptyFieldsWrongPasswordAndRegisterButton() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Spaces alone count as an empty email, and the password is checked only after the email
        // passes.
        a.Email.setText("  ");
        a.btnLogin.performClick();
        assertEquals(a.getString(R.string.enter_email), a.Email.getError());
        a.Email.setText("demo_merchant");
        a.btnLogin.performClick();
        assertEquals(a.getString(R.string.enter_pass), a.Password.getError());
        // The bar stays hidden, so neither invalid form started a request.
        assertEquals(View.GONE, a.bar.getVisibility());

        a.btnRegister.performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        LoginActivity wrong = login("demo_merchant", "wrong");
        assertFalse(wrong.isFinishing());
        // A null default tells a missing TokenId apart from an empty one, so this proves no token
        // was written at all.
        assertNull(TestHost.prefs().getString("TokenId", null));
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void positionIsReadOnceWhenTheScreenIsCreated() {
        // No location has been simulated yet, so the screen shows the 0.0 that GPSTracker leaves.
        assertEquals("0.0", Robolectric.buildActivity(LoginActivity.class).setup().get().stringLatitude);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(33.31);
        l.setLongitude(44.36);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Simulated on the GPS provider, which GPSTracker tries first; only an activity built
        // afterwards sees it.
        shadowOf(lm).simulateLocation(l);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("33.31", a.stringLatitude);
        assertEquals("44.36", a.stringLongitude);
    }

    @Test
    public void pushTokenAndMessagesReachTheResumedScreen() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        // Before any token arrives, the screen shows the failure toast and keeps an empty token.
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Token generation failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", c.get().token);
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        s.onNewToken("fcm-token-1");
        // The broadcast is delivered through the main looper, so the looper is idled before regId
        // is checked on the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fcm-token-1", RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).getString("regId", null));
        assertEquals("fcm-token-1", c.get().regId);
        // A data-only message, so its text comes from the message data key.
        s.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", "Order ORD1006").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push notification: Order ORD1006", ShadowToast.getTextOfLatestToast());
        // After pause the screen no longer reacts, and the latest toast stays the earlier one.
        c.pause();
        s.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", "later").build());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push notification: Order ORD1006", ShadowToast.getTextOfLatestToast());
    }
}
