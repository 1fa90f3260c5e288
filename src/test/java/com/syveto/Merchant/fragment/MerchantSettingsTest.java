/*
 * Drives the merchant settings tab through the language dialog and the logout popup. choose()
 * opens tab 2 and presses one dialog button. It then checks that the home finishes and that the
 * launcher, run from the intent the home started, forwards to the merchant home again. landing()
 * performs that launcher step for both the language restart and the logout. The default Locale is
 * saved and restored around each test, because a language switch may change it and later tests
 * would otherwise inherit it.
 */
package com.syveto.Merchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.syveto.LoginActivity;
import com.syveto.MainActivity;
import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.Merchant.BottomNavigationMerchantTest;
import com.syveto.R;
import com.syveto.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** J26: the settings' language choice and logout popup (its rows: DashboardFragmentTest, NotificationFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class MerchantSettingsTest {
    /**
     * Captured when the test instance is created, before setUp runs, so tearDown can put back the
     * default that existed before any language switch.
     */
    private final Locale locale = Locale.getDefault();

    /** Runs the launcher from the intent that asked for it and returns the class of the screen it opens. */
    public static String landing(Intent intent) {
        // Asserts that the intent targets MainActivity before building it, so an intent for any
        // other screen fails here instead of launching the wrong activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup() runs the launcher through create, start and resume. The activity it forwards to
        // is recorded as its next started activity, and only that class name is returned. If the
        // launcher started nothing, this throws NullPointerException.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Opens the settings tab, picks a language button of the dialog, returns the home after the restart. */
    private static BottomNavigationMerchant choose(int button) {
        BottomNavigationMerchant home = BottomNavigationMerchantTest.home();
        // Index 2 of the bottom navigation is the settings tab, as the casts to MerchantSettings
        // in the language test confirm.
        BottomNavigationMerchantTest.tap(home, 2);
        home.findViewById(R.id.rlLang).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The condition is always true, so the wait ends at its first check.
        TestHost.waitFor(() -> true);
        assertTrue(home.isFinishing());
        assertEquals(BottomNavigationMerchant.class.getName(), landing(shadowOf(home).getNextStartedActivity()));
        return home;
    }

    @Test
    public void languageChoiceRestartsInThatLanguage() {
        // BUTTON_POSITIVE selects Arabic. The stored Language becomes "ar", the home's
        // configuration locale follows, and a freshly built home inflates the Arabic settings
        // layout.
        Activity home = choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ar", TestHost.prefs().getString("Language", null));
        assertEquals("ar", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        BottomNavigationMerchant again = BottomNavigationMerchantTest.home();
        assertEquals(R.layout.fragment_merchant_settingsar,
                ((MerchantSettings) BottomNavigationMerchantTest.tap(again, 2)).requireView().getSourceLayoutResId());

        // The same test then switches back with BUTTON_NEGATIVE, which shows the choice can be
        // undone and that the English layout comes back.
        home = choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("en", TestHost.prefs().getString("Language", null));
        assertEquals("en", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        again = BottomNavigationMerchantTest.home();
        assertEquals(R.layout.fragment_merchant_settings,
                ((MerchantSettings) BottomNavigationMerchantTest.tap(again, 2)).requireView().getSourceLayoutResId());
    }

    @Test
    public void logoutPopupCancelsOrLogsOut() {
        BottomNavigationMerchant home = BottomNavigationMerchantTest.home();
        BottomNavigationMerchantTest.tap(home, 2);
        home.findViewById(R.id.edtLogout).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Cancel only dismisses the popup; the stored token is left unchanged.
        popup.findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals("seed-token-1", TestHost.prefs().getString("TokenId", null));

        home.findViewById(R.id.edtLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Confirming stores an empty token instead of removing the key, so the lookup with a null
        // default yields an empty string. The launcher then routes to LoginActivity.
        assertEquals("", TestHost.prefs().getString("TokenId", null));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), landing(shadowOf(home).getNextStartedActivity()));
    }
}
