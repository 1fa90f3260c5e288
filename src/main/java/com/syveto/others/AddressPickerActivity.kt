/*
 * Lets the user choose a point. onCreate fixes the start point and requests the map, onMapReady
 * draws the pins and the movable marker and starts listening for taps, and select turns the last
 * chosen point into the result. point is set in onCreate, before any map callback can read it.
 */
package com.syveto.others

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.syveto.GPSTracker
import com.syveto.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.io.IOException
import java.util.Locale

/**
 * Map at ARG_LAT_LNG (else the last known position) and ARG_ZOOM_LEVEL with a marker per pin of
 * ARG_LIST_PIN. A tap on the map moves the chosen point; select returns it as an Address in
 * RESULT_ADDRESS.
 */
class AddressPickerActivity : AppCompatActivity(), OnMapReadyCallback {
    private lateinit var point: MyLatLng
    private var marker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_picker)
        // With no ARG_LAT_LNG and no cached fix, GPSTracker gives 0.0 for both, so the map starts
        // at latitude 0, longitude 0.
        point = intent.getSerializableExtra(ARG_LAT_LNG) as MyLatLng?
            ?: GPSTracker(this).let { MyLatLng(it.latitude, it.longitude) }
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        // The ?. call skips the listener when the layout has no btn_select, and select is then
        // never reached.
        findViewById<Button>(R.id.btn_select)?.setOnClickListener { select() }
    }

    override fun onMapReady(map: GoogleMap) {
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra(ARG_LIST_PIN) as? ArrayList<Pin>)?.forEach {
            map.addMarker(MarkerOptions().position(LatLng(it.latLng.latitude, it.latLng.longitude)).title(it.title))
        }
        val start = LatLng(point.latitude, point.longitude)
        marker = map.addMarker(MarkerOptions().position(start))
        // Zoom defaults to 15 when ARG_ZOOM_LEVEL is absent.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, intent.getFloatExtra(ARG_ZOOM_LEVEL, 15f)))
        // Each tap replaces point and moves the one marker, so select uses the last tap or, if
        // there was none, the start point.
        map.setOnMapClickListener {
            point = MyLatLng(it.latitude, it.longitude)
            marker?.position = it
        }
    }

    private fun select() {
        val found = try {
            // Asks for at most one result. An empty list, a null list or an IOException all fall
            // back to an Address with only the coordinates set.
            Geocoder(this).getFromLocation(point.latitude, point.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
        val address = found ?: Address(Locale.getDefault()).apply {
            latitude = point.latitude
            longitude = point.longitude
        }
        setResult(RESULT_OK, Intent().putExtra(RESULT_ADDRESS, address))
        finish()
    }

    companion object {
        const val ARG_LAT_LNG = "ARG_LAT_LNG"
        const val ARG_LIST_PIN = "ARG_LIST_PIN"
        const val ARG_ZOOM_LEVEL = "ARG_ZOOM_LEVEL"
        const val RESULT_ADDRESS = "RESULT_ADDRESS"
    }
}
