/*
 * Tests the profile screen against TestHost's backend: loading the seeded merchant into the form,
 * the link to the password screen, a location from the address picker, and the update. open()
 * commits the session token before building the activity, and text() reads a TextView's current
 * text. The location-settings answer never arrives here, so the test grants the permission itself.
 * It then runs AddressPickerActivity on its own and passes the picker's result to onActivityResult
 * with the screen's address request code. Reopening the screen then shows the saved name and
 * coordinates. A bad token instead leaves the screen open with no toast.
 */
package com.syveto.Merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.syveto.R;
import com.syveto.TestHost;
import com.syveto.others.AddressPickerActivity;
import com.syveto.others.MyLatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: the profile form, its location and password links, and its update. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    private static EditProfileActivity open(String token) {
        TestHost.settle();
        TestHost.prefs().edit().putString("TokenId", token).commit();
        return Robolectric.buildActivity(EditProfileActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editsProfileAndLocation() {
        EditProfileActivity edit = open("seed-token-1");
        // Waiting on the subcategory gives the asynchronous profile load time to fill the form
        // before the other fields are compared.
        TestHost.waitFor(() -> text(edit, R.id.textViewSubCategory).equals("Men"));
        assertEquals("Demo Store", text(edit, R.id.textViewCompanyName));
        assertEquals("merchant@mail.example", text(edit, R.id.textViewEmail));
        assertEquals("07700000001", text(edit, R.id.textViewMobileNum));
        assertEquals("Karrada, Baghdad", text(edit, R.id.textViewAddress));
        assertEquals("Clothes", text(edit, R.id.textViewCategory));

        edit.findViewById(R.id.textViewChangePass).performClick();
        // Only the started intent is checked; ChangePasswordActivity is not built here.
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Location permission asked and granted; the settings check that would start the picker needs Play services
        // (its answer never comes here), so the picker runs on its own and its result is handed back as its start would.
        edit.findViewById(R.id.picklocation).performClick();
        // The request code and permission names come from the screen's own request, so the answer
        // handed back matches what it asked for.
        ShadowActivity.PermissionsRequest ask = shadowOf(edit).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // An int array of zeros is all PERMISSION_GRANTED, so the screen sees every permission
        // granted.
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        TestHost.settle();
        // The picker starts at 33.5, 44.25, and tapping select returns that point; these are the
        // latitude and longitude asserted after reopening.
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class,
                new Intent().putExtra(AddressPickerActivity.ARG_LAT_LNG, new MyLatLng(33.5, 44.25))).setup().get();
        picker.findViewById(R.id.btn_select).performClick();
        // The request code is read through the Kotlin companion, so the result reaches the same
        // branch that a real picker result would reach.
        edit.onActivityResult(EditProfileActivity.Companion.getREQUEST_ADDRESS(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((TextView) edit.findViewById(R.id.textViewCompanyName)).setText("New Store");
        edit.findViewById(R.id.btnUpdate).performClick();
        // The screen finishes only after a successful update, so this waits for the request to
        // complete.
        TestHost.waitFor(edit::isFinishing);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        // A fresh screen reloads from the backend, so the new name shows the update was stored and
        // not just displayed.
        EditProfileActivity again = open("seed-token-1");
        TestHost.waitFor(() -> text(again, R.id.textViewCompanyName).equals("New Store"));
        // The coordinates come back as the strings "33.5" and "44.25".
        assertEquals("33.5", again.getLatitude());
        assertEquals("44.25", again.getLongitude());
    }

    @Test
    public void refusedUpdateStaysOpen() {
        EditProfileActivity edit = open("bad-token");
        edit.findViewById(R.id.btnUpdate).performClick();
        // The waiting dialog closes when the refused request ends; after that the screen must
        // still be open and must have shown no toast.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestHost.waitFor(() -> !wait.isShowing());
        assertFalse(edit.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
