/*
 * Runs a merchant sign-up form. onCreate binds the fields, reads a location once from GPSTracker
 * and sets up the buttons; on submit, the required fields are checked and Signup posts them with
 * AndroidNetworking, opening LoginActivity when the reply's isSuccess reads "true". Two category
 * fields open dialogs filled from the same categories endpoint: the main dialog lists every
 * category, while the sub dialog lists only the subCats of the category whose No equals
 * REGISTeR_MAIN_CAT in the MyPrefs preferences. Signup reads both chosen ids from those
 * preferences, not from this activity's fields. The dialogs and the two category fields sit in the
 * companion object, so all instances share them, and onDestroy clears them.
 */
package com.syveto

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.Merchant.adapter.AdapterMainCat
import com.syveto.Merchant.adapter.AdapterSubCat
import com.syveto.Merchant.model.ModelMainCat
import com.syveto.Merchant.model.ModelSubCat
import com.syveto.others.AppsContants
import com.google.android.material.textfield.TextInputEditText

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : Activity() {

    var mLocationManager: LocationManager? = null
    var mLocationListener: LocationListener? = null
    /**
     * Starts null and is replaced by each dialog's content view after inflation, so the first
     * dialog inflates with no parent and later ones pass the previous content view as root;
     * attachToRoot is false, so that root only supplies layout params.
     */
    var viewGroup: ViewGroup? = null
    var Name: TextInputEditText? = null
    var Email: TextInputEditText? = null
    var Phone: TextInputEditText? = null
    var Password: TextInputEditText? = null
    var Address: TextInputEditText? = null
    var company_name: TextInputEditText? = null
    var user_name: TextInputEditText? = null
    var btnRegister: Button? = null
    var bar: ProgressBar? = null
    var btnLogin: Button? = null
    var imgBack: ImageView? = null
    /**
     * Cleared at the start of each mainCatname call, so reopening the dialog does not repeat
     * entries; each adapter is handed this same list object.
     */
    var modelMainCats = ArrayList<ModelMainCat>()
    var recycler: RecyclerView? = null
    var strAddress: String = ""
    var strEmail: String = ""
    var strName: String = ""
    var strPhone: String = ""
    /**
     * Set only in onCreate and posted unchanged by Signup, so a location that becomes available
     * after the screen opens is not sent.
     */
    var stringLatitude: String = ""
    var stringLongitude: String = ""

    var strPassword: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)


        imgBack = findViewById(R.id.imgBack)

        Name = findViewById(R.id.Name)
        Email = findViewById(R.id.Email)
        Phone = findViewById(R.id.Phone)
        Password = findViewById(R.id.Password)
        Address = findViewById(R.id.Address)
        btnLogin = findViewById(R.id.btnLogin)
        btnRegister = findViewById(R.id.btnRegister)
        bar = findViewById(R.id.bar)
        company_name = findViewById(R.id.company_name)
        user_name = findViewById(R.id.user_name)
        // These two go into the static companion slots, so a newer RegisterActivity overwrites
        // what an older one stored.
        main_cat_name = findViewById(R.id.main_cat_name)
        sub_cat_name = findViewById(R.id.sub_cat_name)

        // Latitude and longitude are read right after the tracker is built; their string forms are
        // what Signup posts as Latitude and Logitude.
        val tracker = GPSTracker(this@RegisterActivity)

        stringLatitude = tracker.latitude.toString()
        stringLongitude = tracker.longitude.toString()
        Log.e("fjghfjghfjg", stringLatitude)
        Log.e("fjghfjghfjg", stringLongitude)

        // Finishing first takes this form off the back stack, so pressing back on the login screen
        // does not return here.
        btnLogin?.setOnClickListener {
            this@RegisterActivity.finish()
            startActivity(Intent(this@RegisterActivity, LoginActivity::class.java))
        }
        btnRegister?.setOnClickListener {
            // Only the first empty or blank field in this order gets an error. Company name and
            // user name are not checked.
            if (Name?.text.isNullOrBlank()) {
                Name?.error = getString(R.string.enter_your_name)
            }else if (Email?.text.isNullOrBlank()) {
                Email?.error = getString(R.string.enter_email)
            }else if (Phone?.text.isNullOrBlank()) {
                Phone?.error = getString(R.string.enter_phone)
            }else if (Password?.text.isNullOrBlank()) {
                Password?.error = getString(R.string.enter_pass)
            }else if (Address?.text.isNullOrBlank()) {
                Address?.error = getString(R.string.enter_address)
            }
            else {
                // trim with `<= ' '` strips spaces and ASCII control characters only.
                strName = Name?.text.toString().trim { it <= ' ' }
                strEmail = Email?.text.toString().trim { it <= ' ' }
                strPhone = Phone?.text.toString().trim { it <= ' ' }
                strPassword = Password?.text.toString().trim { it <= ' ' }

                strAddress = Address?.text.toString().trim { it <= ' ' }
                // Signup reads the str fields assigned just above, so they must be set before it
                // runs.
                Signup()
            }
        }

        // Each tap builds a new dialog, stores it in the static alertDialog1 and points recycler
        // at its list before mainCatname runs, because the asynchronous reply sets its adapter on
        // whatever recycler holds when it arrives.
        main_cat_name?.setOnClickListener {
            val builder = AlertDialog.Builder(this@RegisterActivity)
            val inflater = LayoutInflater.from(it.context)
            val view = inflater.inflate(R.layout.main_cat_popup, viewGroup, false)

            builder.setView(view)
            this.viewGroup = view.findViewById(R.id.content)
            alertDialog1 = builder.create()
            recycler = view.findViewById(R.id.recycler)
            recycler?.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(this)
            recycler?.setLayoutManager(layoutManager)
            mainCatname()
            alertDialog1?.show()
        }
        // Same steps and layout as the main category dialog, but the dialog goes into alertDialog
        // and the list is filled by subCatname.
        sub_cat_name?.setOnClickListener {
            val builder = AlertDialog.Builder(this@RegisterActivity)
            val inflater = LayoutInflater.from(it.context)
            val view = inflater.inflate(R.layout.main_cat_popup, viewGroup, false)

            builder.setView(view)
            this.viewGroup = view.findViewById(R.id.content)
            alertDialog = builder.create()
            recycler = view.findViewById(R.id.recycler)
            recycler?.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(this)
            recycler?.setLayoutManager(layoutManager)
            subCatname()
            alertDialog?.show()
        }
        imgBack?.setOnClickListener {
            this@RegisterActivity.finish()
        }

    }

    /**
     * Shows the progress bar and posts the form as body parameters; missing category ids default
     * to the empty string. Every callback path hides the bar: isSuccess equal to "true" closes
     * this screen and opens LoginActivity, any other value is shown as a toast, and a missing key
     * or a network error shows the generic error string.
     */
    fun Signup() {

        Log.e("Signup", "${strName} ${strPhone} ")
        bar!!.setVisibility(View.VISIBLE)
        // Reassigned here, so the reads below do not depend on the holder having been set
        // elsewhere.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val str_main_cat = AppsContants.sharedpreferences.getString("REGISTeR_MAIN_CAT", "")
        val str_sub_cat = AppsContants.sharedpreferences.getString("REGISTeR_SUb_CAT", "")
        AndroidNetworking.post("https://api.shop.example/auth/merchant/register?")
            .addHeaders("Accept", "application/json")
            // An empty user name field leaves the name as the user name.
            .addBodyParameter("username", user_name!!.text.toString().trim { it <= ' ' }.ifEmpty { strName })
            .addBodyParameter("email", strEmail)
            .addBodyParameter("phone", strPhone)
            .addBodyParameter("password", strPassword)
            .addBodyParameter("address", strAddress)
            .addBodyParameter("Latitude", stringLatitude)
            .addBodyParameter("Logitude", stringLongitude)
            .addBodyParameter("category_id", str_main_cat)
            .addBodyParameter("subcategory_id", str_sub_cat)
            .addBodyParameter("comp_name", company_name!!.text.toString().trim { it <= ' ' })
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.e("dfhghjdgfdhjf", response.toString())
                    try {
                        bar!!.setVisibility(View.GONE)
                        // getString throws JSONException when the key is missing, which the catch
                        // turns into the generic toast; Android's org.json also returns "true" for
                        // a JSON boolean true, so both forms pass the check.
                        val isSuccess = response.getString("isSuccess")
                        if (isSuccess == "true") {
                            bar!!.setVisibility(View.GONE)
                            // The toast shows the raw isSuccess value, for example "true", or
                            // "false" in the branch below.
                            Toast.makeText(this@RegisterActivity, isSuccess, Toast.LENGTH_SHORT).show()
                            finish()
                            startActivity(
                                Intent(
                                    this@RegisterActivity,
                                    LoginActivity::class.java
                                )
                            )
                        } else {
                            bar!!.setVisibility(View.GONE)
                            Toast.makeText(this@RegisterActivity, isSuccess, Toast.LENGTH_SHORT)
                                .show()
                        }
                    } catch (e: Exception) {
                        bar!!.setVisibility(View.GONE)
                        e.message?.let { Log.e("degkusdhgksdgf", it) }
                        Toast.makeText(this@RegisterActivity, getString(R.string.something_wworng), Toast.LENGTH_SHORT).show()
                    }
                }
                // Network or HTTP failures land here rather than in onResponse, so the form stays
                // open with its values for another try.
                override fun onError(anError: ANError) {
                    bar!!.setVisibility(View.GONE)
                    Log.e("degkusdhgksdgf", "Error" + anError.message)
                    Toast.makeText(this@RegisterActivity, getString(R.string.something_wworng), Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Fetches all categories into the current recycler; each entry becomes a ModelMainCat built
     * from No, Title and Title_en in that order. Nothing is shown unless isSuccess exists and
     * reads "true". A JSONException, for example from an entry without Title_en, is only logged:
     * entries added before it stay in the list, but no adapter is set.
     */
    fun mainCatname() {
        modelMainCats.clear()
        AndroidNetworking.get("https://api.shop.example/categories")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.e("response", response.toString() + "")
                    try {

                        if (response.has("isSuccess")) {
                            val isSuccess = response.getString("isSuccess")
                            if (isSuccess == "true") {

                                // categories is read as text and parsed again; with Android's
                                // org.json, getString on an array returns its JSON text, so this
                                // accepts either a real array or a string holding one.
                                val jsonArray = JSONArray(response.getString("categories"))
                                var jsonObject: JSONObject? = null
                                val size = jsonArray.length()
                                for (i in 0 until size) {
                                    jsonObject = jsonArray.getJSONObject(i)
                                    val modelMainCat = ModelMainCat(
                                        jsonObject.getString("No"),
                                        jsonObject.getString("Title"),
                                        jsonObject.getString("Title_en")

                                    )
                                    modelMainCats.add(modelMainCat)

                                }
                                // A new adapter is built on each load over the same list object.
                                recycler!!.adapter = AdapterMainCat(modelMainCats, this@RegisterActivity)

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Log.e("onRessdsdponse", "sdsds" + e.message)
                    }
                }

                override fun onError(anError: ANError) {
                    Log.e("anError", anError.errorBody.toString() + "")
                }
            })
    }

    /**
     * Lists the sub categories of the main category saved in MyPrefs, built from No, Title and
     * Title_en of each subCats entry; failures are only logged, as in mainCatname.
     */
    fun subCatname() {
        modelSubCats.clear()
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Read when the dialog opens, so it reflects the main category chosen before; with none
        // chosen it is the empty string and matches only a category whose No is empty.
        val str_main_cat = AppsContants.sharedpreferences.getString("REGISTeR_MAIN_CAT", "")

        Log.e("subCatname", str_main_cat + "")
        AndroidNetworking.get("https://api.shop.example/categories")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.e("dsdddsdsdsd", response.toString() + "")
                    try {
                        if (response.has("isSuccess")) {
                            val isSuccess = response.getString("isSuccess")
                            if (isSuccess == "true") {
                                val jsonArray = JSONArray(response.getString("categories"))
                                val size = jsonArray.length()
                                for (i in 0 until size) {
                                    val jsonObject3 = jsonArray.getJSONObject(i)
                                    // only the sub categories of the chosen main category
                                    if (jsonObject3.getString("No") == str_main_cat) {
                                        // Parsed the same way as categories. Example: with a saved
                                        // id of "3" and category "3" holding two subCats, two
                                        // ModelSubCat rows are added.
                                        val array = JSONArray(jsonObject3.getString("subCats"))
                                        Log.e("onRdssesponse", array.toString() + "")
                                        val size1 = array.length()
                                        for (j in 0 until size1) {
                                            val jsonObject2 = array.getJSONObject(j)
                                            Log.e("dfdfdf", jsonObject2.toString() + "")
                                            Log.e("onResponse", jsonObject2.getString("Title_en") + "")
                                            val modelSubCat = ModelSubCat(
                                                jsonObject2.getString("No"),
                                                jsonObject2.getString("Title"),
                                                jsonObject2.getString("Title_en")

                                            )
                                            modelSubCats.add(modelSubCat)

                                        }

                                    }

                                }
                                // Set even when no category matched, which shows an empty list.
                                recycler!!.adapter = AdapterSubCat(modelSubCats, this@RegisterActivity)

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Log.e("onRessdsdponse", "sdsds" + e.message)
                    }
                }

                override fun onError(anError: ANError) {
                    Log.e("anError", anError.errorBody.toString() + "")
                }
            })
    }

    /**
     * All four statics are cleared together, decided by the main category field's identity alone;
     * sub_cat_name and the dialogs are not checked separately.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The static views and dialogs are let go unless a newer screen has already replaced them.
        if (main_cat_name === findViewById<TextInputEditText>(R.id.main_cat_name)) {
            main_cat_name = null
            sub_cat_name = null
            alertDialog1 = null
            alertDialog = null
        }
    }

    companion object {
        @JvmField
        var alertDialog1: AlertDialog? = null
        @JvmField
        var alertDialog: AlertDialog? = null
        @JvmField
        var main_cat_name: TextInputEditText? = null
        @JvmField
        var sub_cat_name: TextInputEditText? = null

    }

    /**
     * Initialised with the instance, before onCreate runs, even though it is declared after the
     * companion; each subCatname call empties it before refilling.
     */
    var modelSubCats = ArrayList<ModelSubCat>()
}
