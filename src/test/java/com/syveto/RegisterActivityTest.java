/*
 * Exercises RegisterActivity against the test backend by choosing a main and a sub category in
 * their dialogs, filling the form and registering. The new account then logs in, and its profile
 * is read straight from the backend. A second test checks the order in which empty fields are
 * reported, a user name already taken, and the login and back buttons. pick and fill are static
 * helpers with package access.
 */
package com.syveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 register, with the two category dialogs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** Opens a category dialog from its field, waits for the list and taps the row titled title. */
    static void pick(View field, String titles, String title) {
        field.performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.recycler);
        TestHost.waitFor(() -> list.getAdapter() != null);
        // A RecyclerView creates its rows only on layout, so the list is measured 480 wide and up
        // to 800 high and laid out before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        StringBuilder shown = new StringBuilder();
        View row = null;
        // Collects every row's title with a trailing comma, giving for example
        // "Clothes,Electronics,", and keeps the row whose title equals title; if none matches, row
        // stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            String t = ((TextView) list.getChildAt(i).findViewById(R.id.txtOther)).getText().toString();
            shown.append(t).append(',');
            if (t.equals(title)) row = list.getChildAt(i);
        }
        assertEquals(titles, shown.toString());
        row.performClick();
        // Clicking a row must close its dialog.
        assertFalse(d.isShowing());
    }

    /**
     * Fills every field with fixed values; name serves both as the user name and as the part of
     * the email before the @.
     */
    static void fill(RegisterActivity a, String name) {
        ((EditText) a.findViewById(R.id.Name)).setText("Shop Owner");
        ((EditText) a.findViewById(R.id.user_name)).setText(name);
        ((EditText) a.findViewById(R.id.Email)).setText(name + "@mail.example");
        ((EditText) a.findViewById(R.id.Phone)).setText("07755555555");
        ((EditText) a.findViewById(R.id.Password)).setText("secret9");
        ((EditText) a.findViewById(R.id.Address)).setText("Mansour, Baghdad");
        ((EditText) a.findViewById(R.id.company_name)).setText("Shop");
    }

    @Test
    public void registeredMerchantWithPickedCategoriesCanLogIn() throws Exception {
        // A simulated GPS fix of 33.31, 44.36 is set before the activity starts; the profile read
        // at the end must carry these coordinates.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(33.31);
        l.setLongitude(44.36);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Picking Electronics stores category id 2 under REGISTeR_MAIN_CAT and writes its name
        // into the static main_cat_name field; the sub category dialog then lists that category's
        // entries, and Headphones gives 22.
        pick(RegisterActivity.main_cat_name, "Clothes,Electronics,", "Electronics");
        assertEquals("2", TestHost.prefs().getString("REGISTeR_MAIN_CAT", ""));
        assertEquals("Electronics", RegisterActivity.main_cat_name.getText().toString());
        pick(RegisterActivity.sub_cat_name, "Phones,Headphones,", "Headphones");
        assertEquals("22", TestHost.prefs().getString("REGISTeR_SUb_CAT", ""));
        assertEquals("Headphones", RegisterActivity.sub_cat_name.getText().toString());
        fill(a, "new_shop");
        a.findViewById(R.id.btnRegister).performClick();
        // Registration ends with a toast reading "true", the activity finishing and LoginActivity
        // being started.
        TestHost.waitFor(a::isFinishing);
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        assertTrue(LoginActivityTest.login("new_shop", "secret9").isFinishing());
        // Calls the backend directly with OkHttp, synchronously on the test thread, sending the
        // token the login stored as the Authorization header; the profile holds ids and
        // coordinates as strings.
        Request profile = new Request.Builder().url("https://api.shop.example/merchant/profile")
                .header("Authorization", TestHost.prefs().getString("TokenId", "")).build();
        JSONObject p = new JSONObject(new OkHttpClient().newCall(profile).execute().body().string()).getJSONObject("profile");
        assertEquals("2", p.getString("CategoryID"));
        assertEquals("22", p.getString("SubCategoryID"));
        assertEquals("33.31", p.getString("Latitude"));
        assertEquals("44.36", p.getString("Longitude"));
    }

    @Test
    public void firstEmptyFieldTakenNameAndButtons() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // ids and errors are paired by index; each pass leaves one more field filled with "x", so
        // each click must report the next empty field in this order.
        int[] ids = {R.id.Name, R.id.Email, R.id.Phone, R.id.Password, R.id.Address}, errors = {R.string.enter_your_name, R.string.enter_email, R.string.enter_phone, R.string.enter_pass, R.string.enter_address};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(R.id.btnRegister).performClick();
            EditText field = a.findViewById(ids[i]);
            assertEquals(a.getString(errors[i]), field.getError());
            field.setText("x");
        }
        // demo_merchant is a user name the backend already holds, so registering it toasts "false"
        // and leaves the activity open; the hidden progress bar marks the reply as handled.
        fill(a, "demo_merchant");
        a.findViewById(R.id.btnRegister).performClick();
        TestHost.waitFor(() -> a.findViewById(R.id.bar).getVisibility() == View.GONE);
        assertEquals("false", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btnLogin).performClick();
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A second activity is built for the back button because the first is already finishing.
        RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        b.findViewById(R.id.imgBack).performClick();
        assertTrue(b.isFinishing());
    }
}
