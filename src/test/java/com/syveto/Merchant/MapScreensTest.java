/*
 * Checks the map screens as far as they run here. pick() builds AddressPickerActivity from an
 * intent, taps select, asserts the picker finished with RESULT_OK and returns the Address in its
 * RESULT_ADDRESS extra. MapIntentActivity must start the picker for result with code 132 and zoom
 * 12. It must then finish with the returned Address as its own result. MapsTeActivity only needs
 * its map fragment in place.
 */
package com.syveto.Merchant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;

import com.google.android.gms.maps.SupportMapFragment;
import com.syveto.R;
import com.syveto.others.AddressPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J16 (MapIntentActivity, AddressPickerActivity) and J17 (MapsTeActivity); map callbacks need Play services, absent here. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private static Address pick(Intent intent) {
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, intent).setup().get();
        picker.findViewById(R.id.btn_select).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableExtra(AddressPickerActivity.RESULT_ADDRESS);
    }

    @Test
    public void addressPickerReturnsChosenPoint() {
        MapIntentActivity start = Robolectric.buildActivity(MapIntentActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(132, asked.requestCode);
        assertEquals(12f, asked.intent.getFloatExtra(AddressPickerActivity.ARG_ZOOM_LEVEL, 0f), 0f);
        // For MapIntentActivity's intent, select returns 42.329989, -122.31 with no map
        // interaction.
        Address a = pick(asked.intent);
        assertEquals("42.329989 -122.31", a.getLatitude() + " " + a.getLongitude());
        // Passing the result back makes MapIntentActivity finish and forward the same Address
        // object, which assertSame checks by identity.
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(AddressPickerActivity.RESULT_ADDRESS, a));
        assertTrue(start.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        assertSame(a, shadowOf(start).getResultIntent().getParcelableExtra(AddressPickerActivity.RESULT_ADDRESS));
        // With no location extras in the intent, the chosen point is 0.0, 0.0.
        a = pick(new Intent(start, AddressPickerActivity.class));
        assertEquals("0.0 0.0", a.getLatitude() + " " + a.getLongitude());
    }

    @Test
    public void mapsTeShowsItsMap() {
        MapsTeActivity maps = Robolectric.buildActivity(MapsTeActivity.class).setup().get();
        // The fragment is found under R.id.map after setup, and the screen does not finish on its
        // own.
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertFalse(maps.isFinishing());
    }
}
