/*
 * Shows one of the merchant's products in a bottom sheet and lets the user edit or delete it.
 * onCreateView reads the saved language and inflates the Arabic or default layout. onViewCreated
 * then wires the buttons and the image slider, reads the product id and token from the "MyPrefs"
 * preferences, and calls productDetail. productDetail fetches the product with Fuel and fills the
 * text views and slider in the chosen language. The delete button asks for confirmation first and
 * then sends a delete request through AndroidNetworking, while the edit button opens EditProduct.
 */
package com.syveto.Merchant.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.R
import com.syveto.Merchant.adapter.SliderAdapterExample
import com.syveto.Merchant.fragment.addeditproducts.EditProduct
import com.syveto.Merchant.model.SliderItem
import com.syveto.others.AppsContants
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is itself the click listener; init registers it on both buttons, and onClick tells
 * them apart by view id.
 */
class MyProductBottomSheet : BottomSheetDialogFragment() ,View.OnClickListener{
    /**
     * Set in onViewCreated from the "TokenId" preference, or an empty string when the key is
     * absent; reading it earlier throws because it is lateinit.
     */
    lateinit var  TOKEN_ID:String
    /**
     * Set in onViewCreated from the "PRODUCT_ID" preference; deletePopup reuses it, so the delete
     * targets the same product that was loaded.
     */
    lateinit var PRODUCT_ID:String
    /**
     * Null until onCreateView runs; "ar" selects the Arabic layout and the Arabic title and
     * details, and any other value, including the empty default, selects the English ones.
     */
    var lang: String? = null
    /**
     * Created in onViewCreated before productDetail is called, so the response callback can always
     * renew its items.
     */
    lateinit var adapter: SliderAdapterExample
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The shared AppsContants field is reassigned before each read in this class, so every
        // read here uses this activity's "MyPrefs" file.
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        lang  = AppsContants.sharedpreferences.getString("Language", "")
        // lang must be read before view() is called, because view() picks the layout from it.
        return view(inflater,container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // requireView() only works once onCreateView has returned a view, which is why the buttons
        // are wired here and not in onCreateView.
        init()
        adapter=SliderAdapterExample(requireActivity())
        requireView().findViewById<SliderView>(R.id.sliderView).setSliderAdapter(adapter)
        requireView().findViewById<SliderView>(R.id.sliderView).setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation
        requireView().findViewById<SliderView>(R.id.sliderView).setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        // With a four-second delay, the slider moves forward to the last image and then back,
        // instead of wrapping around.
        requireView().findViewById<SliderView>(R.id.sliderView).setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        requireView().findViewById<SliderView>(R.id.sliderView).setIndicatorSelectedColor(Color.WHITE);
        requireView().findViewById<SliderView>(R.id.sliderView).setIndicatorUnselectedColor(Color.GRAY);
        requireView().findViewById<SliderView>(R.id.sliderView).setScrollTimeInSec(4); //set scroll delay in seconds
        requireView().findViewById<SliderView>(R.id.sliderView).startAutoCycle();
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // getString returns a nullable value; toString turns it into a plain String for the
        // lateinit field.
        PRODUCT_ID = AppsContants.sharedpreferences.getString("PRODUCT_ID","").toString()
        TOKEN_ID = AppsContants.sharedpreferences.getString("TokenId","").toString()
        if (PRODUCT_ID != null && TOKEN_ID != null) {
            productDetail(PRODUCT_ID,TOKEN_ID)
        }
    }
    fun init(){
        // The safe call skips the listener when a layout lacks the button; both layouts are
        // expected to use the same ids.
        requireView().findViewById<Button>(R.id.btn_edit)?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_Delete)?.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_edit ->{
                // The intent carries no extras.
                activity?.startActivity(
                    Intent(requireActivity(), EditProduct::class.java)
                )
            }
            R.id.btn_Delete ->{
                deletePopup()
            }
        }
    }
    fun deletePopup() {
        val dialog: AlertDialog.Builder
        // On API 21 and later the dialog uses the light Material alert theme; older devices get
        // the default builder theme.
        dialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(requireActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
        } else {
            AlertDialog.Builder(requireActivity())
        }
        dialog.setMessage(getString(R.string.confirm_delete))
            .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface?, which: Int ->
                deletemyProducts(PRODUCT_ID)
            }.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }.setIcon(R.drawable.logout).show()
    }
    /**
     * A progress dialog is shown, and the product is requested by appending productNo to the
     * product path. The token is sent as the raw Authorization header value. The body is parsed
     * with the nested Deserializer, and the callback fills the views.
     */
    fun  productDetail(productNo: String, tokenId: String){
        val Dialog = ProgressDialog(requireActivity())
        Dialog.setTitle(getString(R.string.loading))
        Dialog.setMessage(getString(R.string.pls_wait))
        Dialog.show()
       val url = "https://api.merchant-store.example/merchant/prod/$productNo"
        Fuel.get(url).header("Authorization", tokenId).responseObject(DataProductDetails.Deserializer())
        { _, response, result ->
            Log.e("response","SingleProductproductDetail: ${result.component1()}")
            // The dialog is dismissed before any other check, so it closes on success, on failure
            // and when the sheet is already gone.
            Dialog.dismiss()
            // Fuel's Result splits into the parsed value and the error; a successful request
            // yields a value and a failed one yields an error.
            val (product,error) = result
            // The sheet may have been dismissed before the reply came; its view is gone then.
            if (view == null) return@responseObject
            // A reply without errors.message counts as success. A failed request (error set)
            // goes to the toast below.
            if (error == null && product?.errors?.message == null){
                // The two branches differ only in which title and details fields they show; price,
                // old price, size, quantity, color and images are filled the same way.
                if (lang == "ar"){
                    requireView().findViewById<TextView>(R.id.textViewTitle)?.text= product?.product?.Title
                    requireView().findViewById<TextView>(R.id.textViewDetails)?.text= product?.product?.Details
                    requireView().findViewById<TextView>(R.id.textViewPrice)?.text= product?.product?.Price
                    requireView().findViewById<TextView>(R.id.textViewPriceOld)?.text= product?.product?.Price2
                    requireView().findViewById<TextView>(R.id.textViewSize)?.text= product?.product?.size
                    // If the product is missing, calling toString on the null quantity shows the
                    // text "null" rather than throwing.
                    requireView().findViewById<TextView>(R.id.textViewQty)?.text= product?.product?.QTY.toString()
                    requireView().findViewById<TextView>(R.id.textViewColor)?.text= product?.product?.color
                    // A fresh list is built on each response, and renewItems replaces the slider's
                    // content with it; a product without images leaves the slider empty.
                    val  listImages = ArrayList<SliderItem>()
                    product?.apply {
                    this.product?.images?.forEach(){
                        val sliderItem= SliderItem()
                        sliderItem.setImageUrl(it.URL)
                        sliderItem.setImageName(it.Image)
                        Log.e("images","productDetailarabic: ${it.URL}")
                        listImages.add(sliderItem)
                    }
                    }
                    adapter.renewItems(listImages)
                }else{
                    requireView().findViewById<TextView>(R.id.textViewTitle)?.text= product?.product?.Title_en
                    requireView().findViewById<TextView>(R.id.textViewDetails)?.text= product?.product?.Details_en
                    requireView().findViewById<TextView>(R.id.textViewPrice)?.text= product?.product?.Price
                    requireView().findViewById<TextView>(R.id.textViewPriceOld)?.text= product?.product?.Price2
                    requireView().findViewById<TextView>(R.id.textViewSize)?.text= product?.product?.size
                    requireView().findViewById<TextView>(R.id.textViewQty)?.text= product?.product?.QTY.toString()
                    requireView().findViewById<TextView>(R.id.textViewColor)?.text= product?.product?.color
                    val  listImages = ArrayList<SliderItem>()
                    product?.apply {
                        this.product?.images?.forEach(){
                            val sliderItem= SliderItem()
                            sliderItem.setImageUrl(it.URL)
                            sliderItem.setImageName(it.Image)
                            Log.e("images","productDetailEnglish: ${it.URL}")
                            listImages.add(sliderItem)
                        }
                    }
                    adapter.renewItems(listImages)
                }
            }else{
                // The server's message is used when present; otherwise the general failure text is
                // shown.
                val errorMessage = product?.errors?.message ?: getString(R.string.something_wworng)
                // message is typed Any, so its toString() is shown whether the server sent text or
                // another JSON value; a failed request shows the general failure text.
                Toast.makeText(requireActivity(), errorMessage.toString(), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }
    /**
     * Sends a DELETE for productId. The token is read again from preferences rather than taken
     * from TOKEN_ID. The outcome is reported only through a toast.
     */
    fun deletemyProducts(productId:String) {
        val dialog: ProgressDialog = ProgressDialog(requireContext())
        dialog.setMessage(getString(R.string.pls_wait))
        dialog.setProgress(0)
        dialog.show()
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // An absent token gives an empty string, which is still sent as the header value.
        val bearerToken = AppsContants.sharedpreferences.getString("TokenId", "")
        AndroidNetworking.delete("https://api.merchant-store.example/merchant/prod/$productId")
            .addHeaders("Authorization", bearerToken).setTag("").setPriority(Priority.HIGH)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    dialog.dismiss()
                    Log.e("response", "" + response)
                    try {
                        // getString turns a JSON boolean true into "true", so both a boolean and a
                        // string value match. If isSuccess is missing, no toast is shown.
                        if (response.has("isSuccess")) {
                            val status = response.getString("isSuccess")
                            // The toasts use the dialog's context, which stays valid if the
                            // sheet is dismissed before the reply. The sheet stays open either way.
                            if (status == "true") {
                                Toast.makeText(dialog.context, "Product Deleted Successfully", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(dialog.context, dialog.context.getString(R.string.something_wworng), Toast.LENGTH_SHORT).show()
                            }}}catch (e1: JSONException){
                        e1.printStackTrace()
                        dialog.dismiss()
                    }}
                // Network failures and error status codes arrive here; the dialog is closed and
                // the general failure text is shown.
                override fun onError(anError: ANError) {
                    dialog.dismiss()
                    Log.e("anError", "" + anError)
                    Toast.makeText(dialog.context, dialog.context.getString(R.string.something_wworng), Toast.LENGTH_SHORT).show()
                } })
    }
    /**
     * The view is inflated with attachToRoot false, because the dialog fragment attaches the
     * returned view itself.
     */
    fun view(inflater: LayoutInflater, container: ViewGroup?):View{
        if (lang=="ar"){
            return inflater.inflate(R.layout.myproductbottomsheetar,container,false)
        }else{
            return inflater.inflate(R.layout.myproductbottomsheet,container,false)
        }
    }

    /**
     * Mirrors the JSON reply. Gson fills properties by their exact names, so keys such as Title_en
     * must match. Gson does not enforce Kotlin non-null types, so missing keys leave these fields
     * null, which is why the callers use safe calls.
     */
    data class DataProductDetails(
        val errors: Errors,
        val isSuccess: Boolean,
        val product: Product

    ) {
        /**
         * The server's message is shown in a toast when present.
         */
        data class Errors(
            val errorno: Int,
            val message: Any
        )

        data class Product(
            val BrandLogo: String,
            val Details: String,
            val Details_en: String,
            val MainPicture: String,
            val No: Int,
            val Price: String,
            val Price2: String,
            val QTY: Int,
            val Title: String,
            val Title_en: String,
            val color: String,
            val images: List<Image>,
            val size: String
        ) {
            /**
             * URL is given to the slider as the image address and Image as its name.
             */
            data class Image(
                val Image: String,
                val No: Int,
                val URL: String,
                val delete: String,
            )
        }
        /**
         * Fuel hands this the response body as text, and Gson maps it onto DataProductDetails.
         */
        class Deserializer : ResponseDeserializable<DataProductDetails> {
            override fun deserialize(content: String) = Gson().fromJson(content, DataProductDetails::class.java)
        }

    }

}
