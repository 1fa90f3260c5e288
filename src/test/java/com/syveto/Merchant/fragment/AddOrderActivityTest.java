/*
 * Tests the two-page order form. Each test starts a signed-in AddOrderActivity. The helpers click
 * and idle the main looper, answer the location permission prompt, and feed address picker results
 * into onActivityResult. The first test walks the required-field checks of both pages in the
 * screen's order, then the back arrow's two steps. The second fills both addresses, the product
 * popup and the delivery type, and sees the server reject a missing product title. It then
 * captures the sent form to check carType and reads the order code from the confirmation dialog.
 */
package com.syveto.Merchant.fragment;

import static com.syveto.Merchant.fragment.MyOrdersTest.text;
import static com.syveto.Merchant.fragment.MyOrdersTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.common.ANRequest;
import com.syveto.R;
import com.syveto.TestHost;
import com.syveto.backend.Backend;
import com.syveto.others.AddressPickerActivity;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** J15: the two page checks, back arrow, product popup, delivery type, address fields, save with its code or error. */
@RunWith(RobolectricTestRunner.class)
public class AddOrderActivityTest {
    /**
     * Built fresh in setUp for every test, after the session token is committed.
     */
    private AddOrderActivity a;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        TestHost.prefs().edit().putString("TokenId", "seed-token-1").commit();
        a = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    private EditText field(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // Idling after every click lets errors, dialogs and visibility changes posted to the main
        // thread take effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button while filling the fields one by one: each click flags the first empty one. */
    private void checkInOrder(int button, int... fields) {
        // For fields a, b, c: the first click flags a, then a gets "1"; the next click flags b,
        // and so on. A screen that checks its fields in another order fails at the first field out
        // of place.
        for (int id : fields) {
            click(button);
            assertEquals(a.getString(R.string.required), field(id).getError());
            field(id).setText("1");
        }
    }

    /** Answers the location permission prompt with "allow"; the location-settings step (Play services) follows. */
    private void grantLocation() {
        // The permission request shows up as a started activity. Its names are granted, and the
        // answer's all-zero result array means PERMISSION_GRANTED for each.
        Intent ask = shadowOf(a).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The address picker's result, as AddressPickerActivity returns it. */
    private void picked(int requestCode, String line) {
        Address ad = new Address(Locale.US);
        ad.setAddressLine(0, line);
        ad.setLatitude(33.3);
        ad.setLongitude(44.4);
        a.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(AddressPickerActivity.RESULT_ADDRESS, ad));
    }

    @Test
    public void pageChecksAndBackArrow() {
        checkInOrder(R.id.btnSaveAndCreate, R.id.textViewPhoneNum, R.id.textViewFname, R.id.textViewLName, R.id.textViewAddress);
        // With all four first-page fields filled, this click shows the second page.
        click(R.id.btnSaveAndCreate);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll1).getVisibility());
        checkInOrder(R.id.btnSave, R.id.etProduct, R.id.etOrderAmount, R.id.etDetails, R.id.etDeliveryAmnt, R.id.etMemberName, R.id.etMemberAdd);
        click(R.id.imgBack);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll2).getVisibility());
        // A second back tap, made from the first page, finishes the activity.
        click(R.id.imgBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveShowsOrderCodeOrError() {
        click(R.id.btnPickupCustomerLoc);
        grantLocation();
        // The pickup button sets location type 2 and the member address field sets 1.
        assertEquals(2, a.getLocTypeCheck());
        click(R.id.etMemberAdd);
        grantLocation();
        assertEquals(1, a.getLocTypeCheck());
        // Neither granted prompt starts the picker here, so the picker results are fed in
        // directly.
        assertNull(shadowOf(a).getNextStartedActivity());
        picked(132, "Karrada, Baghdad");
        picked(133, "Palestine St");
        assertEquals("Karrada, Baghdad Palestine St", field(R.id.textViewAddress).getText() + " " + field(R.id.etMemberAdd).getText());
        field(R.id.textViewPhoneNum).setText("07755555555");
        field(R.id.textViewFname).setText("Zaid");
        field(R.id.textViewLName).setText("Amer");
        click(R.id.btnSaveAndCreate);

        click(R.id.etProduct);
        // Tapping this view in the product popup fills the product as "set manually" and reveals
        // the product title field.
        ShadowDialog.getLatestDialog().findViewById(R.id.editTextTextEmailAddress2).performClick();
        assertEquals("set manually", field(R.id.etProduct).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ptitle).getVisibility());
        click(R.id.etDeliveryType);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delivery dialog's positive button accepts its current choice, which fills the field
        // with "Scooter".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scooter", field(R.id.etDeliveryType).getText().toString());
        field(R.id.etOrderAmount).setText("20000");
        field(R.id.etDetails).setText("Desk lamp");
        field(R.id.etDeliveryAmnt).setText("5000");
        field(R.id.etMemberName).setText("Zaid Amer");

        click(R.id.btnSave);
        // The first save goes out without a product title, and the backend's validation message
        // comes back as a toast.
        until(() -> ShadowToast.showedToast("The product_title field is required."));
        field(R.id.etProductTitle).setText("Lamp");
        FormBody sent = null;
        synchronized (Backend.requests()) { // the stand-in answers one request at a time: held, the order stays in flight
            click(R.id.btnSave);
            // The body is read from the running calls of ANRequest's shared default client while
            // the call is still in flight.
            for (Call c : ReflectionHelpers.<OkHttpClient>getStaticField(ANRequest.class, "DEFAULT_CLIENT").dispatcher().runningCalls())
                sent = (FormBody) c.request().body();
        }
        String carType = null;
        // carType is looked up by name; if it is absent it stays null and the assertion fails.
        for (int i = 0; i < sent.size(); i++) if (sent.name(i).equals("carType")) carType = sent.value(i);
        assertEquals("Scooter", carType);
        // The confirmation dialog is recognized by its okay view, which exists only once the
        // response has arrived.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewOkay) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        // ORD1006 is the code the backend assigns to this order, shown in the dialog's card.
        assertEquals("Order code: ORD1006", text(done.findViewById(R.id.card), R.id.editTextTextEmailAddress2));
        done.findViewById(R.id.textViewOkay).performClick();
        // Tapping okay closes the screen.
        assertTrue(a.isFinishing());
    }
}
