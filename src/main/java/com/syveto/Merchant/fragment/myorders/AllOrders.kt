/*
 * Fetches the merchant's orders from a remote endpoint and lists them in a RecyclerView, one row
 * per order built from the JSON reply. A request is sent when the view is built and again each
 * time the fragment resumes. Each request reads the stored token from the "MyPrefs" preferences
 * and sends it as the Authorization header. The listener callback parses the reply into
 * AllOrdersModel objects whose label text follows the stored language, then hands them to a new
 * adapter. That adapter gets this fragment as its CallingForAllOrderd callback, so a row can ask
 * for a bottom sheet with an order's coordinates and user id.
 */
package com.syveto.Merchant.fragment.myorders

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.Merchant.adapter.AllOrdersAdapter
import com.syveto.Merchant.fragment.LocationViewerBottomSheet
import com.syveto.Merchant.fragment.myorders.myinterfaces.CallingForAllOrderd
import com.syveto.Merchant.model.AllOrdersModel
import com.syveto.R
import com.syveto.others.AppsContants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements CallingForAllOrderd so the adapter can route row actions back here without holding a
 * reference to the concrete fragment type.
 */
class AllOrders : Fragment(), CallingForAllOrderd {
    var allOrdersAdapter: AllOrdersAdapter? = null
    var recycler: RecyclerView? = null

