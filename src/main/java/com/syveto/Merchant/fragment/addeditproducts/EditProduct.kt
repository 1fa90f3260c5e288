/*
 * Lets a merchant edit an existing product. On start it reads the product id and auth token from
 * shared preferences, fetches the product with Fuel, and fills the form fields, the two pictures
 * and a horizontal list of extra images. A new main picture or brand logo is chosen through
 * ImagePicker, and extra images through FilePickerActivity; onActivityResult keeps the chosen
 * files in mainPic, brandLOGO and mFiles. The edit button validates the form and sends everything
 * as one multipart upload, and the screen closes on success. Each listed image has a delete button
 * that calls the server's delete link for it and then fetches the product again, which refreshes
 * the list.
 */
package com.syveto.Merchant.fragment.addeditproducts

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.assent.GrantResult
import com.afollestad.assent.Permission
import com.afollestad.assent.askForPermissions
import com.afollestad.assent.showSystemAppDetailsPage
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.R
import com.syveto.Merchant.Upload
import com.syveto.Merchant.adapter.GenricAdapter
import com.syveto.Merchant.adapter.ViewHolder
import com.syveto.others.AppsContants
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.util.FileUriUtils
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_add_product_activiity.*

import okhttp3.OkHttpClient

import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.HttpMultipartMode
import org.apache.http.entity.mime.MultipartEntityBuilder
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONObject

/**
 * Screen state lives in the fields below. The views used by bare names, such as ArabicTitle and
 * img_main_pic, come from the synthetic layout import.
 */
