/*
 * Collects a new delivery order across two panels on one screen and posts it to the server. The
 * first panel (ll1) holds the pickup customer's details. The second panel (ll2) holds the product,
 * the prices and the drop details. visivilityCheck records which panel is shown, so the back arrow
 * either steps back or closes the screen. The location fields ask for permissions, check the
 * device location settings, then open AddressPickerActivity, and onActivityResult writes the
 * picked address back by request code. submitApi reads the token from shared preferences, sends
 * the form and, on success, shows confirmPopup, whose button closes the activity.
 */
package com.syveto.Merchant.fragment

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.afollestad.assent.Permission
import com.afollestad.assent.askForPermissions
import com.afollestad.assent.showSystemAppDetailsPage
import com.afollestad.assent.GrantResult
import com.syveto.R
import com.syveto.others.AddressPickerActivity
import com.syveto.others.AppsContants
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_add_order.*

import org.json.JSONObject

class AddOrderActivity  : AppCompatActivity(),GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Pickup coordinates. Only a pickup result in onActivityResult sets them, so they stay 0.0
     * when the pickup address was typed by hand, and submitApi sends them as strings either way.
     */
    private var latp: Double = 0.0
    private var lngp: Double = 0.0
    /**
     * Set to 1 for drop or 2 for pickup once permission allows it, matching the argument passed to
     * EnableGPSAutoMatically.
     */
    var locTypeCheck : Int =0
     /**
      * Vehicle labels, filled in onCreate because getString needs the activity's resources.
      * selectVehicleType indexes this array by list position.
      */
     lateinit var singleItems: Array<String>
    /**
     * 0 while ll1 is shown, 1 while ll2 is shown. The save and back buttons both read and flip it.
     */
    var visivilityCheck : Int =0
    /**
     * Position preselected each time the vehicle dialog opens. 1 is the second entry, the scooter
     * label.
     */
    val checkedItem: Int =1



     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_order)

         // The order matters: positions 0 to 3 map to car, scooter, bus and truck, and both
         // checkedItem and the dialog's checked position index into this array.
         singleItems = arrayOf(getString(R.string.car), getString(R.string.scooter), getString(R.string.bus),getString(R.string.truck))


         // Stores the preferences object in AppsContants. submitApi reads the token from it again
         // at send time.
         AppsContants.sharedpreferences = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
         val token = AppsContants.sharedpreferences.getString("TokenId", "")

         findViewById<MaterialButton>(R.id.btnPickupCustomerLoc)?.setOnClickListener {


             // The system dialog no longer appears once both permissions are permanently denied,
             // so that case opens the app's settings page instead. Any other outcome, including a
             // plain denial, goes on to the settings check.
             askForPermissions(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION) {
                 if (it[Permission.ACCESS_COARSE_LOCATION] == GrantResult.PERMANENTLY_DENIED &&
                     it[Permission.ACCESS_FINE_LOCATION] == GrantResult.PERMANENTLY_DENIED
                 ) showSystemAppDetailsPage() else {

                     // 2 selects the pickup branch, whose result also fills latp and lngp.
                     EnableGPSAutoMatically(2)
                     locTypeCheck = 2
                 }
             }
         }
         findViewById<TextInputEditText>(R.id.etMemberAdd)?.setOnClickListener {

             askForPermissions(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION) {
                 if (it[Permission.ACCESS_COARSE_LOCATION] == GrantResult.PERMANENTLY_DENIED &&
                     it[Permission.ACCESS_FINE_LOCATION] == GrantResult.PERMANENTLY_DENIED
                 ) showSystemAppDetailsPage() else {

                     // 1 selects the drop branch, which fills etMemberAdd only.
                     EnableGPSAutoMatically(1)
                     locTypeCheck = 1
                 }
             }


         }


         // Moves to ll2 only when validation passes and ll1 is showing. A failed check leaves the
         // error mark that validation set on the first empty field.
         findViewById<MaterialButton>(R.id.btnSaveAndCreate)?.setOnClickListener {

             val isvalidate  = validation()
             if (isvalidate){
                 if (visivilityCheck == 0){
                     findViewById<LinearLayout>(R.id.ll1).visibility = View.GONE
                     findViewById<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
                     visivilityCheck =1
                 }
             } else {
                 val isvalidate = validation()
             }

         }

         // submitApi runs only when every field checked by validation2 is non-empty.
         findViewById<MaterialButton>(R.id.btnSave)?.setOnClickListener {

             val isvalidate2 = validation2()
             if (isvalidate2){

                 submitApi()
             } else {
                 val isvalidate = validation2()
             }

         }

         // From ll1 the arrow closes the screen. From ll2 it shows ll1 again and keeps what was
         // typed on both panels.
         findViewById<ImageView>(R.id.imgBack).setOnClickListener {
             if (visivilityCheck == 0) {
                 finish()
             } else if (visivilityCheck == 1) {
                 findViewById<LinearLayout>(R.id.ll2).visibility = View.GONE
                 findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                 visivilityCheck = 0

             }
         }

         // Opens the product popup. Its manual option fills this field and reveals the product
         // title input.
         findViewById<TextInputEditText>(R.id.etProduct).setOnClickListener {
             takeAction()
         }

         findViewById<TextInputEditText>(R.id.etDeliveryType).setOnClickListener {
             selectVehicleType()
         }
    }

    /**
     * A value of 1 opens the picker for the drop address (etMemberAdd). Any other value opens it
     * for the pickup address, which also stores coordinates. Each call builds and connects a new
     * GoogleApiClient and disconnects it once the settings check has answered.
     */
    internal fun EnableGPSAutoMatically(value : Int) {
        // This activity is registered as the connection and failure listener, so each call routes
        // its callbacks to onConnected, onConnectionSuspended and onConnectionFailed.
        val google_api_client: GoogleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()
        google_api_client.connect()
        val locationRequest = LocationRequest.create()
        // The priority and the 30 s and 5 s intervals only describe the request whose settings are
        // checked. No location updates are requested here.
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 30 * 1000.toLong()
        locationRequest.fastestInterval = 5 * 1000.toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result: PendingResult<LocationSettingsResult> =
            LocationServices.SettingsApi.checkLocationSettings(google_api_client, builder.build())
        // The callback fires once per check. The client is used only for this check, so it is
        // disconnected before the status is handled.
        result.setResultCallback { result ->
            google_api_client.disconnect()
            val status: Status = result.status
            val state = result.locationSettingsStates
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS ->

                              if (value == 1) {

                         // The pin list is empty and the zoom is 10. The request code alone tells
                         // onActivityResult which field receives the address.
                         val i = Intent(this,
                             AddressPickerActivity::class.java)
                         val locationPinList = ArrayList<Any>()
                         i.putExtra(
                             AddressPickerActivity.ARG_LIST_PIN,
                             locationPinList
                         )
                         i.putExtra(AddressPickerActivity.ARG_ZOOM_LEVEL, 10f)
                         startActivityForResult(i, REQUEST_DROP_ADDRESS)
                     } else {

                         val i = Intent(this,
                             AddressPickerActivity::class.java)
                         val locationPinList = ArrayList<Any>()
                         i.putExtra(
                             AddressPickerActivity.ARG_LIST_PIN,
                             locationPinList
                         )
                         i.putExtra(AddressPickerActivity.ARG_ZOOM_LEVEL, 10f)
                         startActivityForResult(i, REQUEST_PICKUP_ADDRESS)
                     }



                // Shows the system dialog to turn location on, with request code 1000.
                // onActivityResult has no branch for 1000, so after enabling location the user
                // taps the field or button again to open the picker.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                    try {
                        status.startResolutionForResult(this, 1000)
                    } catch (e: IntentSender.SendIntentException) {
                    }


                // The settings cannot be changed from here, so only a short toast is shown and the
                // picker does not open.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Toast.makeText(
                    this,
                    "Setting change not allowed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    /**
     * Checks phone, first name, last name and address, in that order, and stops at the first empty
     * one. It marks that field's error and returns false. Example: phone filled and first name
     * empty puts the error on textViewFname, and the last name is not checked even if empty. Email
     * is never checked.
     */
    fun validation(): Boolean {

        if (findViewById<TextInputEditText>(R.id.textViewPhoneNum)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.textViewPhoneNum)?.error =
                getString(R.string.required)

        }  else if (findViewById<TextInputEditText>(R.id.textViewFname)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.textViewFname)?.error =
                getString(R.string.required)
        } else if (findViewById<TextInputEditText>(R.id.textViewLName)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.textViewLName)?.error =
                getString(R.string.required)
        }  else if (findViewById<TextInputEditText>(R.id.textViewAddress)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.textViewAddress)?.error =
                getString(R.string.required)
        }  else {
            return true
        }
        return false
    }


    /**
     * Same first-empty-field pattern for product, order amount, details, delivery amount, member
     * name and drop address. etProductTitle and etDeliveryType are not checked; an empty vehicle
     * type is sent as "Car".
     */
    fun validation2(): Boolean {

        if (findViewById<TextInputEditText>(R.id.etProduct)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.etProduct)?.error =
                getString(R.string.required)

        } else if (findViewById<TextInputEditText>(R.id.etOrderAmount)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.etOrderAmount)?.error =
                getString(R.string.required)
        }else if (findViewById<EditText>(R.id.etDetails)?.text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.etDetails)?.error =
                getString(R.string.required)
        } else if (findViewById<TextInputEditText>(R.id.etDeliveryAmnt)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.etDeliveryAmnt)?.error =
                getString(R.string.required)
        } else if (findViewById<TextInputEditText>(R.id.etMemberName)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.etMemberName)?.error =
                getString(R.string.required)
        }  else if (findViewById<TextInputEditText>(R.id.etMemberAdd)?.text.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.etMemberAdd)?.error =
                getString(R.string.required)
        } else {
            return true
        }
        return false
    }

    /**
     * Shows the product popup. Choosing the manual option writes the set_manual text into
     * etProduct, so validation2 passes for that field. It also makes ptitle and pVIew1 visible so
     * a title can be entered.
     */
    fun takeAction(){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.select_product_popup)

        val cardView: CardView = dialog.findViewById(R.id.card)
        val cardViewCancel : CardView = dialog.findViewById(R.id.btn_cancel)



        dialog.findViewById<TextView>(R.id.editTextTextEmailAddress2)?.setOnClickListener {
            findViewById<TextInputEditText>(R.id.etProduct).setText(getString(R.string.set_manual))
            findViewById<TextInputLayout>(R.id.ptitle).visibility =View.VISIBLE
            findViewById<View>(R.id.pVIew1).visibility =View.VISIBLE
            dialog.dismiss()
        }

        cardViewCancel?.setOnClickListener {
            dialog.dismiss()

        }


        // The blur flag and transparent window background let the layout's own card shape show as
        // the visible dialog. The same two lines appear in confirmPopup.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Pickup branch. It keeps the coordinates for submitApi, then shows the first address
        // line. Example: a pick at 48.85, 2.35 later sends Latitude "48.85" and Longitude "2.35".
        if (requestCode == REQUEST_PICKUP_ADDRESS && resultCode == Activity.RESULT_OK) {
            val result: Address? = intent?.getParcelableExtra(AddressPickerActivity.RESULT_ADDRESS)


            latp = result!!.latitude
            lngp = result.longitude

            findViewById<TextInputEditText>(R.id.textViewAddress).setText(result.getAddressLine(0))


        } else if (requestCode == REQUEST_DROP_ADDRESS && resultCode == Activity.RESULT_OK){
            // Drop branch. Only the address text is kept; no drop coordinates are stored or sent.
            val result: Address? = intent?.getParcelableExtra(AddressPickerActivity.RESULT_ADDRESS)

            findViewById<TextInputEditText>(R.id.etMemberAdd).setText(result?.getAddressLine(0))

        }



    }

    /**
     * Single-choice vehicle dialog. It always opens checked at checkedItem, not at the current
     * field value.
     */
    fun selectVehicleType(){
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(R.string.select_delivery_type))
            .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
            }
            .setPositiveButton(resources.getString(R.string.okay)) { dialog, which ->
                // Respond to positive button press

                var lv = (dialog as AlertDialog).listView
                // Read only on OK. With the default preselection, pressing OK without changing
                // anything writes the scooter label.
                var checkedItemPos = lv.checkedItemPosition
                // If the position cannot index singleItems, the exception is swallowed and the
                // field keeps its old value.
                try {
                    findViewById<TextInputEditText>(R.id.etDeliveryType).setText(singleItems[checkedItemPos])
                } catch (e : Exception){

                }


            }

            // Single-choice items (initialized with checked item)
            .setSingleChoiceItems(singleItems, checkedItem) { dialog, which ->
            }
            .show()
    }

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {

    }

    /**
     * Posts the order with the stored token as the Authorization header. Coordinates come from
     * latp and lngp, product_id is always "-1", and an empty vehicle type is sent as "Car". A
     * progress dialog stays up until either callback dismisses it.
     */
    private fun submitApi(){



        AppsContants.sharedpreferences = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val token = AppsContants.sharedpreferences.getString("TokenId", "")

        val pDialog = ProgressDialog(this)
        pDialog.setMessage(getString((R.string.pls_wait)))
        pDialog.progress = 0
        pDialog.show()

        var bodyMap = listOf(

            "FirstName" to textViewPhoneNum.text.toString(),
            "LastName" to textViewLName.text.toString(),
            "email" to textViewEmail.text.toString(),
            "phone" to textViewPhoneNum.text.toString(),
            "address" to textViewAddress.text.toString(),
            "Latitude" to latp.toString(),
            "Longitude" to lngp.toString(),
            "carType" to etDeliveryType.text.toString(),
            "product_id" to "-1",
            "product_title" to etProductTitle.text.toString(),
            "product_details" to etDetails.text.toString(),
            "product_price" to etOrderAmount.text.toString(),
            "DeliveryAmount" to etDeliveryAmnt.text.toString()


            )



        AndroidNetworking.post("https://api.delivery-service.example/merchant/order/newOrder?")
            .addHeaders("Authorization",token)
            .addBodyParameter("FirstName",textViewFname.text.toString())
            .addBodyParameter("LastName",textViewLName.text.toString())
            .addBodyParameter("email",textViewEmail.text.toString())
            .addBodyParameter("phone",textViewPhoneNum.text.toString())
            .addBodyParameter("address",textViewAddress.text.toString())
            .addBodyParameter("Latitude",latp.toString())
            .addBodyParameter("Longitude",lngp.toString())
            .addBodyParameter("carType",etDeliveryType.text.toString().ifEmpty { "Car" })
            .addBodyParameter("product_id","-1")
            .addBodyParameter("product_title",etProductTitle.text.toString())
            .addBodyParameter("product_details",etDetails.text.toString())
            .addBodyParameter("product_price",etOrderAmount.text.toString())
            .addBodyParameter("DeliveryAmount",etDeliveryAmnt.text.toString())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Dismisses the progress dialog first in every path. The response is parsed into
                // DataMakeOrder; a true isSuccess opens confirmPopup with orderCode, and anything
                // else shows a generic toast.
                override fun onResponse(response: JSONObject?) {
                    pDialog.dismiss()

                    val gson = Gson()
                    var regData2: DataMakeOrder = gson.fromJson(response.toString(), DataMakeOrder::class.java)

                    if (regData2.isSuccess){

                        confirmPopup(regData2.orderCode)
                    } else {
                         Toast.makeText(this@AddOrderActivity, getString(R.string.something_wworng), Toast.LENGTH_SHORT).show()

                    }




                    Log.e("lnskjfhdnlkf", "onError: " + response )

                }

                // Both failure paths dismiss the progress dialog before any toast, so the screen
                // never stays blocked.
                override fun onError(anError: ANError?) {
                    pDialog.dismiss()

                    // The error body may be missing or not JSON, e.g. when there is no connection
                    try {
                        // Expects an errors member whose message is shown. Example: the body
                        // {"errors":{"message":"Invalid phone"}} gives getString the nested
                        // object's text, which is parsed again, and the toast reads "Invalid
                        // phone".
                        val jsonObject1 = JSONObject(anError?.errorBody)
                        val jsonObject2 = JSONObject(jsonObject1.getString("errors"))

                        Toast.makeText(this@AddOrderActivity, jsonObject2.getString("message"), Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@AddOrderActivity, getString(R.string.something_wworng), Toast.LENGTH_SHORT).show()
                    }

                }
            })
    }

    /**
     * Shows the order_code text followed by the returned code. Only the okay button closes the
     * activity. Dismissing the dialog with back leaves the filled form open, because Dialog is
     * cancelable by default.
     */
    fun confirmPopup(code : String){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.confirm_popup)

        val cardView: CardView = dialog.findViewById(R.id.card)
        val okay : RelativeLayout = dialog.findViewById(R.id.textViewOkay)

        val orderCode : TextView = dialog.findViewById(R.id.editTextTextEmailAddress2)

        orderCode.setText(getString(R.string.order_code)+code)

        okay?.setOnClickListener {
            dialog.dismiss()
            finish()
        }


        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()

    }
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    /**
     * Request codes that tell pickup results from drop results in onActivityResult. They must
     * differ from each other and from the 1000 used for the settings resolution.
     */
    companion object{
       val REQUEST_PICKUP_ADDRESS = 132
       val REQUEST_DROP_ADDRESS = 133


    }
}
