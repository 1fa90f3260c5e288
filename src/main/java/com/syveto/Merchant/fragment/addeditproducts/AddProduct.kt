/*
 * Lets a merchant enter a product's Arabic and English title and details, new and old price, size,
 * colour and quantity, pick a main picture, a brand logo and up to five extra images, and send
 * everything in one multipart upload. Each picker click first asks for storage and camera
 * permissions, then starts either the cropping image picker or a multi-file picker. Results come
 * back through onActivityResult, which fills mainPic, brandLOGO and mFiles. The reqCode field is
 * set just before a picker opens, and onActivityResult uses it to tell the main picture from the
 * logo. The Next button runs the validation checks and only uploads when every check passes; the
 * server's reply decides whether the screen closes.
 */
package com.syveto.Merchant.fragment.addeditproducts

import android.app.Activity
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

import com.afollestad.assent.GrantResult
import com.afollestad.assent.Permission
import com.afollestad.assent.askForPermissions
import com.afollestad.assent.showSystemAppDetailsPage
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.R
import com.syveto.others.AppsContants
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.util.FileUriUtils
import com.google.android.material.textfield.TextInputEditText
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.json.JSONObject

/**
 * Screen activity whose fields act as shared state: picker results write them, and validation and
 * the upload read them.
 */
class AddProduct : AppCompatActivity() {


    private val GALLERY = 1
    private var CAMERA = 2
    private val IMAGE_DIRECTORY = "/AppNameHere"
    /**
     * Passed to startActivityForResult for the multi-file picker and matched again in
     * onActivityResult to find that picker's result.
     */
    internal val FILE_REQUEST_CODE = 1001
    /**
     * Extra product images from the multi-file picker, sent as the images[] list part.
     */
    var mFiles: ArrayList<File>? = null
    /**
     * Set to a File built from all extra-image paths joined by commas.
     */
    var file:File?=null

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or every lookup finds
        // nothing.
        setContentView(R.layout.activity_add_product_activiity)


        // Starts empty, so validation blocks the upload until at least one extra image has been
        // picked.
        mFiles = ArrayList<File>()

