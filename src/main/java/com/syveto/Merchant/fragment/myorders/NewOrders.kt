/*
 * Fetches the merchant's new orders from a remote endpoint and shows them in a RecyclerView, or an
 * empty-state message when there are none. Each load reads the token from the "MyPrefs"
 * preferences, sends it as the Authorization header, and turns every JSON order into a
 * NewOrdersModel. The list reloads whenever the page is created or resumed, and after a confirmed
 * accept or reject request succeeds. Each request stores the preferences in the shared
 * AppsContants.sharedpreferences field before reading from it. The CallingForNewOrders callback
 * opens a location bottom sheet.
 */
package com.syveto.Merchant.fragment.myorders

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.Merchant.adapter.NewOrdersAdapter
import com.syveto.Merchant.fragment.LocationViewerBottomSheet
import com.syveto.Merchant.fragment.myorders.myinterfaces.CallingForNewOrders
import com.syveto.Merchant.model.NewOrdersModel
import com.syveto.R
import com.syveto.others.AppsContants
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewOrders : Fragment(), CallingForNewOrders {

    /**
     * Empty-state label, shown when the order list is empty and hidden once any order is parsed.
     */
    var tv: TextView? = null

    /**
     * Rebuilt from scratch on every successful load, so repeated reloads never stack up old
     * orders.
     */
    var newOrdersModels: ArrayList<NewOrdersModel>?= null
    var recycler: RecyclerView? = null
    var newOrdersAdapter: NewOrdersAdapter? = null
    /**
     * Language code read when the view is created; it decides which state field each order takes.
     */
    var Lang: String? = null


    private var materialAlertDialogBuilder: MaterialAlertDialogBuilder? = null
    private var customAlertDialogView: View? = null



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is inflated without attaching to the container, as a Fragment's onCreateView
        // requires, because the framework attaches it later.
        val v: View = inflater.inflate(R.layout.fragment_new_orders, container, false)

        tv = v.findViewById(R.id.tv)
        recycler = v.findViewById(R.id.recycler)

        materialAlertDialogBuilder = MaterialAlertDialogBuilder(requireActivity())

        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Missing key gives "", which later falls through to the non-English state field.
        Lang = AppsContants.sharedpreferences!!.getString("Language", "")

        // On first display onCreateView runs and then onResume, so this call and the one in
        // onResume both send a request.
        showNeworders()

        return v
    }

    override fun onResume() {
        super.onResume()

        // Reloading here keeps the list current when the user returns to this page.
        showNeworders()

    }

    fun showNeworders()
    {
        // The progress dialog stays on screen until the reply or the error callback dismisses it.
        val pDialog = ProgressDialog(getActivity())
        pDialog.setMessage(getString(R.string.pls_wait))
        pDialog.progress = 0
        pDialog.show()

        AppsContants.sharedpreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Token is read again on each request, so a token stored after this page opened is still
        // used; a missing token is sent as "".
        val toke = AppsContants.sharedpreferences!!.getString("TokenId", "")


        AndroidNetworking.get("https://api.shop.example/merchant/order/new")
            .addHeaders("Authorization", toke)
            .setTag("")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {

                override fun onResponse(response: JSONObject)
                {
                    pDialog.dismiss()
                    // Logs the whole reply, order data included.
                    Log.e("showNeworders", "" + response)
                    // A reply that lands after the page has left its activity has no screen to
                    // fill, and getString and the toasts below would throw.
                    if (!isAdded) return

                    try {

                        if (response.has("isSuccess")) {
                            // getString turns a JSON boolean into its text, so both true and
                            // "true" pass this check; "1" or false do not.
                            val verifyrespo: Boolean =
                                response.getString("isSuccess") == "true"

                            if (verifyrespo)
                            {
                                // A new list is made before parsing, so if parsing fails partway
                                // the adapter set up below is skipped and the list shown before
                                // stays on screen.
                                newOrdersModels = ArrayList()


                                // getString on a JSON array returns its text, which is parsed
                                // again here; a missing "orders" key throws JSONException and
                                // lands in the catch.
                                val orders = response.getString("orders")
                                val ordersArray = JSONArray(orders)

                                // With zero orders, the label and a toast tell the user; the code
                                // below still installs an adapter with the empty list, so the old
                                // rows are cleared.
                                if (ordersArray.length() == 0)
                                {
                                    if(tv != null)
                                    {
                                        tv!!.visibility = View.VISIBLE

                                    }
                                    if(tv != null)
                                    {
                                        tv!!.text = getString(R.string.no_new_ord)

                                    }
                                    Toast.makeText(getActivity(), getString(R.string.no_ord2),
                                        Toast.LENGTH_SHORT).show()
                                }

                                else
                                {



                                    for (i in 0 until ordersArray.length())
                                    {
                                        // This runs on every pass of the loop but only matters on
                                        // the first; after it the label stays hidden.
                                        if(tv != null)
                                        {
                                            tv!!.visibility = View.GONE
                                        }


                                        val iobjects: JSONObject = ordersArray.getJSONObject(i)

                                        val newOrdersModel = NewOrdersModel()
                                        newOrdersModel.setPRODUCT_NAME(iobjects.getString("OrderDetails"))
                                        // First and last names are joined with one space, e.g.
                                        // "Ann" and "Lee" give "Ann Lee".
                                        newOrdersModel.setNAME(iobjects.getString("CustomerFirstName")+" "+iobjects.getString("CustomerLastName"))
                                        newOrdersModel.setADD(iobjects.getString("CustomerAddress"))
                                        newOrdersModel.setPHONE(iobjects.getString("CustomerPhone"))

                                        // Only an exact "en" uses "Level_en"; any other value,
                                        // including the "" default, uses "Level".
                                        if(Lang=="en")
                                        {
                                            newOrdersModel.setSTATE(iobjects.getString("Level_en"))
                                        }

                                        else
                                        {
                                            newOrdersModel.setSTATE(iobjects.getString("Level"))
                                        }

                                        newOrdersModel.setPRICE(iobjects.getString("TotalAmount"))
                                        newOrdersModel.setREF_NUM(iobjects.getString("OrderCode"))
                                        newOrdersModel.setCUSID(iobjects.getString("UserID"))
                                        newOrdersModel.setOrderPDF(iobjects.getString("OrderPDF"))
                                        // Any of these keys missing throws JSONException, which
                                        // stops the loop and skips the adapter setup.
                                        newOrdersModel.setORDER_NO(iobjects.getString("No"))


                                        newOrdersModels!!.add(newOrdersModel)
                                    }
                                }


                                // A new adapter and layout manager are built on every load rather
                                // than updating the old adapter; the fragment passes itself as the
                                // third argument.
                                newOrdersAdapter = NewOrdersAdapter(newOrdersModels, getActivity(),this@NewOrders)
                                val linearLayoutManager = LinearLayoutManager(getActivity())
                                recycler!!.setHasFixedSize(true)
                                recycler!!.setLayoutManager(linearLayoutManager)
                                recycler!!.setAdapter(newOrdersAdapter)
                            }


                            else
                            {
                                // Reached when isSuccess is present but not true; a reply with no
                                // isSuccess key changes nothing on screen.
                                tv!!.setText(getString(R.string.no_ord2))
                                Toast.makeText(getActivity(), getString(R.string.no_ord2),
                                    Toast.LENGTH_SHORT).show()
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Log.e("onResponse", "" + e.message)
                        pDialog.dismiss()
                    }
                }

                // Network or HTTP failure only logs and closes the progress dialog; whatever list
                // was shown before stays.
                override fun onError(anError: ANError) {
                    Log.e("anError", "" + anError.message)
                    pDialog.dismiss()
                }
            })
    }

    /**
     * Asks for confirmation in a dialog with a transparent window background; actionvalue "1"
     * accepts the order and any other value rejects it. The dialog closes after the choice is
     * sent, without waiting for the reply.
     */
    fun takeAction(order_no:String, actionvalue:String)
    {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.acceptorderpopup)
        val btn_yes = dialog.findViewById<Button>(R.id.btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.btn_cancel)
        btn_yes?.setOnClickListener {


            if(actionvalue=="1")
            {
                acceptOrder(order_no)
            }
            else
            {
                rejctOrder(order_no)
            }
            dialog.dismiss()
        }

        btn_no?.setOnClickListener { dialog.dismiss() }

        val window = dialog.window

        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        dialog.show()
    }

    /**
     * Sends a GET to the accept path built from the order number and the stored token. Only a
     * reply whose isSuccess reads "true" reloads the list; other replies and errors leave it
     * unchanged.
     */
    fun acceptOrder(order_no:String)
    {
        AppsContants.sharedpreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val toke = AppsContants.sharedpreferences!!.getString("TokenId", "")

        val pDialog = ProgressDialog(getContext())
        pDialog.setMessage(getString(R.string.pls_wait))
        pDialog.progress = 0
        pDialog.show()
        AndroidNetworking.get("https://api.shop.example/merchant/order/n/"+ order_no +"/accept")
            .addHeaders("Authorization", toke)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    pDialog.dismiss()
                    Log.e("responseofapi", "" + response)

                    try
                    {
                        // A reply without isSuccess is ignored apart from the log above.
                        if (response.has("isSuccess")) {
                            val verifyrespo: String = response.getString("isSuccess")


                            if (verifyrespo=="true")
                            {
                                showNeworders()
                            }
                        }
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        pDialog.dismiss()
                    }
                }
                override fun onError(anError: ANError) {

                    pDialog.dismiss()
                    Log.e("anError", "" + anError)
                }
            })

    }


    /**
     * Works like acceptOrder but calls the reject path; a successful reply also reloads the list,
     * which lets the rejected order drop out if the server no longer lists it.
     */
    fun rejctOrder(order_no:String)
    {
        AppsContants.sharedpreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val toke = AppsContants.sharedpreferences!!.getString("TokenId", "")

        val pDialog = ProgressDialog(getContext())
        pDialog.setMessage(getString(R.string.pls_wait))
        pDialog.progress = 0
        pDialog.show()
        AndroidNetworking.get("https://api.shop.example/merchant/order/n/"+ order_no +"/reject")
            .addHeaders("Authorization", toke)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    pDialog.dismiss()
                    Log.e("responseofapi", "" + response)

                    try
                    {

                        if (response.has("isSuccess")) {
                            val verifyrespo: String = response.getString("isSuccess")


                            if (verifyrespo=="true")
                            {
                                showNeworders()
                            }
                        }
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        pDialog.dismiss()
                    }
                }
                override fun onError(anError: ANError) {

                    pDialog.dismiss()
                    Log.e("anError", "" + anError)
                }
            })
    }

    /**
     * Shows a short toast, then opens LocationViewerBottomSheet on the activity's fragment manager
     * under the tag "ModalBottomSheet".
     */
    fun openBottomSheet()
    {
        Toast.makeText(activity,
            "open now", Toast.LENGTH_SHORT).show()


        val bottomSheetFragment = LocationViewerBottomSheet()
        bottomSheetFragment.show(requireActivity().supportFragmentManager, "ModalBottomSheet")
    }


    /**
     * Callback from CallingForNewOrders; it only delegates to openBottomSheet.
     */
    override fun callmeanywhere() {
       openBottomSheet()

    }


}