class EditProduct : AppCompatActivity() {
    private val IMAGE_DIRECTORY = "/AppNameHere"
    private val GALLERY = 1
    private var CAMERA = 2
    var file: File? = null
    /**
     * Tells onActivityResult which ImagePicker launch a result belongs to: 1 for the main picture,
     * 2 for the brand logo, and 0 after the multi-image picker starts. The ImagePicker request
     * code is never checked, so this field must be set before each start() call.
     */
    var reqCode = 0
    /**
     * Stays null until a new main picture is picked. While it is null, the upload leaves the
     * mainPic part out.
     */
    var mainPic: File? = null
    /**
     * Stays null until a new logo is picked. While it is null, the upload leaves the logo part
     * out.
     */
    var brandLOGO: File? = null
    /**
     * Holds the product's existing extra images. productDetail clears and refills this list and
     * then notifies the adapter that was built over it.
     */
    val arrayImages = ArrayList<DataProductDetails.Product.Image>()
    /**
     * Request code for FilePickerActivity. onActivityResult compares it against requestCode, not
     * against reqCode.
     */
    val FILE_REQUEST_CODE = 1001
    /**
     * Extra image files to upload under images[]. onCreate sets it to an empty list, and each
     * multi-image pick appends to it.
     */
    var mFiles: ArrayList<File>? = null
    var anInt = 0
    /**
     * Created in onCreate before productDetail runs, because the fetch callback calls
     * notifyDataSetChanged on it.
     */
    lateinit var adapter: Adapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product_activiity)

        // The add-product layout is reused, so the title and button text are replaced with edit
        // wording.
        findViewById<TextView>(R.id.tv_title)?.text=getString(R.string.updt_product)
        findViewById<Button>(R.id.btnNext)?.text=getString(R.string.edit)
        mFiles = ArrayList()
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        // The adapter is attached before the fetch starts, so the fetch callback always finds it
        // initialized.
        adapter = Adapter(arrayImages, this)
        recyclerView.adapter = adapter

        AppsContants.sharedpreferences = getSharedPreferences(
            "MyPrefs",
            Context.MODE_PRIVATE
        )
        // A missing key returns the empty-string default rather than null. The null checks below
        // therefore pass, and the fetch still runs with an empty id.
        val product_no: String? = AppsContants.sharedpreferences.getString("PRODUCT_ID", "")

        Log.e("dnjfkd", "onCreate: $product_no")
        val token_id =
            AppsContants.sharedpreferences.getString("TokenId", "")

        // getString is nullable in Kotlin, so these checks only narrow the types before the call.
        if (product_no != null) {

            if (token_id != null) {
                productDetail(product_no, token_id)
            }
        }




        findViewById<TextView>(R.id.textViewUploadMainPic)?.setOnClickListener {
            // Assent requests all three permissions together and passes the grant results to the
            // callback.
            askForPermissions(

                Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA


            ) { result ->

                if(result[Permission.READ_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                    && result[Permission.WRITE_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED){
                    // The system settings page opens only when both storage permissions are
                    // permanently denied. Any other result, including an ordinary denial, still
                    // opens the picker.
                    this@EditProduct.showSystemAppDetailsPage()
                }else{
                    // Must be set before start(), because onActivityResult routes the picked image
                    // by reqCode.
                    reqCode = 1
                    // The picked image is cropped, compressed and capped at 1080 by 1080 pixels
                    // before it is returned.
                    ImagePicker.with(this@EditProduct)
                        .crop()
                        .compress(600)
                        .maxResultSize(
                            1080,
                            1080
                        )
                        .start()
                }
            }
        }

        findViewById<TextView>(R.id.textViewBrandLogo)?.setOnClickListener {
            askForPermissions(

                Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA


            ) { result ->
                if(result[Permission.READ_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                    && result[Permission.WRITE_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED){
                    this@EditProduct.showSystemAppDetailsPage()
                }else{
                    // A value of 2 makes onActivityResult store the result as brandLOGO and show
                    // it in ic_brand_logo.
                    reqCode = 2

                    ImagePicker.with(this@EditProduct)
                        .crop()
                        .compress(600)
                        .maxResultSize(
                            1080,
                            1080
                        )
                        .start()
                }
            }
        }

        findViewById<TextView>(R.id.tvupload_moreImages).setOnClickListener {

            askForPermissions(
                Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA


            ) { result ->
                if(result[Permission.READ_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                    && result[Permission.WRITE_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED){
                    this@EditProduct.showSystemAppDetailsPage()
                }else{

                    // Lets the user pick up to five images, with camera capture on, videos hidden
                    // and zero-size files skipped.
                    val intent =
                        Intent(this@EditProduct, FilePickerActivity::class.java)
                    intent.putExtra(
                        FilePickerActivity.CONFIGS,
                        Configurations.Builder()
                            .setCheckPermission(true)
                            .setShowImages(true)
                            .setShowVideos(false)
                            .enableImageCapture(true)
                            .setMaxSelection(5)
                            .setSkipZeroSizeFiles(true)
                            .build()
                    )
                    startActivityForResult(intent, FILE_REQUEST_CODE)

                    // Reset after launching so the file picker's result is not stored as the main
                    // picture or logo. That result is matched by FILE_REQUEST_CODE instead.
                    reqCode = 0
                }
            }
        }

        // The update is sent only when every field passes. Each failing check already marks its
        // own field and shows a toast.
        findViewById<Button?>(R.id.btnNext)?.setOnClickListener {
            if (inputFieldValidationCheck()) {
                editProductToApi()
            } else {
                inputFieldValidationCheck()
            }
        }

        findViewById<ImageView?>(R.id.imgBack)?.setOnClickListener {
            finish()
        }
    }


    private fun hasManageExternalStoragePermission(): Boolean {
        return if (Environment.isExternalStorageManager()) {
            true
        } else {
            if (Environment.isExternalStorageLegacy()) {
                return true
            } else {
                try {
                    val intent = Intent()
                    intent.action =
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                    intent.data =
                        Uri.parse("package:com.syveto")
                    startActivityForResult(intent, 232)
                } catch (ex: Exception) {
                }
                return false
            }
        }
    }

    /**
     * Checks the fields in form order and stops at the first empty one. It puts an error on that
     * field and shows the same text as a toast. It returns true only when all nine fields have
     * text. Only emptiness is checked, not number or list format.
     */
    fun inputFieldValidationCheck(): Boolean {
        if (ArabicTitle.text.isNullOrEmpty()) {
            ArabicTitle.error = getString(R.string.ar_title)
            showMsg(getString(R.string.ar_title))
            return false
        } else if (EnglishTitle.text.isNullOrEmpty()) {
            EnglishTitle.error = getString(R.string.eng_title)
            showMsg(getString(R.string.eng_title))
            return false
        } else if (ArabicDetails.text.isNullOrEmpty()) {
            ArabicDetails.error = getString(R.string.ar_details)
            showMsg(getString(R.string.ar_details))
            return false
        } else if (EnglishDetails.text.isNullOrEmpty()) {
            EnglishDetails.error = getString(R.string.eng_details)
            showMsg(getString(R.string.eng_details))
            return false
        } else if (NewPrice.text.isNullOrEmpty()) {
            NewPrice.error = getString(R.string.new_orice)
            showMsg(getString(R.string.new_orice))
            return false
        } else if (oldPrice.text.isNullOrEmpty()) {
            oldPrice.error = getString(R.string.old_price2)
            showMsg(getString(R.string.old_price2))
            return false
        } else if (Size.text.isNullOrEmpty()) {
            Size.error = getString(R.string.enter_size)
            showMsg(getString(R.string.enter_size))
            return false
        } else if (Color.text.isNullOrEmpty()) {
            Color.error = getString(R.string.enter_color)
            showMsg(getString(R.string.enter_color))
            return false
        } else if (Quantity.text.isNullOrEmpty()) {
            Quantity.error = getString(R.string.enter_qty)
            showMsg(getString(R.string.enter_qty))
            return false
        }

        return true
    }

    /**
     * Shows msg as a short toast and returns it unchanged.
     */
    fun showMsg(msg: String): String {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        return msg
    }


    /**
     * Results are routed two ways: ImagePicker results by the reqCode field, and the multi-image
     * picker by requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // A cancelled pick returns early, so mainPic, brandLOGO and mFiles stay as they were.
        if (resultCode == RESULT_CANCELED) {
            return
        }
        if (reqCode == 1) {

            if (resultCode == RESULT_OK) {

                // The content URI is turned into a real file path so it can be sent as a multipart
                // file. The preview is set straight from the URI.
                mainPic = File(FileUriUtils.getRealPath(this, intent?.data!!))

                img_main_pic.setImageURI(intent?.data)

            }
        }
        if (reqCode == 2) {
            if (resultCode == RESULT_OK) {
                // Same as the main picture: the file goes to brandLOGO and the preview to
                // ic_brand_logo.
                brandLOGO = File(FileUriUtils.getRealPath(this, intent?.data!!))

                ic_brand_logo.setImageURI(intent?.data)
            }
        }


        // Each picked path is appended to mFiles, so picks add up. For example, picking two images
        // and then three more leaves five files in mFiles, and all five are uploaded.
        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            intent?.let {
                // MEDIA_FILES holds the MediaFile list that the picker returns. The !! throws if
                // that extra is absent.
                val mediaFiles: ArrayList<MediaFile> =
                    it.getParcelableArrayListExtra(FilePickerActivity.MEDIA_FILES)!!

                for (i in 0 until mediaFiles.size) {
                    Log.e("cscj", mediaFiles[i].path.toString())
                    val path: String? = mediaFiles[i].path
                    mFiles?.add(File(path))
                }

                // all picked paths joined by commas
                var str = ""
                for (s in mFiles!!) {
                    str += s.toString() + ","
                }
                // Drops the trailing comma. For paths a and b the loop builds "a,b," and this step
                // leaves "a,b". If there are no files, the string stays empty and file is not set.
                if (str.length > 0) {
                    str = str.substring(0, str.length - 1)
                    file = File(str)
                }
            }
        }

    }

    /**
     * Sends the whole form as one multipart upload to the product path for the stored PRODUCT_ID,
     * then reports the outcome in a toast.
     */
    fun editProductToApi() {

        // The dialog is dismissed in both onResponse and onError.
        val mProgressDialog: ProgressDialog
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setTitle("Loading")
        mProgressDialog.setMessage("Please wait")
        mProgressDialog.show()

        // The id and token are read again at send time rather than kept from onCreate.
        AppsContants.sharedpreferences = getSharedPreferences(
            "MyPrefs",
            Context.MODE_PRIVATE
        )
        val token_id =
            AppsContants.sharedpreferences.getString("TokenId", "")
        val product_no =
            AppsContants.sharedpreferences.getString("PRODUCT_ID", "")
        Log.e("flag--", "editProductToApi(EditProduct.kt:390)-->>" + product_no)

        // Connect, read and write each get up to five minutes, which gives image uploads time to
        // finish.
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .connectTimeout(300, TimeUnit.SECONDS)
            .build()


        // The token is sent as the raw Authorization value, with no scheme prefix added. Every
        // file in mFiles goes under the same images[] key. The size, qty and color fields get a
        // space after each comma, so "S,M" is sent as "S, M".
        AndroidNetworking.upload(
            "https://api.shop.example/merchant/prod/" + product_no
        )
            .setOkHttpClient(okHttpClient)
            .addHeaders("Authorization", token_id)
            .addMultipartFileList("images[]", mFiles)
            // a picture not picked again is left out, so the product keeps its current one
            .apply { mainPic?.let { addMultipartFile("mainPic", it) } }
            .apply { brandLOGO?.let { addMultipartFile("logo", it) } }

            .addMultipartParameter("title", ArabicTitle?.text.toString())
            .addMultipartParameter(
                "title_en",
                EnglishTitle?.text.toString()
            )
            .addMultipartParameter(
                "details",
                ArabicDetails?.text.toString()
            )
            .addMultipartParameter(
                "details_en",
                EnglishDetails?.text.toString()
            )
            .addMultipartParameter("price", NewPrice.text.toString())
            .addMultipartParameter("oldprice", oldPrice.text.toString())
            .addMultipartParameter("size", Size.text.toString().replace(",",", "))
            .addMultipartParameter("qty", Quantity.text.toString().replace(",",", "))
            .addMultipartParameter("color", Color.text.toString().replace(",",", "))

            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // Dismissed before the reply is checked, so the dialog closes whether or not
                    // the update succeeded.
                    mProgressDialog.dismiss()
                    // a refusal comes as a normal reply whose isSuccess is false
                    if (response?.optBoolean("isSuccess") != true) {
                        Toast.makeText(this@EditProduct, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // finish() runs only on success, so a refused update keeps the form filled for
                    // another try.
                    Toast.makeText(
                        this@EditProduct,
                        getString(R.string.pdt_prod_done),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }

                // The error body is only logged. Which toast appears depends on whether
                // ArabicTitle has text, not on the error itself.
                override fun onError(anError: ANError?) {
                    Log.e("fldjf", "onResponse: " + anError?.errorBody)
                    if (ArabicTitle?.text.toString().length > 0) {
                        Toast.makeText(
                            this@EditProduct,
                            "failed Image size is too large",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(this@EditProduct, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                    }
                    mProgressDialog.dismiss()
                }
            })
    }

    /**
     * Builds the same update as editProductToApi through the Upload helper: the URL, the nine text
     * fields (without comma spacing), the Authorization header, the optional pictures, and mFiles
     * as images[]. The Executor callback only logs the status and the response.
     */
    @Throws(IOException::class)
    fun dos() {
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val token_id = AppsContants.sharedpreferences.getString("TokenId", "")
        val product_no =
            AppsContants.sharedpreferences.getString("PRODUCT_ID", "")




        Upload.url("https://api.shop.example/merchant/prod/" +product_no)


        Upload.bodyParameter(
            mutableMapOf(
                "title" to ArabicTitle.text.toString(),
                "title_en" to EnglishTitle.text.toString(),
                "details" to ArabicDetails.text.toString(),
                "details_en" to EnglishDetails.text.toString(),
                "price" to NewPrice.text.toString(),
                "oldprice" to oldPrice.text.toString(),
                "size" to Size.text.toString(),
                "qty" to Quantity.text.toString(),
                "color" to Color.text.toString()
            )


        )
        // token_id!! throws if the preference read returned null, and nothing is sent in that
        // case.
        Upload.headerParameter(mutableMapOf("Authorization" to token_id!!))


        // add files in multipart
        mainPic?.let { Upload.addFilePart("mainPic", it) }
        brandLOGO?.let { Upload.addFilePart("logo", it) }

        // mFiles!! throws if this runs before onCreate has created the list.
        Upload.addFileList(mFiles!!, "images[]")

        Upload.Executor { status, response ->
            Log.e("flag--", "dos(EditProduct.kt:472)-->>$status")
            Log.e("flag--", "dos(EditProduct.kt:472)-->>$response")
        }

    }

    private fun doFileUpload_camera() {

        AppsContants.sharedpreferences = getSharedPreferences(
            "MyPrefs",
            Context.MODE_PRIVATE
        )
        val token_id =
            AppsContants.sharedpreferences.getString("TokenId", "")

        val product_no =
            AppsContants.sharedpreferences.getString("PRODUCT_ID", "")

        try {
            val HttpClient: HttpClient = DefaultHttpClient()
            val postRequest = HttpPost(
                "https://api.shop.example/merchant/prod/" +product_no
            )
            postRequest.addHeader("Authorization", token_id)
            postRequest.addHeader("Host", "api.shop.example")

            val multipartEntityBuilder = MultipartEntityBuilder.create()
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)


            multipartEntityBuilder.addTextBody(
                "title",
                ArabicTitle.text.toString(),
                ContentType.TEXT_PLAIN
            )
            multipartEntityBuilder.addTextBody(
                "title_en",
                EnglishTitle.text.toString(),
                ContentType.TEXT_PLAIN
            )
            multipartEntityBuilder.addTextBody(
                "details",
                ArabicDetails.text.toString(),
                ContentType.TEXT_PLAIN
            )
            multipartEntityBuilder.addTextBody(
                "details_en",
                EnglishDetails.text.toString(),
                ContentType.TEXT_PLAIN
            )
            multipartEntityBuilder.addTextBody(
                "price",
                NewPrice.text.toString(),
                ContentType.TEXT_PLAIN
            )
            multipartEntityBuilder.addTextBody(
                "oldprice",
                oldPrice.text.toString(),
                ContentType.TEXT_PLAIN
            )
            multipartEntityBuilder.addTextBody(
                "size",
                Size.text.toString(),
                ContentType.TEXT_PLAIN
            )
            multipartEntityBuilder.addTextBody(
                "qty",
                Quantity.text.toString(),
                ContentType.TEXT_PLAIN
            )

            multipartEntityBuilder.addTextBody(
                "color",
                Color.text.toString(),
                ContentType.TEXT_PLAIN
            )

            mainPic?.let { FileBody(it) }?.let { multipartEntityBuilder.addPart("mainPic", it) }
            brandLOGO?.let { FileBody(it) }?.let { multipartEntityBuilder.addPart("logo", it)}

            var size = mFiles!!.size
            for (index in 0 until size)
                multipartEntityBuilder.addPart("images[]", FileBody(mFiles!![index]))


            postRequest.entity = multipartEntityBuilder.build()
            val response = HttpClient.execute(postRequest)
            val resEntity = response.entity

            val response_str = EntityUtils.toString(resEntity)

            println(
                "response_str****** $response_str postdata"
            )

            if (resEntity != null) {
                finish()
                Log.e("asdgsdgsggsdsg", response_str)
                runOnUiThread {
                }
            } else {
                Log.e("asdgsdgsggsdsg", response_str)
            }
        } catch (e: Exception) {
            Log.e("Debug", "error:1" + e.cause + e.toString())
        }
    }


    /**
     * Fetches the product with Fuel and decodes it through DataProductDetails.Deserializer. When
     * the request did not fail and the body has no errors.message, it fills every form field, both
     * pictures and the image list. It runs from onCreate and again after each image delete, so it
     * overwrites whatever the user has typed.
     */
    fun productDetail(product_no: String, token_id: String) {
        val mProgressDialog: ProgressDialog
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setTitle(getString(R.string.loading))
        mProgressDialog.setMessage(getString(R.string.pls_wait))
        mProgressDialog.show()

        Log.e("flag--", "productDetail(EditProduct.kt:564)-->>" + product_no)

        Fuel.get("https://api.shop.example/merchant/prod/" + product_no).header(Headers.AUTHORIZATION, token_id)
            .responseObject(DataProductDetails.Deserializer()) { _, _, result ->
                mProgressDialog.dismiss()
                // Fuel's Result splits into a value and an error, and only one of the two is set.
                val (data, error) = result
                // A reply that decodes but has errors.message set counts as a failure, and that
                // message is shown in the toast.
                if (error == null && data?.errors?.message == null) {
                    findViewById<TextInputEditText>(R.id.ArabicTitle).setText(data?.product?.Title)
                    findViewById<TextInputEditText>(R.id.EnglishTitle).setText(
                        data?.product?.Title_en
                    )
                    findViewById<TextInputEditText>(R.id.ArabicDetails).setText(
                        data?.product?.Details
                    )
                    findViewById<TextInputEditText>(R.id.EnglishDetails).setText(
                        data?.product?.Details_en
                    )
                    findViewById<TextInputEditText>(R.id.NewPrice).setText(data?.product?.Price)
                    findViewById<TextInputEditText>(R.id.oldPrice).setText(data?.product?.Price2)
                    findViewById<TextInputEditText>(R.id.Size).setText(data?.product?.size)
                    // QTY is numeric in the model, so it is converted to text for the field.
                    findViewById<TextInputEditText>(R.id.Quantity).setText(data?.product?.QTY.toString())
                    findViewById<TextInputEditText>(R.id.Color).setText(data?.product?.color)

                    // MainPicture is loaded as a complete address. BrandLogo is a bare name that
                    // is joined to the site's image folder path.
                    Picasso.get().load(data?.product?.MainPicture)
                        .placeholder(R.drawable.ipad)
                        .into(img_main_pic)
                    Picasso.get().load("https://www.shop.example/administrator/ControlPanel/imagespage/" + data?.product?.BrandLogo)
                        .placeholder(R.drawable.ipad)
                        .into(ic_brand_logo)
                    // Clearing before adding keeps a refresh after a delete from listing images
                    // twice.
                    arrayImages.clear()
                    data?.product?.images?.let { arrayImages.addAll(it) }
                    Log.e("flag--", "productDetail(EditProduct.kt:453)-->>" + arrayImages)
                    // Tells the adapter that arrayImages has been refilled so the rows are
                    // redrawn.
                    adapter.notifyDataSetChanged()

                } else {
                    Toast.makeText(
                        this@EditProduct,
                        (data?.errors?.message ?: "Something Went Wrong").toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    /**
     * Gson fills these classes by reflection, so a field missing from the JSON comes out null even
     * though its type is non-null. That is why productDetail reaches every field through safe
     * calls.
     */
    data class DataProductDetails(val errors: Errors, val isSuccess: Boolean, val product: Product) {
        /**
         * message is typed Any, and the error toast calls toString on whatever value it holds.
         */
        data class Errors(val errorno: Int, val message: Any)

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
             * In the adapter, URL is loaded first and Image is the bare name used if URL fails.
             * delete is the link called to remove the image.
             */
            data class Image(val Image: String, val No: Int, val URL: String, val delete: String)
        }

        /**
         * Lets Fuel's responseObject turn the response body into DataProductDetails with Gson.
         */
        class Deserializer : ResponseDeserializable<DataProductDetails> {
            override fun deserialize(content: String) = Gson().fromJson(content, DataProductDetails::class.java)
        }
    }


    /**
     * Shows the product's extra images as horizontal rows, each with a delete button. A delete
     * refreshes the list only when context is an EditProduct.
     */
    class Adapter(
        items: ArrayList<DataProductDetails.Product.Image>,
        val context: Context,
    ) : GenricAdapter<DataProductDetails.Product.Image>(items) {

        /**
         * Every row uses this one layout, and its resource id is returned as the view type.
         */
        override fun getItemViewType(position: Int): Int {
            return R.layout.horizontalproductitemsedit
        }

        /**
         * Binds one image row: loads the picture with a fallback and wires the delete button to
         * the item's delete link.
         */
        override fun configure(
            item: DataProductDetails.Product.Image,
            holder: ViewHolder,
            position: Int
        ) {

            holder.itemView.apply {
                // falls back to the image name on the site when the URL fails to load
                Picasso.get().load(item.URL).into(holder.itemView.findViewById<ImageView>(R.id.imageViewProductImage), object : Callback {
                    override fun onSuccess() {}
                    override fun onError(exception: Exception) {
                        exception.printStackTrace()
                        Log.e("kfhjbiudg", "configure(EditProduct.kt:663)-->>" + Unit)
                        Picasso.get().load("https://www.shop.example/administrator/ControlPanel/imagespage/" + item.Image)
                            .placeholder(R.drawable.ipad)
                            .into(holder.itemView.findViewById<ImageView>(R.id.imageViewProductImage))
                    }
                })
                // The delete request uses the item's own delete link, not a path built from the
                // product number.
                holder.itemView.findViewById<ImageView?>(R.id.imageViewDelete)?.setOnClickListener {
                    deleteProductImage(item.delete)
                    Log.e("dnfmd", item.delete)
                }

            }


        }

        /**
         * Sends a GET to the delete link from the server with the stored token. If the reply's
         * isSuccess reads "true", it refetches the product through the hosting EditProduct so the
         * list drops the image.
         */
        fun deleteProductImage(link: String) {
            val mProgressDialog = ProgressDialog(context)
            mProgressDialog.setTitle("Deleting")
            mProgressDialog.setMessage(context.getString(R.string.pls_wait))
            mProgressDialog.show()
            AppsContants.sharedpreferences = context.getSharedPreferences(
                "MyPrefs",
                Context.MODE_PRIVATE
            )
            // The product id is read here so the list can be refetched after a successful delete.
            val product_no: String? = AppsContants.sharedpreferences.getString("PRODUCT_ID", "")
            val token_id =
                AppsContants.sharedpreferences.getString("TokenId", "")
            val http = Fuel.get(link)
            // token_id!! throws before any request is made if the token read returned null.
            http.header(Headers.AUTHORIZATION, token_id!!)
                .responseString { request, response, result ->
                    mProgressDialog.dismiss()
                    when (result) {
                        is com.github.kittinunf.result.Result.Failure -> {
                            Toast.makeText(context, "Somthing Went Wrong", Toast.LENGTH_SHORT).show()
                        }
                        is com.github.kittinunf.result.Result.Success -> {

                            // JSONObject throws if the body is not JSON, and getString throws if
                            // isSuccess is missing. getString also turns a boolean true into the
                            // string "true", so either form passes the check below.
                            val dt = JSONObject(result.get())
                            val isSuccess = dt.getString("isSuccess")

                            if (isSuccess == "true") {
                                // Only an EditProduct context can refetch. With any other context,
                                // a successful delete shows no toast and leaves the list
                                // unchanged.
                                if (context is EditProduct) {
                                    if (product_no != null) {
                                        context.productDetail(product_no, token_id)
                                        Toast.makeText(context, context.getString(R.string.deleted_done), Toast.LENGTH_SHORT)
                                            .show()
                                    }

                                }
                            } else {
                                Toast.makeText(context, "Somthing Went Wrong", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
        }
    }

}