        val text_upload_main_pic = findViewById<TextView>(R.id.textViewUploadMainPic)
        if (text_upload_main_pic != null) {
            text_upload_main_pic.setOnClickListener {
                // The settings page opens only when read and write storage are both permanently
                // denied; the camera result is not checked. For example, read permanently denied
                // but write granted still opens the picker.
                askForPermissions(
                        Permission.READ_EXTERNAL_STORAGE,
                        Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA
                ) { res ->
                        if (res[Permission.READ_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                                && res[Permission.WRITE_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                        ) {
                                showSystemAppDetailsPage()
                        } else {
                                // Set before the picker starts so that onActivityResult stores the
                                // returned image as the main picture.
                                reqCode=1
                                ImagePicker.with(this)
                                        .crop()	  //Crop image(Optional)
                                    .compress(600)			//Final image size will be less than 600 KB(Optional)
                                        .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080(Optional)
                                        .start()
                        }
                }


            }
        }

        val text_brand_logo = findViewById<TextView>(R.id.textViewBrandLogo)
        if (text_brand_logo != null) {
            text_brand_logo.setOnClickListener {
                askForPermissions(
                        Permission.READ_EXTERNAL_STORAGE,
                        Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA
                ) { res ->
                        if (res[Permission.READ_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                                && res[Permission.WRITE_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                        ) {
                                showSystemAppDetailsPage()
                        } else {
                                // Value 2 makes onActivityResult store the returned image as the
                                // brand logo and show it in the logo view.
                                reqCode=2
                                ImagePicker.with(this)
                                        .crop()	  //Crop image(Optional)
                                    .compress(600)			//Final image size will be less than 600 KB(Optional)
                                    .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080(Optional)
                                    .start()
                        }
                }
            }
        }



        var many_pic = findViewById<TextView>(R.id.tvupload_moreImages)
        many_pic.setOnClickListener {
            askForPermissions(
                    Permission.READ_EXTERNAL_STORAGE,
                    Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA
            ) { res ->
                if (res[Permission.READ_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                        && res[Permission.WRITE_EXTERNAL_STORAGE] == GrantResult.PERMANENTLY_DENIED
                ) {
                    showSystemAppDetailsPage()
                } else {
                    // Configured to show images only, allow camera capture, skip zero-size files
                    // and accept at most five selections.
                    val intent = Intent(this, FilePickerActivity::class.java)
                    intent.putExtra(
                            FilePickerActivity.CONFIGS, Configurations.Builder()
                        .setCheckPermission(true)
                        .setShowImages(true)
                        .setShowVideos(false)
                            .enableImageCapture(true)
                            .setMaxSelection(5)
                            .setSkipZeroSizeFiles(true)
                            .build()
                    )
                    startActivityForResult(intent, FILE_REQUEST_CODE)
                    // Reset to 0 so that neither the main-picture branch nor the logo branch in
                    // onActivityResult acts on this picker's result; only the FILE_REQUEST_CODE
                    // branch does.
                    reqCode=0
                }
            }
        }


        val btnNext = findViewById<Button>(R.id.btnNext)
        if (btnNext != null) {
            btnNext.setOnClickListener {
                // The upload runs only after every field and file check passes.
                if (inputFieldValidationCheck()== true) {
                    addProductToApi()
                } else {
                    inputFieldValidationCheck()
                }
            }
        }


    }

    /**
     * Returns true when the app already manages all files or still uses legacy storage. Otherwise
     * it opens the all-files-access settings screen with request code 232 and returns false,
     * including when launching that screen throws.
     */
    private fun hasManageExternalStoragePermission(): Boolean {
        val isPermissionNeeded: Boolean
        if (!Environment.isExternalStorageManager()) {
            if (Environment.isExternalStorageLegacy()) {
                return true
            }
            isPermissionNeeded = try {
                val intent = Intent()
                intent.action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                intent.data = Uri.parse("package:com.syveto")
                startActivityForResult(intent, 232)
                false
            } catch (e: Exception) {
                false
            }
            return isPermissionNeeded
        }

        return true
    }

    /**
     * Checks nine text fields in a fixed order, then the three picked-file groups. It returns at
     * the first failure, so only one error is set and one toast is shown per click, even if
     * several fields are empty.
     */
    fun inputFieldValidationCheck():Boolean{

        if (findViewById<TextInputEditText>(R.id.ArabicTitle).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.ArabicTitle).error = getString(R.string.ar_title)
            showMsg(getString(R.string.ar_title))
            return false
        }

        else  if (findViewById<TextInputEditText>(R.id.EnglishTitle).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.EnglishTitle).error = getString(R.string.eng_title)
            showMsg(getString(R.string.eng_title))
            return false
        }
        else  if (findViewById<TextInputEditText>(R.id.ArabicDetails).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.ArabicDetails).error = getString(R.string.ar_details)
            showMsg(getString(R.string.ar_details))
            return false
        }
        else  if (findViewById<TextInputEditText>(R.id.EnglishDetails).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.EnglishDetails).error = getString(R.string.eng_details)
            showMsg(getString(R.string.eng_details))
            return false
        }
        else  if (findViewById<TextInputEditText>(R.id.NewPrice).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.NewPrice).error = getString(R.string.new_orice)
            showMsg(getString(R.string.new_orice))
            return false
        }
        else  if (findViewById<TextInputEditText>(R.id.oldPrice).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.oldPrice).error = getString(R.string.old_price2)
            showMsg(getString(R.string.old_price2))
            return false
        }
        else  if (findViewById<TextInputEditText>(R.id.Size).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.Size).error = getString(R.string.enter_size)
            showMsg(getString(R.string.enter_size))
            return false
        }
        else  if (findViewById<TextInputEditText>(R.id.Color).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.Color).error = getString(R.string.enter_color)
            showMsg(getString(R.string.enter_color))
            return false
        }
        else  if (findViewById<TextInputEditText>(R.id.Quantity).text.isNullOrEmpty()){
            findViewById<TextInputEditText>(R.id.Quantity).error = getString(R.string.enter_qty)
            showMsg(getString(R.string.enter_qty))
            return false
        }
        else  if (mainPic==null){
            Toast.makeText(this,getString(R.string.upload_main_pic),Toast.LENGTH_SHORT).show()
            return false
        }
        else  if (brandLOGO==null){
            Toast.makeText(this,getString(R.string.upload_brand_logo2),Toast.LENGTH_SHORT).show()
            return false
        }
        else  if (mFiles?.size==0){
            Toast.makeText(this,getString(R.string.upload_pic_of_pro),Toast.LENGTH_SHORT).show()
            return false
        }
        else{
            return true
        }

    }

    /**
     * Shows msg as a short toast and returns the same string unchanged.
     */
    fun showMsg(msg:String):String{
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
        return msg
    }

    var anInt:Int = 0
    var mainPic:File? = null
    var reqCode:Int = 0
    var brandLOGO:File? = null
    /**
     * Branches on reqCode for the two single-image pickers and on requestCode for the multi-file
     * picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns early, so any earlier pick stays in place.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }

        if (reqCode==1&&resultCode == Activity.RESULT_OK) {
            var uri =data?.data!!
            // The File is built from the resolved file-system path for the upload, while the
            // preview is set straight from the Uri.
            val filePath: String? = FileUriUtils.getRealPath(this, uri)
              mainPic = File(filePath)
            findViewById<ImageView>(R.id.img_main_pic).setImageURI(uri)
        }
        if (reqCode==2 && resultCode == Activity.RESULT_OK) {
            var uri =data?.data!!
            val filePath: String? = FileUriUtils.getRealPath(this, uri)
            brandLOGO = File(filePath)
            findViewById<ImageView>(R.id.ic_brand_logo).setImageURI(uri)
        }




        // Runs only for the multi-file picker and only when it returned data.
        if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val files = data.getParcelableArrayListExtra<MediaFile>(FilePickerActivity.MEDIA_FILES)

            val list:List<MediaFile> = files!!

            for (i in list.indices) {

                Log.e("cscj", list[i].path.toString())

                var path: String? = list[i].path
                // Appends rather than replaces, so picking a second time adds to the images from
                // the first pick.
                mFiles?.add(File(path))

            }

            // Comma-separated list of all selected file paths
            var filePaths = ""
            // Each path is followed by a comma. For example, /a.jpg and /b.jpg give
            // "/a.jpg,/b.jpg,".
            for (file in mFiles!!) {
                filePaths += "$file,"
            }


            // Removes the trailing comma, giving "/a.jpg,/b.jpg", and skips this step when there
            // are no files.
            if (filePaths.length > 0) {
                filePaths = filePaths.substring(0, filePaths.length - 1)
                this.file = File(filePaths)
            }

        }
    }


    /**
     * Builds one multipart POST with the token header, the three file parts and the form fields,
     * then closes the screen only when the reply reports success.
     */
    fun addProductToApi() {



        // Read, write and connect timeouts are each 5 × 60 = 300 seconds, which gives large image
        // uploads time to finish.
        var okHttpClient = OkHttpClient.Builder()
                .readTimeout(5 * 60L, TimeUnit.SECONDS)
                .writeTimeout(5 * 60L, TimeUnit.SECONDS)
                .connectTimeout(5 * 60L, TimeUnit.SECONDS)
                .build()



        // Stores the preferences handle in the shared AppsContants holder before reading the token
        // from it.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)

        // The stored TokenId is sent unchanged as the Authorization header.
        val tokenID = AppsContants.sharedpreferences.getString("TokenId","")




        // Stays on screen until one of the two callbacks dismisses it.
        val progressDialog = ProgressDialog(this)
        progressDialog.setTitle(getString(R.string.loading))
        progressDialog.setMessage(getString(R.string.pls_wait))
        progressDialog.show()

        // mFiles goes up as the images[] list, and mainPic and brandLOGO as the single mainPic and
        // logo parts.
        AndroidNetworking.upload("https://api.shop.example/merchant/prod/")
                .setPriority(Priority.HIGH)
                .setOkHttpClient(okHttpClient) // passing a custom okHttpClient

                .addHeaders("Authorization",tokenID)


                //image...............................................................
                .addMultipartFileList("images[]",mFiles)
                .addMultipartFile("mainPic",mainPic)
                .addMultipartFile("logo",brandLOGO)


                //parameters...........................................................
                .addMultipartParameter("title",findViewById<TextInputEditText>(R.id.ArabicTitle)?.text.toString())
                .addMultipartParameter("title_en",findViewById<TextInputEditText>(R.id.EnglishTitle)?.text.toString())
                .addMultipartParameter("details",findViewById<TextInputEditText>(R.id.ArabicDetails)?.text.toString())
                .addMultipartParameter("details_en",findViewById<TextInputEditText>(R.id.EnglishDetails)?.text.toString())
                .addMultipartParameter("price",findViewById<TextInputEditText>(R.id.NewPrice).text.toString())
                .addMultipartParameter("oldprice",findViewById<TextInputEditText>(R.id.oldPrice).text.toString())
                .addMultipartParameter("size",findViewById<TextInputEditText>(R.id.Size).text.toString().replace(",", ", "))
                .addMultipartParameter("qty",findViewById<TextInputEditText>(R.id.Quantity).text.toString().replace(",", ", "))
                .addMultipartParameter("color",findViewById<TextInputEditText>(R.id.Color).text.toString().replace(",", ", "))
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    // A null reply, or one where isSuccess is false or missing, shows the generic
                    // toast and keeps the screen open; only isSuccess true shows the success toast
                    // and finishes the activity.
                    override fun onResponse(response: JSONObject?) {
                        // do anything with response
                        progressDialog.dismiss()
                        // a refusal comes as a normal reply whose isSuccess is false
                        if (response?.optBoolean("isSuccess") != true) {
                            Toast.makeText(this@AddProduct,"Something Went Wrong", Toast.LENGTH_SHORT).show()
                            return
                        }
                        Toast.makeText(this@AddProduct,getString(R.string.pro_added_done), Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    // Network and HTTP failures come here. The dialog is dismissed first so the
                    // user can try again.
                    override fun onError(error: ANError?) {
                        // handle error
                        progressDialog.dismiss()
                        // The message depends only on whether the Arabic title is non-empty. The
                        // Next button uploads only after that field passed validation, so this is
                        // usually true, and most failures show the image-size message.
                        if (findViewById<TextInputEditText>(R.id.ArabicTitle)?.text.toString().length>0){
                            Toast.makeText(this@AddProduct,"failed Image size is too large", Toast.LENGTH_SHORT).show()
                        }
                        else {
                            Toast.makeText(this@AddProduct,"Something Went Wrong", Toast.LENGTH_SHORT).show()
                        }
                        // Logs the server's error body, if any, for diagnosis.
                        Log.e("fldjf", "onResponse: "+error?.errorBody)
                    }
                })

    }

}
