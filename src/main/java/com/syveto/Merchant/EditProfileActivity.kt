/*
 * Shows the merchant's stored profile in editable fields, lets the user pick a new map location,
 * and posts the edited profile back to the server. onCreate reads the saved token and calls
 * showPROFILE. On success it fills the fields, keeps Latitude, Longitude, CategoryID and
 * SubCategoryID, and then calls getCategory to turn those two IDs into names and build the items
 * array. Tapping the location text goes through the permission prompt, the settings check in
 * EnableGPSAutoMatically and the address picker, whose result lands in onActivityResult and
 * replaces the coordinates. A picked location only reaches the server through a later
 * updateProfile call.
 */
package com.syveto.Merchant

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Address
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.assent.GrantResult
import com.afollestad.assent.Permission
import com.afollestad.assent.askForPermissions
import com.afollestad.assent.showSystemAppDetailsPage
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.R
import com.syveto.others.AddressPickerActivity
import com.syveto.others.AppsContants
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

class EditProfileActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Read from the "TokenId" preference in onCreate, with an empty string if it is absent. Both
     * profile requests send it unchanged as the Authorization header.
     */
    var TOKEN: String? = ""
    /**
     * Kept as text. showPROFILE fills these and a picked address replaces them. updateProfile
     * posts whatever they hold at that moment.
     */
    var Latitude: String? = null
    var Longitude: String? = null

    /**
     * Compared as strings in getCategory against each category's No and each subcategory's No. For
     * example, No 7 matches the string "7".
     */
    var CategoryID: String? = null
    var SubCategoryID: String? = null

    /**
     * Must be assigned before mainCategoryPopup runs. It is only set in getCategory's success
     * branch, and reading a lateinit property before assignment throws.
     */
    lateinit var items: Array<String>

    /**
     * These two lists stay index-aligned: entry i of each comes from the same category in the
     * response.
     */
    var listCatID = ArrayList<String>()
    var listCatName = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        var backBtn = findViewById<ImageView>(R.id.ic_back);
        backBtn?.setOnClickListener {
            finish()
        }
        var submitNew = findViewById<Button>(R.id.btnUpdate);
        submitNew?.setOnClickListener {
            updateProfile()
        }
        var chagePAssBtn = findViewById<TextView>(R.id.textViewChangePass);
        chagePAssBtn?.setOnClickListener {
            startActivity(Intent(this@EditProfileActivity,ChangePasswordActivity::class.java));
        }
        var pickLoc = findViewById<TextView>(R.id.picklocation);
        pickLoc?.setOnClickListener {
            // Only when both location permissions are permanently denied does the user get sent to
            // the app's system settings page. Every other combination, including a grant of just
            // one permission, goes on to the location settings check.
            askForPermissions(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION){
                if (it[Permission.ACCESS_COARSE_LOCATION] == GrantResult.PERMANENTLY_DENIED
                        && it[Permission.ACCESS_FINE_LOCATION] == GrantResult.PERMANENTLY_DENIED) {
                    showSystemAppDetailsPage()
                } else {
                    EnableGPSAutoMatically(1)

                }
            }
        }
        // Stored in the shared AppsContants holder before the token is read on the next line, so
        // the read uses this preferences file.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)

        TOKEN = AppsContants.sharedpreferences.getString("TokenId", "")

        // Runs after TOKEN is set, because the request sends it as its Authorization header.
        showPROFILE()
    }

    /**
     * Builds a fresh GoogleApiClient on each call and asks whether the device's location settings
     * allow high-accuracy updates. The request asks for updates every 30000 ms and at most every
     * 5000 ms. The answer comes back asynchronously in the result callback. Only an action of 1
     * opens the address picker on success. Status codes not handled in the switch do nothing.
     */
    internal fun EnableGPSAutoMatically(action:Int) {
        var googleApiClient: GoogleApiClient? = null
        googleApiClient = GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()
        googleApiClient!!.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = (30 * 1000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback { result ->
            // The check is answered, so this call's client is let go.
            googleApiClient?.disconnect()
            val status = result.status

            result.locationSettingsStates
            when (status.statusCode) {
                // Opens the picker with an empty pin list and zoom level 10. Its result returns to
                // onActivityResult under REQUEST_ADDRESS, which is 132.
                LocationSettingsStatusCodes.SUCCESS -> if(action==1){
                    val i = Intent(this@EditProfileActivity, AddressPickerActivity::class.java)
                    val mListScale = ArrayList<com.syveto.others.Pin>()
                    i.putExtra(AddressPickerActivity.ARG_LIST_PIN, mListScale)
                    i.putExtra(AddressPickerActivity.ARG_ZOOM_LEVEL, 10f)

                    startActivityForResult(i, REQUEST_ADDRESS)
                }

                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(this@EditProfileActivity, 1000)
                } catch (e: IntentSender.SendIntentException) {
                    // Ignore the error.
                }

                // The settings cannot be fixed from a dialog here, so the user only sees a toast
                // and the picker does not open.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                    Toast.makeText(this@EditProfileActivity, "Setting change not allowed", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Loads the profile over GET. Nothing happens on screen when isSuccess is missing or not
     * "true", or when the request fails; these cases are only logged.
     */
    fun showPROFILE(){
        AndroidNetworking.get("https://api.marketplace.example/merchant/profile")
                .addHeaders("Authorization",TOKEN)
                .setTag("")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        Log.e("response",""+response)
                        try {
                            if (response.has("isSuccess")) {
                                // org.json's getString turns a JSON boolean true into "true", so
                                // the check passes whether the server sends a boolean or a string.
                                if (response.getString("isSuccess") == "true") {
                                    // getString gives the JSON text of the profile whether it
                                    // arrives as a nested object or as a string holding JSON, and
                                    // that text is then parsed again.
                                    val obj = JSONObject(response.getString("profile"))

                                    findViewById<EditText>(R.id.textViewCompanyName)?.setText(obj.getString("CompanyName"))
                                    findViewById<EditText>(R.id.textViewMobileNum)?.setText(obj.getString("Phone"))
                                    findViewById<EditText>(R.id.textViewAddress)?.setText(obj.getString("Address"))
                                    findViewById<EditText>(R.id.textViewEmail)?.setText(obj.getString("Email"))


                                    // A missing key here throws JSONException, which is caught
                                    // below. The text fields above stay filled, but the IDs are
                                    // not all set and getCategory is not called.
                                    Latitude = obj.getString("Latitude")
                                    Longitude = obj.getString("Longitude")
                                    CategoryID = obj.getString("CategoryID")
                                    SubCategoryID = obj.getString("SubCategoryID")

                                    // Runs only after both IDs are stored, because getCategory
                                    // matches categories against them.
                                    getCategory()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            Log.e("anError",""+e.message)
                        }

                    }

                    override fun onError(anError: ANError) {
                        Log.e("anError",""+anError.message)
                    }
                })
    }

    /**
     * Shows a blocking progress dialog while the request runs, and each callback path dismisses
     * it. The body sends the four fields' current text plus the stored coordinates.
     */
    fun updateProfile(){

        var mProgress = ProgressDialog(this);
        mProgress.setMessage("please wait..");
        mProgress.setProgress(0);
        mProgress.show();
        AndroidNetworking.post("https://api.marketplace.example/merchant/profile")
                .addHeaders("Authorization",TOKEN)
                .addHeaders("Host", "api.marketplace.example")
                .addBodyParameter("CompanyName", findViewById<EditText>(R.id.textViewCompanyName)?.text.toString())
                .addBodyParameter("Email", findViewById<EditText>(R.id.textViewEmail)?.text.toString())
                .addBodyParameter("Address", findViewById<EditText>(R.id.textViewAddress)?.text.toString())
                .addBodyParameter("Phone", findViewById<EditText>(R.id.textViewMobileNum)?.text.toString())
                .addBodyParameter("Latitude", Latitude)
                .addBodyParameter("Longitude", Longitude)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        mProgress.dismiss();
                        try {
                            if (response.has("isSuccess")) {
                                // On success the screen shows "Updated" and closes. A response
                                // without isSuccess "true" only dismisses the dialog.
                                if (response.getString("isSuccess") == "true") {
                                    showPROFILE()

                                    Toast.makeText(this@EditProfileActivity, "Updated", Toast.LENGTH_SHORT).show()
                                    finish()
                                }
                            }
                        } catch (e: JSONException) {
                            mProgress.dismiss();
                            Toast.makeText(this@EditProfileActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                            e.printStackTrace()
                        }

                    }

                    override fun onError(anError: ANError) {
                        Toast.makeText(this@EditProfileActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                        mProgress.dismiss();
                    }
                })
    }
    /**
     * LOCATION_PERMISSION_REQUEST_CODE and REQUEST_CHECK_SETTINGS are not read by any of the code
     * here.
     */
    companion object {
        private val LOCATION_PERMISSION_REQUEST_CODE = 1
        private val REQUEST_CHECK_SETTINGS = 2

        /**
         * Readable from outside but assignable only inside this class. onActivityResult matches
         * the picker's result against it.
         */
        var REQUEST_ADDRESS = 132
            private set

    }

    /**
     * These callbacks exist because each client built in EnableGPSAutoMatically registers this
     * activity as its listener. They take no action.
     */
    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * Handles two request codes: the picker's REQUEST_ADDRESS and the 1000 used for the location
     * settings resolution dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the coordinates are kept, as decimal text. The address field on screen is
                // left as it was.
                val address = data?.getParcelableExtra<Address>(AddressPickerActivity.RESULT_ADDRESS)
                Latitude = address?.latitude.toString()
                Longitude = address?.longitude.toString()
            }
        }
        // Location was turned on from the settings dialog, so the check runs again and opens the picker.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            EnableGPSAutoMatically(1)
        }
    }

    /**
     * Gson model for the categories response. Gson matches fields to JSON keys by exact name. It
     * fills the fields by reflection without calling this constructor, so a key missing from the
     * JSON leaves its non-null-typed field null at runtime.
     */
    data class DataCategories(
            val categories: List<Category>,
            val errors: Errors,
            val isSuccess: Boolean
    ) {
        data class Category(
                val MainPicture: String,
                val No: Int,
                val Title: String,
                val Title_en: String,
                val subCats: List<SubCat>
        ) {
            data class SubCat(
                    val CategoryID: Int,
                    val No: Int,
                    val Title: String,
                    val Title_en: String
            )
        }

        data class Errors(
                val errorno: Int,
                val message: Any
        )
        /**
         * Fuel hands the whole response body to deserialize as one string, and Gson maps it onto
         * DataCategories.
         */
        class Deserializer : ResponseDeserializable<DataCategories> {
            override fun deserialize(content: String): DataCategories {
                return Gson().fromJson(content, DataCategories::class.java)
            }
        }
    }

    /**
     * Fetches every category, records each one's No and English title, and fills the category and
     * subcategory fields for the entries matching CategoryID and SubCategoryID.
     */
    fun getCategory() {
        Log.e("catesare","getCategory: "+CategoryID+"-"+SubCategoryID)
        Fuel.get("https://api.marketplace.example/categories")
                .responseObject(DataCategories.Deserializer()) { request, response, result ->
                    val (dataCategore, err) = result
                    // A failed request gives a null value, so the toast reads "-null". A parsed
                    // reply with isSuccess false shows the server's error message after the dash.
                    if (dataCategore == null || !dataCategore!!.isSuccess) {
                        Toast.makeText(this@EditProfileActivity, "-" + dataCategore?.errors?.message, Toast.LENGTH_SHORT).show()
                    } else {
                        dataCategore?.categories?.let { it ->
                            for (ii in it) {
                                listCatID.add(ii.No.toString())
                                listCatName.add(ii.Title_en)
                                if (ii.No.toString() ==CategoryID ){
                                    findViewById<EditText>(R.id.textViewCategory)?.setText(ii.Title_en)

                                    // A subcategory is matched by its own No, not by its
                                    // CategoryID field, and only inside the category already
                                    // matched.
                                    ii.subCats.forEach {
                                        if(it.No.toString()==SubCategoryID){

                                            findViewById<EditText>(R.id.textViewSubCategory)?.setText(it.Title_en)
                                        }
                                    }
                                }
                            }
                        }
                        // A snapshot of the names at this point. mainCategoryPopup shows this
                        // array.
                        items = listCatName.toTypedArray()
                    }
                }
    }

    /**
     * Needs items to be set first by a successful getCategory. checkedItem is shared by the button
     * lambdas, which read the list's checked position from the shown dialog.
     */
    fun mainCategoryPopup(){
        var checkedItem = 0
        MaterialAlertDialogBuilder(this)
                .setTitle("Select Main Category")

                .setNegativeButton("Cancel") { dialog, which ->
                    if (items.size != 0) {
                        // MaterialAlertDialogBuilder builds an androidx AlertDialog, so this cast
                        // matches the dialog the builder shows.
                        val currentCat = dialog as androidx.appcompat.app.AlertDialog
                        checkedItem = currentCat.listView.checkedItemPosition
                        if (checkedItem < items.size) {

                        }
                    }
                }
                .setPositiveButton("View") { dialog, which ->
                    val currentCat = dialog as androidx.appcompat.app.AlertDialog
                    checkedItem = currentCat.listView.checkedItemPosition
                    if (checkedItem < listCatID.size) {

                    }
                }
                .setSingleChoiceItems(items, items.size) { _, which ->

                }
                .show()
    }
}