    /**
     * Replaced by a new list on every successful load rather than appended to, so rows from an
     * earlier load never mix with new ones.
     */
    var allOrdersModels: ArrayList<AllOrdersModel>? = null
    /**
     * Read once in onCreateView. "en" picks English labels and the Level_en field; any other
     * value, including the empty default, picks Arabic labels and the Level field.
     */
    var lang: String? = ""
    var tv: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?): View? {

        val view= inflater.inflate(R.layout.fragment_all_orders, container, false)

        // The preferences handle is stored on the shared AppsContants field, which the next line
        // reads from.
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)

        lang = AppsContants.sharedpreferences.getString("Language", "")

        /*Defined IDS*/

        tv = view.findViewById(R.id.tv)
          recycler = view.findViewById(R.id.recycler)

        // On first display onCreateView and then onResume both run, so two requests are sent, each
        // with its own progress dialog.
        showAllorders()



        return view

    }

    override fun onResume() {
        super.onResume()
        // Re-requests the list each time the fragment resumes, so coming back from another screen
        // shows a freshly loaded list.
        showAllorders()
    }

    /*Method to get all  orders */

    fun showAllorders() {
        // The dialog is dismissed first thing in onResponse and again in onError, so it closes
        // whether or not the reply parses.
        val loading = ProgressDialog(activity)
        loading.setMessage(getString(R.string.pls_wait))
        loading.setProgress(0)
        loading.show()

        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // With no stored token the header is sent with an empty value.
        val tokenId = AppsContants.sharedpreferences.getString("TokenId", "")

        AndroidNetworking.get("https://api.shop-service.example/merchant/order/all")
                .addHeaders("Authorization", tokenId)
                .setTag("")
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) { loading.dismiss()
                        Log.e("responsekk", "" + response)
                        // A reply that lands after the page has left its activity has no screen to
                        // fill, and getString and the toasts below would throw.
                        if (!isAdded) return

                        try {
                            // A reply without isSuccess only closes the dialog; the list and the
                            // note keep whatever an earlier load put there.
                            if (response.has("isSuccess") ) {

                                // getString turns a JSON boolean into text, so both true and
                                // "true" match here.
                                if (response.getString("isSuccess") == "true") {
                                    // Read as text and parsed again, which works whether orders
                                    // holds a real array or a string containing array text.
                                    val jsonArray2 = response.getString("orders")

                                    val jsArrayFinal = JSONArray(jsonArray2)

                                    // An empty array still goes on to set an empty adapter, which
                                    // clears any rows shown before. Orders clear an earlier
                                    // load's note.
                                    if (jsArrayFinal.length()==0){
                                        tv!!.setText("Order not found")
                                        var msg = getString(R.string.no_order_available)
                                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                                    } else {
                                        tv!!.setText("")
                                    }

                                    allOrdersModels = ArrayList()

                                    // Any missing key makes getString throw a JSONException, which
                                    // skips the adapter step below, so a half-built list is never
                                    // shown.
                                    for (i in 0 until jsArrayFinal.length()) {

                                        val object_final: AllOrdersModel




                                        if (lang == "en"){

                                            object_final = AllOrdersModel()

                                            val json: JSONObject =jsArrayFinal.getJSONObject(i)

                                            object_final.setNo(json.getString("No"))

                                            object_final.setOrderDetails(json.getString("OrderDetails"))

                                            // The names are joined with no separator: FirstName
                                            // "A" and LastName "B" give "Customer name : AB".
                                            object_final.setFirstName("Customer name : "+json.getString("FirstName")+json.getString("LastName"))

                                            object_final.setOrderCode("Refrence number : "+json.getString("OrderCode"))

                                            object_final.setLevel_en(json.getString("Level_en"))

                                            object_final.setOrderPDF(json.getString("OrderPDF"))

                                            object_final.setLatitude(json.getString("Latitude"))

                                            object_final.setLongitude(json.getString("Longitude"))

                                            object_final.setPhone(json.getString("Phone"))
                                            object_final.setUserID(json.getString("UserID"))
                                            Log.e("flag--", "onResponse(AllOrders.kt:89)-->>" + json.getString("Latitude")+"")
                                            Log.e("flag--", "onResponse(AllOrders.kt:89)-->>" + json.getString("Longitude")+"")

                                            // The amount text gets a currency suffix, so "2500"
                                            // becomes "2500 IQD".
                                            object_final.setTotalAmount(json.getString("TotalAmount")+" IQD")



                                        }else{

                                            object_final = AllOrdersModel()

                                            val json: JSONObject =jsArrayFinal.getJSONObject(i)

                                            object_final.setNo(json.getString("No"))

                                            object_final.setOrderDetails(json.getString("OrderDetails"))

                                            object_final.setOrderPDF(json.getString("OrderPDF"))

                                            object_final.setFirstName("اسم الزبون : "+json.getString("FirstName")+json.getString("LastName"))

                                            object_final.setOrderCode("رقم المرجع : "+json.getString("OrderCode"))

                                            // The Arabic level text goes into the Level_en slot,
                                            // so the adapter reads a single field in both
                                            // languages.
                                            object_final.setLevel_en(json.getString("Level"))
                                            object_final.setLatitude(json.getString("Latitude"))
                                            object_final.setLongitude(json.getString("Longitude"))
                                            Log.e("flag--", "onResponse(AllOrders.kt:104)-->>" + json.getString("Latitude")+"")
                                            object_final.setPhone(json.getString("Phone"))
                                            object_final.setUserID(json.getString("UserID"))
                                            object_final.setTotalAmount(json.getString("TotalAmount")+" IQD")


                                        }

                                        allOrdersModels!!.add(object_final)
                                    }

                                    // A new adapter and layout manager are set on every load, so
                                    // the old rows are dropped, not merged.
                                    allOrdersAdapter = AllOrdersAdapter(allOrdersModels, activity, this@AllOrders)
                                    val layoutManager = LinearLayoutManager(activity)
                                    recycler!!.setHasFixedSize(true)
                                    recycler!!.layoutManager = layoutManager
                                    recycler!!.adapter = allOrdersAdapter


                                } else  {

                                    // Reached for any isSuccess value other than "true"; the list
                                    // keeps its previous rows.
                                    tv!!.setText("Currently There Is No Orders Avilable")
                                    Toast.makeText(activity, "Currently There Is No Orders Avilable", Toast.LENGTH_SHORT).show()

                                }

                            }

                        } catch (e: JSONException) {
                            // The dialog was already dismissed at the top of onResponse, so this
                            // dismiss repeats it. A parse failure leaves the previous list on
                            // screen.
                            e.printStackTrace()
                            Log.e("onResponse", "" + e.message)
                            loading.dismiss()

                        }

                    }

                    // A network or HTTP failure is only logged and closes the dialog. No note or
                    // toast is shown, and the list stays as it was.
                    override fun onError(anError: ANError) {
                        Log.e("anError", anError.message + "")
                        loading.dismiss()

                    }

                })
    }

    /**
     * Passes the three values as string arguments under "lat", "lng" and "userId". requireActivity
     * throws if the fragment is no longer attached.
     */
    fun openBottomSheet(
        latitude: String, longitude: String, userID: String
    ) {
        val bottomSheet = LocationViewerBottomSheet()
        bottomSheet.arguments = bundleOf(
            "lat" to latitude,
            "lng" to longitude,
            "userId" to userID
        )
        bottomSheet.show(requireActivity().supportFragmentManager, "ModalBottomSheet")
    }

    /**
     * Called by the adapter with the tapped row's values and forwarded unchanged to
     * openBottomSheet.
     */
    override fun callmeanywhere(latitude: String, longitude: String, userID: String) {
        openBottomSheet(latitude, longitude, userID)
    }


}
