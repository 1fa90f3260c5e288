/*
 * Shows the merchant's returned orders in a list and lets a row's order be accepted. The fragment
 * fetches the list with a bearer token read from the "MyPrefs" preferences, refills its list, and
 * tells the nested adapter to redraw. Row icons write values into the same preferences, then
 * report back through AdapterInterface.calling. A successful accept sends "1", which reloads the
 * list, and the location icon sends "2", which opens a sheet. The preference writes happen before
 * each call, since the fragment reads them afterward.
 */
package com.syveto.Merchant.fragment.myorders

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syveto.R
import com.syveto.Merchant.WebViewActivity
import com.syveto.Merchant.adapter.AdapterInterface
import com.syveto.Merchant.adapter.GenricAdapter
import com.syveto.Merchant.adapter.ViewHolder
import com.syveto.Merchant.fragment.LocationViewerBottomSheet
import com.syveto.others.AppsContants
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.authentication

import org.json.JSONObject

class ReturnedOrders : Fragment(), AdapterInterface {

    /**
     * Passed to the adapter in onCreateView. returnedOrders clears and refills this same object in
     * place rather than replacing it, then notifies the adapter.
     */
    val listOfReturnedOrders = ArrayList<DataReturnOrders.Order>()
    /**
     * Set in onCreateView. The reply handler in returnedOrders uses it, so returnedOrders must not
     * run before onCreateView.
     */
    lateinit var adapter: Adapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_returned_orders, container, false)
        // Built while the list is still empty. The network reply fills it later.
        adapter = Adapter(listOfReturnedOrders, requireActivity(), this)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With ?. a layout lacking this id skips the setup without an error.
        requireView().findViewById<RecyclerView>(R.id.recycler_viewReturnedOrders)?.apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_viewReturnedOrders)?.apply {
            hasFixedSize()
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_viewReturnedOrders)?.apply {
            adapter = this@ReturnedOrders.adapter
        }
        // The load starts after the adapter is attached, so the reply's notifyDataSetChanged
        // reaches a bound RecyclerView.
        returnedOrders()

    }


    fun returnedOrders() {

        // Assigns the holder shared through AppsContants, which openBottomSheet later reads. A
        // missing token falls back to "" and is still sent as the bearer value.
        AppsContants.sharedpreferences =
            requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val token =
            AppsContants.sharedpreferences.getString("TokenId", "").toString()

        Fuel.get("https://api.eaglesouq.com/merchant/order/returned").authentication()
            .bearer(token).responseObject(DataReturnOrders.Deserializer()) { req, res, result ->
            val (orders, error) = result
            // A reply that lands after the page has left its activity has no screen to fill, and
            // requireActivity below would throw.
            if (!isAdded) return@responseObject

            // A failed request or an isSuccess of false shows a toast instead. With a null reply,
            // the toast text is "null".
            if (orders != null && orders.isSuccess) {
                // After this the list holds exactly the reply's orders. A null orders field leaves
                // it empty.
                listOfReturnedOrders.clear()
                orders.orders?.let {
                    listOfReturnedOrders.addAll(it)
                }

                adapter.notifyDataSetChanged()
            } else {
                Toast.makeText(requireActivity(), "" + orders?.errors?.message, Toast.LENGTH_SHORT).show()
            }
        }

    }

    class Adapter(
        items: ArrayList<DataReturnOrders.Order>, val context: Context,
        val myinterface: AdapterInterface
    ) :
        GenricAdapter<DataReturnOrders.Order>(items, ) {


        val my = context
        /**
         * Every row reports the same layout id as its view type, so all rows share one holder
         * pool.
         */
        override fun getItemViewType(position: Int): Int {


            return R.layout.returnorderitems
        }

        /**
         * Fills each text view of a row from one order. Both the status line and the level line
         * take their text from Level_en.
         */
        override fun configure(item: DataReturnOrders.Order, holder: ViewHolder, position: Int) {
            val tv_OrderDetails = holder.itemView.findViewById<TextView>(R.id.textViewOrderDetails)

            tv_OrderDetails?.let {
                it.text = item.OrderDetails.toString()
            }
            val tv_OrderStatus = holder.itemView.findViewById<TextView>(R.id.textViewCustomerName)
            tv_OrderStatus?.let {
                it.text = context.getString(R.string.ord_status) + item.Level_en
            }
            val tv_RefereeNu = holder.itemView.findViewById<TextView>(R.id.textViewOrderCode)
            tv_RefereeNu?.let {
                it.text = context.getString(R.string.cust_name) + " " + item.FirstName + " " +
                        item.LastName
            }
            val custName = holder.itemView.findViewById<TextView>(R.id.textViewAddress)
            custName?.let {
                it.text = context.getString(R.string.ref_num2)+ " "+ item.OrderCode
            }
            val custMob = holder.itemView.findViewById<TextView>(R.id.textViewCustomerPhone)
            custMob?.let {
                it.text = context.getString(R.string.cust_mob) +item.Phone
            }
            val tvLevel = holder.itemView.findViewById<TextView>(R.id.textViewLevel)
            tvLevel?.let {
                it.text = context.getString(R.string.level) + item.Level_en
            }

            val tv_Price = holder.itemView.findViewById<TextView>(R.id.tv_price)
            tv_Price?.let {
                // An amount of 5000 shows as " 5000 IQD".
                it.text = " " + item.LocationAmount + " IQD"
            }


            // Both branches set visibility because holders are reused. Otherwise a recycled row
            // would keep the previous order's setting.
            if (item.actions==null){
                holder.itemView.findViewById<LinearLayout>(R.id.llbtnaccept)?.apply {

                    visibility = View.GONE
                }

            }else{
                holder.itemView.findViewById<LinearLayout>(R.id.llbtnaccept)?.apply {

                    visibility = View.VISIBLE
                }
            }
            val tv_btnAccept = holder.itemView.findViewById<Button>(R.id.btnAccpt)
            tv_btnAccept?.let {
                it.setOnClickListener {

                    // Opens the confirmation dialog for this order's number.
                    takeAction(item.No.toString(), "accept")
                }


            }
            val tv_btnReject = holder.itemView.findViewById<Button>(R.id.btnReject)
            tv_btnReject?.let {
                it.setOnClickListener {
                }


            }

            // commit writes synchronously, so "RECIEPTURL" holds this order's OrderPDF before
            // WebViewActivity starts.
            holder.itemView.findViewById<ImageView>(R.id.img_dollor_ic)?.apply {
                setOnClickListener {
                    AppsContants.sharedpreferences =
                        my.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    var editor = AppsContants.sharedpreferences.edit()
                    editor.putString("RECIEPTURL", item.OrderPDF)
                    editor.commit()
                    my.startActivity(Intent(my, WebViewActivity::class.java))
                }
            }

            // Stores this order's coordinates and UserID synchronously. Then calling("2") makes
            // the fragment open the sheet, which reads LATITUDE and LONGITUDE.
            holder.itemView.findViewById<ImageView>(R.id.img_location)?.apply {
                setOnClickListener {
                    AppsContants.sharedpreferences =
                        my.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    var editor = AppsContants.sharedpreferences.edit()
                    editor.putString("LATITUDE", item.Latitude)

                    editor.putString("LONGITUDE", item.Longitude)

                    editor.putString("CUSTOMERNAME", item.UserID)
                    editor.commit()
                    myinterface.calling("2")

                }
            }

            holder.itemView.findViewById<ImageView>(R.id.img_call).apply {
                setOnClickListener {
                    // ACTION_DIAL only opens the dialer with the number filled in. No call is
                    // placed.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + item.Phone)
                    context.startActivity(intent)
                }
            }


        }

        /**
         * Builds a new dialog on the adapter's context each time. Confirming sends an accept for
         * orderNO, then dismisses.
         */
        fun takeAction(orderNO: String, actionvalue: String) {


            var dialog = Dialog(my)
            dialog.setContentView(R.layout.acceptorderpopup)
            var btn_confirm: Button? = null
            var btn_cancel: Button? = null


            btn_confirm = dialog.findViewById(R.id.btn_yes)
            btn_cancel = dialog.findViewById(R.id.btn_cancel)


            btn_confirm?.let {

                it.setOnClickListener {
                    returnedOrderAccept(orderNO, "accept")
                    dialog.dismiss()

                }
            }
            btn_cancel?.let {

                it.setOnClickListener {
                    dialog.dismiss()

                }
            }

            dialog.window?.let {
                // A transparent window background lets the popup layout's own shape show.
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog.show()


        }


        /**
         * Sends the action as a GET with the order id and action in the path. A success reply
         * makes the fragment reload the list through calling("1").
         */
        fun returnedOrderAccept(orderID: String, action: String) {

            AppsContants.sharedpreferences =

                my.getSharedPreferences(
                    "MyPrefs",
                    Context.MODE_PRIVATE
                )

            val token =

                AppsContants.sharedpreferences.getString("TokenId", "").toString()
            Log.e("dhnjgfk", "returnedOrderAccept")

            Fuel.get("https://api.eaglesouq.com/merchant/order/r/" + orderID + "/" + action)

                .authentication().bearer(token)


                .responseString { req, res, result ->


                    val (res, error) = result
                    // Here res is the response body string, shadowing the lambda's response
                    // parameter.
                    Log.e("dkfjdk", "returnedOrderAccept: " + res)

                    // A request or HTTP error shows its exception message and skips parsing below.
                    error?.let {

                        Toast.makeText(my, "" + error?.exception?.message, Toast.LENGTH_SHORT)
                            .show()
                    }




                    if (error == null) {
                        // JSONObject throws if the body is not a JSON object, and getString throws
                        // if "isSuccess" is missing.
                        val jsonObjectRes = JSONObject(res)
                        val isSuccess = jsonObjectRes.getString("isSuccess")

                        // The value is compared as text, so a JSON boolean true matches as "true".
                        if (isSuccess.equals("true")) {

                            myinterface.calling("1")


                        }

                    }

                }

        }

    }

    // "1" reloads the list, anything else shows the location sheet. An accept reply that lands
    // after the page has left its activity reloads nothing, as requireActivity would throw.
    override fun calling(actiontaker: String) {
        if (actiontaker == "1") {
            if (isAdded) returnedOrders()
        } else {
            openBottomSheet()
        }
    }

    fun openBottomSheet() {
        // Each tap shows a new sheet instance under the tag "ModalBottomSheet". Its map reads the
        // position the row has just committed from the "lat" and "lng" arguments.
        val orderInfoView = LocationViewerBottomSheet()
        orderInfoView.arguments = bundleOf(
            "lat" to AppsContants.sharedpreferences.getString("LATITUDE", ""),
            "lng" to AppsContants.sharedpreferences.getString("LONGITUDE", "")
        )
        orderInfoView.show(requireActivity().supportFragmentManager, "ModalBottomSheet")
    }

}
