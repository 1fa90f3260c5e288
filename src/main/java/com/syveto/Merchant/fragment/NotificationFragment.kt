/*
 * Loads the merchant's notifications from the server and lists them vertically. onViewCreated
 * builds the adapter over the fragment's own listOfNotification, attaches it to the RecyclerView
 * and then calls getNotifications. That call sends a Fuel GET with the saved token as a bearer
 * credential and deserializes the body with DataNotification.Deserializer. On success, the list's
 * contents are replaced in place and the adapter is notified. The adapter and the list must
 * therefore stay the same instance for updates to appear.
 */
package com.syveto.Merchant.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syveto.Merchant.adapter.GenricAdapter
import com.syveto.Merchant.adapter.ViewHolder
import com.syveto.R
import com.syveto.others.AppsContants
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.authentication

class NotificationFragment : Fragment() {
    val listOfNotification = arrayListOf<DataNotification.Notification>()
    val listOfProductCount = arrayListOf<DataNotification.Counts.ProductsCount>()
    /**
     * Must be assigned in onViewCreated before getNotifications runs, because the response
     * callback calls notifyDataSetChanged on it.
     */
    lateinit var adapter: Adapter
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_notification, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter keeps a reference to listOfNotification itself, so the clear and addAll
        // below show up without building a new adapter.
        adapter = Adapter(listOfNotification, requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyNotification)?.layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyNotification)?.hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyNotification)?.adapter = adapter
        getNotifications()
    }


    fun getNotifications() {
        AppsContants.sharedpreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // A missing token gives an empty string, so the !! below does not throw, and the request
        // goes out with an empty bearer value.
        var TokenId = AppsContants.sharedpreferences!!.getString("TokenId", "")
        Fuel.get("https://api.shop.example/merchant/index")
                .authentication()
                .bearer(TokenId!!)
                .responseObject(DataNotification.Deserializer()) { request,response, result ->
                    val (data,err)=result
                    // On a failed request or failed deserialization data is null, and the list
                    // keeps its previous items.
                    if (data != null) {
                        // The list outlives the view, so the fetched items replace what an earlier
                        // view showed.
                        data.Notifications?.let {
                            listOfNotification.clear()
                            listOfNotification.addAll(it)
                        }
                    }
                    // Called on failure too, which only redraws the unchanged list.
                    adapter.notifyDataSetChanged()
                }
    }

    /**
     * Binds each notification's English title, subtitle and action time into the
     * adapternotification row.
     */
    class Adapter(
            items: ArrayList<DataNotification.Notification>,
            context: Context
    ) :
            GenricAdapter<DataNotification.Notification>(items) {

        val my: Context = context

        @SuppressLint("SetTextI18n")
        override fun configure(item: DataNotification.Notification, holder: ViewHolder, position: Int) {
            // The safe calls leave a row blank instead of crashing if the row layout lacks one of
            // these views.
            holder.itemView.findViewById<TextView>(R.id.textViewTitle_en)?.text = item.Title_en
            holder.itemView.findViewById<TextView>(R.id.textViewSubTitle_en)?.text = item.SubTitle_en
            holder.itemView.findViewById<TextView>(R.id.textViewTime)?.text = item.ActionTime_en

        }
        /**
         * Every position reports the same layout id as its view type, so all rows share one type.
         */
        override fun getItemViewType(position: Int): Int = R.layout.adapternotification
    }

}
