/*
 * A merchant screen collects a product's text fields, a main picture, a brand logo and extra
 * images, then posts them all to the server as one multipart request. A tap on a picture sets
 * anInt to pick the slot (0 logo, 1 main picture) that the next gallery or camera result fills.
 * saveImage writes that bitmap as a JPEG on external storage and keeps the File in mainPic or
 * brandLOGO, while files chosen in FilePickerActivity pile up in mFiles. Next reads the stored
 * token and runs doFileUpload_camera on a worker thread. That upload closes the screen when the
 * server reports success, and otherwise turns Next back on.
 */
package com.syveto.Merchant

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.R
import com.syveto.others.AppsContants
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import org.apache.http.HttpResponse
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.HttpMultipartMode
import org.apache.http.entity.mime.MultipartEntityBuilder
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONObject

class AddProductActiviity : Activity() {

    /**
     * Request codes passed to startActivityForResult; they differ from each other and from
     * FILE_REQUEST_CODE (1001), so onActivityResult can tell the three sources apart.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    var imgBack:ImageView? = null
    var img_main_pic:ImageView? = null
    var ArabicTitle:TextView? = null
    var EnglishTitle:TextView? = null
    var ArabicDetails:TextView? = null
    var EnglishDetails:TextView? = null
    var NewPrice:TextView? = null
    var oldPrice:TextView? = null

    var Size:TextView? = null
    var Color:TextView? = null
    var tvupload_moreImages:TextView? = null
    var Quantity:TextView? = null
    var ic_brand_logo:ImageView? = null
    /**
     * Set in onActivityResult to a File whose path is every picked path joined by commas.
     */
    var file:File? = null
    var mainPic:File? = null
    var brandLOGO:File? = null
    /**
     * Picture slot for the next gallery or camera result: 0 is the brand logo, 1 the main picture.
     * Both onActivityResult and saveImage read it, so it must be set before showPictureDialog
     * opens.
     */
    var anInt=0
    private val REQUEST_CODE_CHOOSE = 23
    var btnNext:Button? = null
    /**
     * Extra images, created in onCreate and added to on each picker result. Nothing clears it, so
     * picking twice keeps both batches.
     */
    var mFiles: ArrayList<File>? = null
    private val mediaFiles: ArrayList<MediaFile> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product_activiity)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        mFiles=ArrayList()
        imgBack = findViewById(R.id.imgBack)
        ArabicTitle = findViewById(R.id.ArabicTitle)
        EnglishTitle = findViewById(R.id.EnglishTitle)
        ArabicDetails = findViewById(R.id.ArabicDetails)
        EnglishDetails = findViewById(R.id.EnglishDetails)
        NewPrice = findViewById(R.id.NewPrice)
        oldPrice = findViewById(R.id.oldPrice)
        Size = findViewById(R.id.Size)
        Color = findViewById(R.id.Color)
        Quantity = findViewById(R.id.Quantity)
        ic_brand_logo = findViewById(R.id.ic_brand_logo)
        tvupload_moreImages = findViewById(R.id.tvupload_moreImages)
        img_main_pic = findViewById(R.id.img_main_pic)


        imgBack?.setOnClickListener { finish() }

        btnNext = findViewById(R.id.btnNext)
        // The token is read once here and captured by the Next listener; when none is stored it is
        // the empty string, which is still sent.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE)
        val TokenId = AppsContants.sharedpreferences.getString("TokenId", "")
        Log.e("addProduct","token present: "+!TokenId.isNullOrEmpty())
        btnNext?.setOnClickListener {
            // HttpClient.execute blocks, and Android forbids network calls on the main thread, so
            // the upload runs on a plain worker thread. Next stays off until the upload fails, so
            // a second tap cannot add the product twice.
            btnNext?.isEnabled = false
            Thread {
                if (TokenId != null) {
                    doFileUpload_camera(mFiles!!,TokenId)
                }
            }.start()
        }

        // Each pick allows at most five images, skips zero-size files and may use the camera; the
        // result comes back under FILE_REQUEST_CODE.
        tvupload_moreImages?.setOnClickListener {
            val intent = Intent(this, FilePickerActivity::class.java)
            intent.putExtra(
                "CONFIGS", Configurations.Builder()
                    .setCheckPermission(true)
                    .setShowImages(true)
                    .setShowVideos(false)
                    .enableImageCapture(true)
                    .setMaxSelection(5)
                    .setSkipZeroSizeFiles(true)
                    .build()
            )
            startActivityForResult(intent, FILE_REQUEST_CODE)
        }


        ic_brand_logo?.setOnClickListener {
            // Logo slot; the chosen image goes to ic_brand_logo and brandLOGO.
            anInt=0
            showPictureDialog()
        }

        img_main_pic?.setOnClickListener {
            // Main-picture slot; the chosen image goes to img_main_pic and mainPic.
            anInt=1
            showPictureDialog()
        }



    }

    /**
     * Shows a spinner and uploads through AndroidNetworking with fixed sample text values instead
     * of the form fields, plus mainPic, brandLOGO and mFiles. A response dismisses the spinner and
     * closes the screen; an error only dismisses it and logs the body and detail.
     */
    fun addProduct(){
        val dialog = ProgressDialog(this)
        dialog.setMessage("Please wait...")
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.show()
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE)
        val TokenId = AppsContants.sharedpreferences.getString("TokenId", "")
        Log.e("addProduct","token present: "+!TokenId.isNullOrEmpty())

        Toast.makeText(this, "" + mFiles, Toast.LENGTH_SHORT).show()
        // Keeps a snapshot of the current extra images in collection; later picks do not change
        // it.
        collection = ArrayList(mFiles!!)

        AndroidNetworking.upload("https://api.marketplace.example/merchant/prod")
            .addHeaders("Authorization",TokenId)
            .addMultipartParameter("title", "ar title")
            .addMultipartParameter("title_en", "en title")
            .addMultipartParameter("details", "details")
            .addMultipartParameter("details_en", "en details")
            .addMultipartParameter("price", "10")
            .addMultipartParameter("oldprice", "5")
            .addMultipartParameter("size", "xl,l")
            .addMultipartParameter("color", "red,white,yellow")
            .addMultipartParameter("qty", "200")
            .addMultipartFile("mainPic", mainPic)
            .addMultipartFile("logo", brandLOGO)
            .addMultipartFileList("images[]",mFiles)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.e("onResponse", "" + response)
                    dialog.dismiss()
                    Toast.makeText(this@AddProductActiviity,"Added product",Toast.LENGTH_SHORT).show()
                    finish()
                }
                override fun onError(anError: ANError) {
                    dialog.dismiss()
                    Log.e("anError",("\n"+
                            "     ff"+anError.errorBody+"\n"+
                            "     "+anError.errorDetail+"\n"+
                            "     ").trimIndent())
                }
            })

    }

    /**
     * Item index 0 opens the gallery and 1 the camera; the slot was already fixed by anInt.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    /**
     * Routes each result by request code: gallery and camera fill the slot in anInt, and the file
     * picker adds to mFiles.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a cancelled picker or camera may return no intent at all
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return
        }
        if (requestCode == GALLERY) {
            val contentURI = data.data
            try {
                // Loads the full-size picked image; the preview is set even when saving the copy
                // failed.
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                val path = saveImage(bitmap)
                Toast.makeText(this, if (path.isEmpty()) "Failed!" else "Image Saved!", Toast.LENGTH_SHORT).show()
                if(anInt==0){
                    ic_brand_logo!!.setImageBitmap(bitmap)
                }else if (anInt==1){
                    img_main_pic!!.setImageBitmap(bitmap)
                }

            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show()
            }

        } else if (requestCode == CAMERA) {
            // A capture intent without an output target returns only a small thumbnail under
            // "data", so the saved camera file has thumbnail resolution.
            val thumbnail = data.extras!!.get("data") as Bitmap?
            if(anInt==0){
                ic_brand_logo!!.setImageBitmap(thumbnail)
            }else if (anInt==1){
                img_main_pic!!.setImageBitmap(thumbnail)
            }
            // The returned path is ignored; on failure saveImage has already cleared the slot's
            // File.
            saveImage(thumbnail)

        }
        // RESULT_OK is checked so that only a completed pick adds files.
        if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val files = data.getParcelableArrayListExtra<MediaFile>("MEDIA_FILES")!!

                if (files != null) {
                    for (i in 0 until files.size) {
                        Log.e("cscj",files[i].path.toString())
                         val path=  files[i].path
                        // Each picked path becomes a File appended after any earlier picks.
                        mFiles!!.add(File(path))
                    }
                    // Joins all paths with commas and drops the trailing one, e.g. /a.jpg and
                    // /b.jpg give "/a.jpg,/b.jpg,", then "/a.jpg,/b.jpg".
                    val list=StringBuilder("")
                    for (string in mFiles!!) {
                        list.append(string).append(",")
                    }
                    var s=list.toString()
                    if (s.isNotEmpty()) {
                        s = s.substring(0, s.length - 1)
                        file=File(s)
                    }
                }
        }


    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes it as <external
     * storage>/AppNameHere/<millis>.jpg into the slot chosen by anInt and asks the media scanner
     * to index it. Returns the absolute path, or "" on failure or when anInt is neither 0 nor 1.
     * The bitmap must not be null.
     */
    fun saveImage(myBitmap: Bitmap?): String {
        val bytes = ByteArrayOutputStream()
        myBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY
        )

        // If the folder cannot be made, createNewFile below throws IOException, which the catch
        // handles.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }
        try {
            if(anInt==1){

                // Named by the current time in milliseconds, e.g. 12345.jpg; two saves in the same
                // millisecond would get the same name.
                val f = File(
                    wallpaperDirectory, Calendar.getInstance()
                        .timeInMillis.toString() + ".jpg"
                )
                // The field is set before writing, which is why the catch clears it again when the
                // write fails.
                mainPic=f
                f.createNewFile()
                val fo = FileOutputStream(mainPic)
                fo.use { it.write(bytes.toByteArray()) }
                // Scanning runs asynchronously with no callback, so this method does not wait for
                // the image to appear in the gallery.
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(mainPic!!.path),
                    arrayOf("image/jpeg"), null
                )
                Log.e("cdnbchjd", mainPic!!.absolutePath )

                return mainPic!!.absolutePath
            }else if (anInt==0){

                val f = File(
                    wallpaperDirectory, Calendar.getInstance()
                        .timeInMillis.toString() + ".jpg"
                )
                // Same steps as the main-picture branch, with the result kept in brandLOGO.
                brandLOGO=f
                f.createNewFile()
                val fo = FileOutputStream(brandLOGO)
                fo.use { it.write(bytes.toByteArray()) }
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(brandLOGO!!.path),
                    arrayOf("image/jpeg"), null
                )
                Log.e("cdnbchjd", brandLOGO!!.absolutePath )

                return brandLOGO!!.absolutePath
            }

        } catch (e1: IOException) {
            e1.printStackTrace()
            // The failed file is not kept, so it is never uploaded.
            if (anInt == 1) mainPic = null else if (anInt == 0) brandLOGO = null
        }
        // Reached after an IOException or when anInt matches neither branch.
        return ""
    }
    companion object {
        private const val FILE_REQUEST_CODE = 1001
        private const val IMAGE_DIRECTORY = "/AppNameHere"
    }
    /**
     * Copy of mFiles made by addProduct.
     */
    var collection: Collection<File>? = null
    /**
     * Runs on the worker thread started by Next, and the url argument is sent as the Authorization
     * header. It builds one multipart POST from the form text, the logo, the main picture and a
     * copy of mDetials, blocks for the reply, and reports back on the UI thread.
     */
    fun doFileUpload_camera(mDetials: ArrayList<File>,url:String) {

        val mFiles: ArrayList<File> = ArrayList()



        val fruitsList = ArrayList<ContentBody>()
        val fruitsList1 = ArrayList<ContentBody>()
        val fruitsList2 = ArrayList<ContentBody>()
        // A new client is made for each call and its connection manager is shut down in finally.
        val httpclient: HttpClient = DefaultHttpClient()
        val httppost = HttpPost("https://api.marketplace.example/merchant/prod")
        httppost.addHeader("Authorization",url)
        httppost.addHeader("Host", "api.marketplace.example")
        // Copies the list by path into a local list, so later picks on the UI thread cannot change
        // it mid-build.
        for(j in mDetials.indices){
            mFiles.add(File(mDetials[j].toString()))
        }



        try {
            // for upload single image; a picture not picked on this screen is left out
            if (brandLOGO != null) fruitsList2.add(FileBody(brandLOGO)) //upload logo
            if (mainPic != null) fruitsList1.add(FileBody(mainPic)) //upload main image

            // Each extra image becomes its own part under the repeated name images[], in pick
            // order.
            for (k in mFiles.indices) {
                val contentBody = FileBody(mFiles[k])
                Log.e("bin1", "doFileUpload_camera: $contentBody")
                fruitsList.add(contentBody)//upload list images
            }


            /* ==== For Http Multipart ==== */
            val reqEntity: MultipartEntityBuilder = MultipartEntityBuilder.create()
            reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
            for (i in fruitsList.indices) {
                reqEntity.addPart("images[]", fruitsList[i])
            }

            // Field text is read on the worker thread; a missing view gives the literal "null"
            // through toString().
            reqEntity.addTextBody("title", ArabicTitle?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("title_en", EnglishTitle?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("details", ArabicDetails?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("details_en", EnglishDetails?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("price", NewPrice?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("oldprice", oldPrice?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("size", Size?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("qty", Quantity?.text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("color", Color?.text.toString(), ContentType.TEXT_PLAIN)

            // Each list holds one body when its picture was picked, else none.
            if (fruitsList1.isNotEmpty()) reqEntity.addPart("mainPic", fruitsList1[0])
            if (fruitsList2.isNotEmpty()) reqEntity.addPart("logo", fruitsList2[0])

            httppost.entity = reqEntity.build()

            // Blocks until the server answers; any failure on the way ends in the catch below,
            // which logs it and tells the user.
            val response: HttpResponse = httpclient.execute(httppost)
            val resEntity = response.entity
            val response_str = EntityUtils.toString(resEntity)
            val postdata = "response_str****** $response_str postdata"
            println(postdata)


            // The screen closes only when the server reports isSuccess; a refusal keeps it open.
            if (resEntity != null && JSONObject(response_str).optString("isSuccess") == "true") {
                finish()
                Log.e("asdgsdgsggsdsg", response_str)

               runOnUiThread {
                }

            } else {
                Log.e("asdgsdgsggsdsg", response_str)
                // Views and toasts must be touched on the UI thread, so both go through
                // runOnUiThread.
                runOnUiThread {
                    btnNext?.isEnabled = true
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (ex: Exception) {
            Log.e("Debug", "error:" + ex.cause + ex.toString())
            runOnUiThread {
                btnNext?.isEnabled = true
                Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show()
            }
        } finally {
            // Frees this call's connections whether the request succeeded or threw.
            httpclient.connectionManager.shutdown()
        }
    }

}
