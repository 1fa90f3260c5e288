package com.syveto.Merchant

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.syveto.others.AddressPickerActivity
import com.syveto.others.MyLatLng
import com.syveto.others.Pin

class MapIntentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout is set; this activity only launches the picker and passes its result on.
        val intent = Intent(this, AddressPickerActivity::class.java)

        // Optional: add latitude and longitude to the intent
        intent.putExtra(AddressPickerActivity.ARG_LAT_LNG, MyLatLng(42.329989,-122.31))

        // Optional: add list of pin
        val pins = ArrayList<Pin>()
        pins.add(Pin(MyLatLng(42.329989, -122.31), "Work"))
        pins.add(Pin(MyLatLng(42.023123, -122.23414), "Home"))
        // The whole pin list travels as one Serializable extra.
        intent.putExtra(AddressPickerActivity.ARG_LIST_PIN, pins)

        // Optional: add zoom rate when map ready
        intent.putExtra(AddressPickerActivity.ARG_ZOOM_LEVEL, 12f)

        // The request code is EditProfileActivity's, so the result can be told apart by that
        // constant.
        startActivityForResult(
            intent,
            EditProfileActivity.REQUEST_ADDRESS
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the picker's result (the Address in RESULT_ADDRESS) on to this activity's caller.
        setResult(resultCode, data)
        finish()
    }
}
