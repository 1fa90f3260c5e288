/*
 * Shows a merchant's pending orders in a list and lets each row open its receipt or a QR code
 * sheet. When the view is created, the fragment builds an adapter over listOfPendingOrders and
 * then fetches the orders with a bearer token read from the "MyPrefs" preferences. Gson turns the
 * response into DataPendingOrders, whose orders replace the list's contents before the adapter is
 * refreshed. In a row, tapping the location view first commits that order's qrCode under "QRLINK"
 * in the same preferences. It then calls back through intfacePendingOrders to the fragment, which
 * shows QrCodeViewBottomSheet.
 */
package com.syveto.Merchant.fragment.myorders

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syveto.Merchant.adapter.GenricAdapter
import com.syveto.Merchant.adapter.ViewHolder
import com.syveto.Merchant.fragment.QrCodeViewBottomSheet
import com.syveto.R
import com.syveto.others.AppsContants
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.extensions.authentication
import com.google.gson.Gson
import com.rajat.pdfviewer.PdfViewerActivity

/**
 * Implements intfacePendingOrders so the adapter's rows can ask this fragment to open the bottom
 * sheet without holding the fragment itself.
 */
class PendingOrders : Fragment(), intfacePendingOrders {
    val listOfPendingOrders = ArrayList<DataPendingOrders.Order>()
    /**
     * Must be assigned in onViewCreated before loadPendingOrders runs, because the response
     * handler calls notifyDataSetChanged on it unconditionally.
     */
    lateinit var adapter: Adapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pending_orders, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is given listOfPendingOrders, and the response handler later changes that
        // list in place and notifies the adapter.
        adapter = Adapter(listOfPendingOrders, requireActivity(),this)
        requireView().findViewById<RecyclerView>(R.id.recycler_viewPendingOrders)?.layoutManager =
            LinearLayoutManager(
                activity
            )
        requireView().findViewById<RecyclerView>(R.id.recycler_viewPendingOrders)?.adapter =
            adapter
        loadPendingOrders()
    }
    fun loadPendingOrders(){
        // Loads the preference file into the shared AppsContants holder before reading the token
        // from it.
        AppsContants.sharedpreferences = activity?.getSharedPreferences(
            "MyPrefs", Context.MODE_PRIVATE
        )
        val tokenId = AppsContants.sharedpreferences!!.getString("TokenId", "")
        // A missing "TokenId" key yields the "" default rather than null, so the request is still
        // sent in that case.
        if (tokenId != null) {
            Fuel.get("https://api.courier.example/merchant/order/driver")
                .authentication()
                .bearer(tokenId)
                .responseObject(DataPendingOrders.Deserializer()) { request, response, result ->
                    val orders = result.component1()
                    val error = result.component2()

                    // For an empty orders list the size is 0 and the note is shown; for a failed
                    // request orders is null, the comparison is null == 0, and the note is hidden.
                    if (orders?.orders?.size == 0) {

                        view?.findViewById<TextView>(R.id.tv_note)?.visibility =
                            View.VISIBLE

                    } else {
                        view?.findViewById<TextView>(R.id.tv_note)?.visibility =
                            View.GONE
                    }

                    // A failed request or an unreadable body shows its message while the page is
                    // still in its activity.
                    if (error != null) activity?.let {
                        Toast.makeText(it, "" + error.message, Toast.LENGTH_SHORT).show()
                    }

                    // Gson can leave the orders field null despite its non-null Kotlin type, so it
                    // is checked here as well.
                    if (orders != null && orders.orders != null) {

                        // The fetched orders replace any already shown, so a reload after the
                        // view is made again doesn't list them twice.
                        listOfPendingOrders.clear()
                        listOfPendingOrders.addAll(orders.orders)
                    }
                    // Runs on every response, so the list is redrawn even when an error left its
                    // contents unchanged.
                    adapter.notifyDataSetChanged()

                }

        }
    }
    override fun callMe() {
        // Call the method to open the bottom sheet fragment here
        openBottomSheet();
    }
    fun openBottomSheet() {
        // Create an instance of the bottom sheet fragment
        val bottomSheetFragment = QrCodeViewBottomSheet()
        // Show the bottom sheet fragment
        bottomSheetFragment.show(requireActivity().supportFragmentManager, "ModalBottomSheet")

    }
    /**
     * Mirrors the response JSON, with field names matching its keys, which is why Order uses
     * capitalised names.
     */
    data class DataPendingOrders(
        val errors: Errors,
        val isSuccess: Boolean,
        val orders: List<Order>
    ) {
        data class Errors(
            val errorno: String,
            val message: Any
        )

        data class Order(
            val ClientName: String,
            val DeliveryAmount: String,

            val DriverName: String,
            val HashCode: String,
            val Latitude: String,
            val Level: String,

            val LocationAmount: String,
            val LocationID: String,
            val Longitude: String,
            val No: String,
            val OrderCode: String,
            val OrderDetails: String,
            val OrderPDF: String,
            val Phone: String,
            val UserID: String,
            val qrCode: String
        )
        class Deserializer : ResponseDeserializable<DataPendingOrders> {
            override fun deserialize(content: String): DataPendingOrders = Gson().fromJson(
                content,
                DataPendingOrders::class.java
            )
        }
    }
    class Adapter(
        items: ArrayList<DataPendingOrders.Order>, val context: Context,
        val intfacePendingOrders: intfacePendingOrders) :
        GenricAdapter<DataPendingOrders.Order>(items) {
        override fun getItemViewType(position: Int): Int {
            // Every row returns the same layout id, so all rows share one view type.
            return R.layout.pendingorders
        }

        override fun configure(item: DataPendingOrders.Order, holder: ViewHolder, position: Int) {
            var itemView = holder.itemView
            var orderStatus =""
            itemView.findViewById<TextView>(R.id.textViewOrderDetails)?.text = item.OrderDetails
            itemView.findViewById<TextView>(R.id.textViewClientName)?.text = context.getString(R.string.client_name)+" "+item.ClientName


            itemView.findViewById<TextView>(R.id.textViewDriverName)?.text = context.getString(R.string.driver_name)+item.DriverName

            itemView.findViewById<TextView>(R.id.textViewLocationAmount)?.text =item.LocationAmount +" IDQ"
            itemView.findViewById<TextView>(R.id.textViewOrderCode)?.text = context.getString(R.string.ref_num2)+item.OrderCode

            // Only Level "2" gets a status text; any other value leaves orderStatus empty.
            when(item.Level){
                "2"-> {orderStatus = context.getString(R.string.driver_confirm)
                  }

                else-> {
                }
            }
            // Setting the text even when it is empty clears any status left over from the order
            // that last used this recycled row.
            itemView.findViewById<TextView>(R.id.textViewLevel)?.text = orderStatus




            // Opens the row's OrderPDF in the PDF viewer activity, started from the adapter's
            // context.
            itemView.findViewById<LinearLayout>(R.id.llreciept).setOnClickListener {

                context.startActivity(
                    PdfViewerActivity.buildIntent(
                        context, item.OrderPDF, false,
                        item.OrderDetails, "", true
                    )
                )
            }
            itemView.findViewById<TextView>(R.id.img_location).setOnClickListener {

                AppsContants.sharedpreferences = context.getSharedPreferences(
                    "MyPrefs", Context.MODE_PRIVATE
                )
                val editor: SharedPreferences.Editor = AppsContants.sharedpreferences!!.edit()
                editor.putString("QRLINK", item.qrCode)
                // commit writes the value synchronously, so "QRLINK" is already stored when callMe
                // opens the sheet on the next line.
                editor.commit()

                 // Routes to the fragment's openBottomSheet, which shows the sheet through the
                 // activity's supportFragmentManager.
                 intfacePendingOrders.callMe()
            }


        }
        fun takeAction(order_no:String, actionvalue:String){
            val customdialog = Dialog(context)

            // Add custom view
            customdialog.setContentView(R.layout.viewreciept)

            val btn_accept = customdialog.findViewById<Button>(R.id.btn_submit)
            val btn_cancel = customdialog.findViewById<Button>(R.id.btn_cancel)

            btn_accept?.setOnClickListener { if (actionvalue == "1") {

                            } }

            btn_cancel?.setOnClickListener { customdialog.dismiss() }

            customdialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            customdialog.show()
        }
    }
}
