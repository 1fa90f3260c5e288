/*
 * Drives the change-password screen against the backend that TestHost starts, then checks the
 * result by logging in over HTTP. open() commits a session token before building the activity,
 * fills both password fields and taps update. login() posts the merchant's credentials and reads
 * success from the JSON body. One test shows a mismatch warning and then a matching change that
 * logins confirm. The other shows a refused token leaving the screen open and the old password
 * still working.
 */
package com.syveto.Merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J25: a new password is sent only when both fields match. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    private static ChangePasswordActivity open(String token, String password, String confirm) {
        TestHost.settle();
        // commit() rather than apply() writes the token before setup() runs the screen's
        // lifecycle, so the screen's request carries this token.
        TestHost.prefs().edit().putString("TokenId", token).commit();
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.textViewNewPassword)).setText(password);
        ((TextView) a.findViewById(R.id.textViewconfirmPassword)).setText(confirm);
        a.findViewById(R.id.btnUpdate).performClick();
        return a;
    }

    private static boolean login(String password) throws Exception {
        // Success means the raw body contains "isSuccess":true, so any other response, including
        // an error page, counts as a failed login.
        return new OkHttpClient().newCall(new Request.Builder().url("https://api.shop.example/auth/merchant/login")
                .post(new FormBody.Builder().add("username", "demo_merchant").add("password", password).build()).build())
                .execute().body().string().contains("\"isSuccess\":true");
    }

    @Test
    public void mismatchWarnsAndMatchChangesPassword() throws Exception {
        ChangePasswordActivity a = open("seed-token-1", "newpass1", "newpass2");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // No dialog appears, unlike the refused case below where a waiting dialog shows while the
        // request runs.
        assertNull(ShadowDialog.getLatestDialog());

        a = open("seed-token-1", "newpass1", "newpass1");
        TestHost.waitFor(a::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The new password logs in and the seeded one no longer does, so the change reached the
        // backend.
        assertTrue(login("newpass1"));
        assertFalse(login("demo1234"));
    }

    @Test
    public void refusedChangeStaysOpen() throws Exception {
        ChangePasswordActivity a = open("bad-token", "newpass1", "newpass1");
        Dialog wait = ShadowDialog.getLatestDialog();
        // The dialog closing marks the end of the refused request, so the checks after it see its
        // whole outcome.
        TestHost.waitFor(() -> !wait.isShowing());
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // The seeded password still works, so the refused request changed nothing.
        assertTrue(login("demo1234"));
    }
}
