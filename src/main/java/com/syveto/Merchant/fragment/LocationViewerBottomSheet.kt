/*
 * Shows a bottom sheet with a map marker at coordinates taken from the fragment arguments, plus
 * customer details fetched from the server. onCreateView reads the saved language and inflates the
 * layout. onViewCreated asks the embedded SupportMapFragment for its map, reads customer and token
 * values from the "MyPrefs" preferences, and calls searchOrder with the stored customer name.
 * searchOrder sends an authenticated GET and, on success, fills the name, phone and address views
 * and wires the call button. The marker position comes from the arguments "lat" and "lng", while
 * the LATITUDE and LONGITUDE fields hold separate preference values.
 */
package com.syveto.Merchant.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.syveto.Merchant.adapter.SliderAdapterExample
import com.syveto.Merchant.fragment.addeditproducts.EditProduct
import com.syveto.R
import com.syveto.others.AppsContants
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.authentication
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LocationViewerBottomSheet : BottomSheetDialogFragment(), View.OnClickListener,
    OnMapReadyCallback {
    /**
     * Assigned from preferences in onViewCreated; as lateinit fields, reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var LATITUDE: String
    lateinit var LONGITUDE: String
    lateinit var adapter: SliderAdapterExample
    var Lang: String? = null
    /**
     * PRODUCT_ID and TOKEN_ID are assigned both in onViewCreated and at the start of searchOrder,
     * so the bearer token sent is the one stored when the search starts.
     */
    lateinit var PRODUCT_ID: String
    lateinit var TOKEN_ID: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The `!!` throws if the fragment has no activity at this point; the preferences handle is
        // kept in the shared AppsContants field, which other screens also overwrite.
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)!!
        Lang = AppsContants.sharedpreferences.getString("Language", "")

        return view(inflater, container)
    }

    private val callback = OnMapReadyCallback { googleMap ->
        /**
         * Manipulates the map once available.
         * This callback is triggered when the map is ready to be used.
         * Here a marker is placed at the location passed in the arguments and the camera is moved to it.
         */

        val langtitude: Double =
            requireArguments().get("lat").toString().toDouble()
        val longtitude: Double =
            requireArguments().get("lng").toString().toDouble()

        // Example: arguments "24.7" and "46.7" give LatLng(24.7, 46.7); newLatLng recentres the
        // camera without changing the current zoom.
        val location = LatLng(langtitude, longtitude)
        googleMap.addMarker(MarkerOptions().position(location))
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location))


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The map is looked up among this sheet's child fragments, so R.id.map must be a fragment
        // inside the inflated layout; if it is absent, the safe call skips map setup and the rest
        // still runs.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(callback)
        init()

        AppsContants.sharedpreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        LATITUDE = AppsContants.sharedpreferences.getString("LATITUDE", "").toString()
        LONGITUDE = AppsContants.sharedpreferences.getString("LONGITUDE", "").toString()
        // Of these customer values, only the name is used, as the search id.
        var CUSTOMERNAME = AppsContants.sharedpreferences.getString("CUSTOMERNAME", "").toString()
        val CUSTOMERPHONE = AppsContants.sharedpreferences.getString("CUSTOMERPHONE", "")
        val CUSTOMERADDRESS = AppsContants.sharedpreferences.getString("CUSTOMERADDRESS", "").toString()
        Log.e("dljfkdl", "onViewCreated: " + CUSTOMERNAME)
        // searchOrder reads PRODUCT_ID and TOKEN_ID itself, so calling it before the assignments
        // below does not change its request.
        searchOrder(CUSTOMERNAME)
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)!!
        PRODUCT_ID = AppsContants.sharedpreferences.getString("PRODUCT_ID", "").toString()
        TOKEN_ID = AppsContants.sharedpreferences.getString("TokenId", "").toString()


    }


    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.dismissbtn -> {
            }
            // Opens EditProduct as a new activity; the dismissbtn branch above does nothing.
            R.id.edtProduct -> {
                activity?.startActivity(Intent(activity, EditProduct::class.java))

            }


        }
    }

    /**
     * Places the same marker as callback but with a title, and stores the map in mMap, which must
     * be set before any other read of that lateinit field.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val langtitude: Double =
            requireArguments().get("lat").toString().toDouble()
        val longtitude: Double =
            requireArguments().get("lng").toString().toDouble()
        val location = LatLng(langtitude, longtitude)
        mMap.addMarker(MarkerOptions().position(location).title("Customer  Location"))
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location))


    }

    fun view(inflater: LayoutInflater, container: ViewGroup?): View {

        // Both branches inflate the same layout, so the language read in onCreateView does not
        // change the view.
        return if (Lang == "ar") {
            inflater.inflate(R.layout.locationviewerbottomsheet, container, false)

        } else {
            inflater.inflate(R.layout.locationviewerbottomsheet, container, false)

        }

    }


    fun init() {


    }

    private lateinit var mMap: GoogleMap

    fun searchOrder(id: String) {
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)!!
        PRODUCT_ID = AppsContants.sharedpreferences.getString("PRODUCT_ID", "").toString()
        TOKEN_ID = AppsContants.sharedpreferences.getString("TokenId", "").toString()
        Log.e("dmfkdnf", "searchOrder: " + id)
        // Uri.encode keeps spaces or '&' in the name from splitting the query, and the token goes
        // in an Authorization Bearer header.
        Fuel.get("https://api.shop.example/merchant/order/search?id=" + Uri.encode(id))
            .authentication()
            .bearer(TOKEN_ID)
            .responseObject(DataOrderSearch.Deserializer()) { result ->
                val (response, error) = result

                // This callback runs after the request completes. If the sheet was dismissed by then,
                // its view is gone and the reply changes nothing.
                if (response != null && response!!.isSuccess) {
                    Log.e("flag--", "searchOrder(LocationViewerBottomSheet.kt:162)-->>" + response)
                    // The name view shows FirstName, a space, then LastName; for example, "A" and
                    // "B" give "A B".
                    view?.findViewById<TextView>(R.id.textViewNAme)?.text =
                        response!!.member.FirstName + " " + response!!.member.LastName


                    view?.findViewById<TextView>(R.id.textViewPhone)?.text =
                        response!!.member.Phone
                    view?.findViewById<TextView>(R.id.textViewAddress)?.text =
                        response!!.member.Address


                    // The call button is wired only after a successful reply; ACTION_DIAL opens
                    // the dialer prefilled with the tel: URI and does not place the call itself.
                    view?.findViewById<Button>(R.id.btnCall)?.setOnClickListener {
                        val callIntent = Intent(Intent.ACTION_DIAL)
                        callIntent.data = Uri.parse("tel:${response!!.member.Phone}")
                        startActivity(callIntent)
                    }


                } else {
                    // Also reached when response is null. If errors or its message is null, the
                    // string concatenation shows the text "null". No toast once the sheet is detached.
                    Toast.makeText(
                        activity ?: return@responseObject,
                        "" + response?.errors?.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }


}
