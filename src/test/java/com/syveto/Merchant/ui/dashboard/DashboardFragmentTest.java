/*
 * Walks from the merchant home to the profile screen and checks the profile it loads, its edit
 * link and the logout that runs two seconds after confirmation. The main looper's clock is
 * advanced by hand, so the test can stand inside that delay. At 1900 ms the wait dialog is open
 * and the token kept; leaving the profile then closes the dialog without stopping the logout.
 */
package com.syveto.Merchant.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syveto.LoginActivity;
import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.Merchant.BottomNavigationMerchantTest;
import com.syveto.Merchant.EditProfileActivity;
import com.syveto.Merchant.fragment.MerchantSettingsTest;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J23 (and J26's profile row): the profile screen, its edit link and its delayed logout. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void profileEditAndLogoutAfterTwoSeconds() {
        BottomNavigationMerchant home = BottomNavigationMerchantTest.home();
        // Tab index 2 of the bottom navigation is the one holding the profile row.
        BottomNavigationMerchantTest.tap(home, 2);
        home.findViewById(R.id.rl_profile).performClick();
        // The profile loads over the network, so the test polls until the company name appears
        // before checking the other fields.
        TestHost.waitFor(() -> "Demo Store".equals(((TextView) home.findViewById(R.id.textViewCompanyName)).getText().toString()));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
        assertEquals("merchant@mail.example", ((TextView) home.findViewById(R.id.textViewEmail)).getText().toString());
        assertEquals("07700000001", ((TextView) home.findViewById(R.id.textViewMobileNum)).getText().toString());
        assertEquals("Karrada, Baghdad", ((TextView) home.findViewById(R.id.textViewAddress)).getText().toString());
        assertEquals("demo_merchant", ((TextView) home.findViewById(R.id.txtName)).getText().toString());

        home.findViewById(R.id.ic_edit).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Settles before the logout flow, so no profile reply is still pending.
        TestHost.settle();
        home.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted, which shows the wait dialog taken next.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        // 1900 ms is just short of the two second delay, so the token must still be stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(wait.isShowing());
        assertEquals("seed-token-1", TestHost.prefs().getString("TokenId", null));
        // Back before the delay ends: the wait closes with the profile, and the logout still ends
        home.getSupportFragmentManager().popBackStackImmediate();
        assertFalse(wait.isShowing());
        // The last 100 ms reach 2000 ms: the token is cleared to an empty string, the activity
        // finishes and the login screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(wait.isShowing());
        assertEquals("", TestHost.prefs().getString("TokenId", null));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), MerchantSettingsTest.landing(shadowOf(home).getNextStartedActivity()));
    }
}
