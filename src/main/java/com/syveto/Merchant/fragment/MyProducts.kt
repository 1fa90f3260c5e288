/*
 * Fetches the merchant's product list from the server and shows it as a two-column grid.
 * onCreateView reads the stored language, wires the settings image to open AddProduct, then calls
 * showmyProducts. That method sends a GET with the saved token as the Authorization header. On a
 * response whose isSuccess reads "true", it maps each product object to a MyProductsModel,
 * choosing the English or default title by language, and attaches a fresh adapter that receives
 * the list, the activity and this fragment.
 */
package com.syveto.Merchant.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.Merchant.adapter.MyProdcutAdapter
import com.syveto.Merchant.fragment.addeditproducts.AddProduct
import com.syveto.Merchant.model.MyProductsModel
import com.syveto.R
import com.syveto.others.AppsContants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyProducts : Fragment() {
    var recycler: RecyclerView? = null
    /**
     * Replaced by a new list on every successful fetch and null until the first one, so nothing
     * reads it before then.
     */
    var myProductsModels: ArrayList<MyProductsModel>? = null
    /**
     * Only the exact value "en" selects Title_en; any other value, including the empty default,
     * selects Title.
     */
    var Lang: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_my_products, container, false)
        // Assigns the shared AppsContants field before it is read; if the fragment has no activity
        // this yields null and the !! on the next line throws.
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        Lang = AppsContants.sharedpreferences!!.getString("Language", "")
        recycler = view.findViewById(R.id.recycler)

        // Tapping the settings image opens the add-product screen rather than any settings screen.
        view.findViewById<ImageView>(R.id.imgSettings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(activity, AddProduct::class.java))
            }
        })


        // Runs on each view creation, so coming back to this fragment reloads the grid from the
        // server.
        showmyProducts()
        return view
    }

    fun showmyProducts() {
        AppsContants.sharedpreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // A missing token gives an empty string, which is still sent as the Authorization header.
        var TokenId = AppsContants.sharedpreferences!!.getString("TokenId", "")
        AndroidNetworking.get("https://api.shop.example/merchant/prod")
                .addHeaders("Authorization", TokenId)
                .setTag("")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        Log.e("response", "" + response)
                        try {
                            // A response without isSuccess, or with any value other than "true",
                            // leaves the grid as it was and logs nothing beyond the raw response.
                            if (response!!.has("isSuccess")) {
                                // getString coerces, so both a JSON boolean true and the string
                                // "true" pass this check.
                                if (response!!.getString("isSuccess") == "true") {
                                    // Read as a string and parsed again, which works whether the
                                    // server sends a JSON array or a string holding one.
                                    var products = response!!.getString("products");
                                    val jsonarray = JSONArray(products)
                                    myProductsModels = ArrayList<MyProductsModel>()
                                    // Every field is read with getString, which throws
                                    // JSONException if a key is absent; the catch below then drops
                                    // the whole batch and no adapter is set.
                                    for (i in 0 until jsonarray.length()) {
                                        val jsonObject = jsonarray.getJSONObject(i)
                                        var myProductsModel = MyProductsModel()
                                        // For example, with Lang "ar" an item
                                        // {"Title":"X","Title_en":"Y"} gets NAME "X"; with "en" it
                                        // gets "Y".
                                        if (Lang == "en") {
                                            myProductsModel.ID = jsonObject.getString("No")
                                            myProductsModel.NAME = jsonObject.getString("Title_en")
                                            myProductsModel.PRICE = jsonObject.getString("Price")
                                            myProductsModel.OLD_PRICE = jsonObject.getString("oldPrice")
                                            myProductsModel.STATUS = jsonObject.getString("Status")
                                            myProductsModel.IMAGE = jsonObject.getString("MainPicture")
                                            myProductsModels!!.add(myProductsModel)
                                        } else {
                                            myProductsModel.ID = jsonObject.getString("No")
                                            myProductsModel.NAME = jsonObject.getString("Title")
                                            myProductsModel.PRICE = jsonObject.getString("Price")
                                            myProductsModel.OLD_PRICE = jsonObject.getString("oldPrice")
                                            myProductsModel.STATUS = jsonObject.getString("Status")
                                            myProductsModel.IMAGE = jsonObject.getString("MainPicture")
                                            myProductsModels!!.add(myProductsModel)

                                        }
                                    }
                                    // Layout manager and adapter are recreated on each success;
                                    // the grid has 2 columns.
                                    recycler!!.setHasFixedSize(true)
                                    recycler!!.layoutManager = GridLayoutManager(activity, 2)
                                    recycler!!.adapter = MyProdcutAdapter(myProductsModels, activity, this@MyProducts)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    // Network or HTTP failures are only logged, and any grid already shown stays
                    // as it was.
                    override fun onError(anError: ANError?) {
                        Log.e("anError", "" + anError)
                    }
                })
    }

    fun openBottomSheet() {
        val bottomSheetFragment = MyProductBottomSheet()
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // this is called.
        bottomSheetFragment.show(requireActivity().supportFragmentManager, "ModalBottomSheet")
    }
}
