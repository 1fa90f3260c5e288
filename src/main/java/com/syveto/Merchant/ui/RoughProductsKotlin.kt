/*
 * Edits one existing product on the server. On creation it reads the product id and auth token
 * from shared preferences, fetches the product and fills the form and two image views from the
 * JSON. Tapping the main picture or the logo sets anInt and opens a gallery-or-camera chooser;
 * onActivityResult shows the returned bitmap and saveImage writes a JPEG copy, keeping the File in
 * mainPic or brandLOGO according to anInt. A separate file picker appends extra images to mFiles.
 * Update shows a progress dialog and runs doFileUpload_camera on a worker thread, which posts the
 * text fields and these files as one multipart request and closes the screen on success.
 */
package com.syveto.Merchant.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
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

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.R
import com.syveto.others.AppsContants
import com.google.android.material.textfield.TextInputEditText
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import org.apache.http.HttpEntity
import org.apache.http.HttpResponse
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.HttpMultipartMode
import org.apache.http.entity.mime.MultipartEntityBuilder
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONObject

class RoughProductsKotlin : AppCompatActivity() {

    /**
     * Appended directly to the external storage root path, so it must start with a separator;
     * saveImage creates the folder on first use.
     */
    private val IMAGE_DIRECTORY = "/AppNameHere"
    /**
     * Request codes compared in onActivityResult, so GALLERY, CAMERA and FILE_REQUEST_CODE must
     * stay distinct from each other.
     */
    private val GALLERY = 1
    private var CAMERA: Int = 2
    // 0 = main picture, 1 = brand logo
    var anInt: Int = 0
    /**
     * Stays null until a picture is picked or captured on this screen; while it is null the upload
     * sends no mainPic part.
     */
    var mainPic: File? = null

    /**
     * Set by saveImage when anInt is 1 and read by the upload as the "logo" part; while it is null
     * no logo part is sent.
     */
    var brandLOGO: File? = null
    var file: File? = null
    var file2: File? = null


    private val FILE_REQUEST_CODE = 1001
    val mediaFiles = ArrayList<MediaFile>()
    /**
     * Extra images gathered across picker results; each pick appends and nothing here removes
     * entries, so picking 3 and then 2 images leaves 5 to upload. Created in onCreate before any
     * listener can run.
     */
    var mFiles: ArrayList<File>? = null
    /**
     * Assigned on each Update tap and dismissed by doFileUpload_camera; the assignment runs before
     * the worker thread starts, so the field is always initialized when the upload reads it.
     */
    lateinit var dialog: ProgressDialog;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_product_activiity)
        mFiles = ArrayList()


        // The preferences handle is kept in a shared holder; with a non-null default the two reads
        // below return non-null strings, so the checks at the listener and before the fetch pass
        // even when nothing was stored.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val product_no=AppsContants.sharedpreferences.getString("PRODUCT_ID","")

        val token_id=AppsContants.sharedpreferences.getString("TokenId","")


       // The fetch answers asynchronously and then overwrites the form, so text typed before it
       // returns is replaced.
       if (product_no!=null && token_id !=null){
           getProductdetails(product_no,token_id)
        }



      // The layout is shared with adding a product, so the button label is switched here.
      findViewById<Button>(R.id.btnNext).text="Update"
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            if (product_no!=null && token_id !=null){




                Log.e("mainpic", "" +mainPic)
                Log.e("logo", "" +brandLOGO )
                // The dialog is built on the main thread; only the field is handed to the worker,
                // which dismisses it on every outcome.
                dialog = ProgressDialog(this@RoughProductsKotlin)
                dialog.setMessage("please wait..")
                dialog.setProgress(0)
                dialog.show()
                // The upload uses a blocking HTTP call, which cannot run on the main thread, so it
                // goes to a plain thread.
                Thread(object : Runnable {
                    override fun run() {
                        doFileUpload_camera(mFiles!!,token_id,product_no)

                    }
                }).start()
            }
        }



        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        // Opens the picker for images only, with camera capture allowed, at most five per pick and
        // zero-size files skipped; the result returns under FILE_REQUEST_CODE.
        findViewById<TextView>(R.id.tvupload_moreImages).setOnClickListener {
            val intent = Intent(this@RoughProductsKotlin, FilePickerActivity::class.java)
            intent.putExtra(
                "CONFIGS", Configurations.Builder()
                    .setCheckPermission(true)
                    .setShowImages(true)
                    .setShowVideos(false)
                    .enableImageCapture(true)
                    .setMaxSelection(5)
                    .setSkipZeroSizeFiles(true)
                    .build()
            );
            startActivityForResult(intent, FILE_REQUEST_CODE);
        }

        // anInt must be set before the chooser opens: onActivityResult and saveImage use it to
        // pick the target view and field, so a gallery pick after tapping here lands in
        // ic_brand_logo and brandLOGO.
        findViewById<ImageView>(R.id.ic_brand_logo).setOnClickListener {
            anInt = 1;
            showPictureDialog();
        }

        // Setting 0 routes the next gallery or camera result to img_main_pic and mainPic.
        findViewById<ImageView>(R.id.img_main_pic).setOnClickListener {
            anInt = 0;
            showPictureDialog();
        }


    }

    /**
     * Sends a GET with the token as the Authorization header. On success the product is copied
     * into the form and Picasso loads the two image URLs; any other reply leaves the form
     * untouched without a message, while a network error shows a toast.
     */
    fun getProductdetails(product_no: String, token_id: String) {
        AndroidNetworking.get("https://api.merchantshop.example/merchant/prod/$product_no")
            .addHeaders("Authorization", token_id)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // isSuccess is compared as text; getString turns a JSON boolean true into
                    // "true", so both forms match.
                    if (response?.has("isSuccess")!! && response?.getString("isSuccess")=="true"){
                       // getString returns the text of "product" whether it is a nested object or
                       // a string holding JSON, and JSONObject parses it again.
                       val productArray= response?.getString("product")
                        val jsonObject1 = JSONObject(productArray)
                        // Every key below must be present: getString throws on a missing one, and
                        // the fields after it stay unset.
                        findViewById<TextInputEditText>(R.id.ArabicTitle).setText(jsonObject1.getString("Title"))
                        findViewById<TextInputEditText>(R.id.EnglishTitle).setText(jsonObject1.getString("Title_en"))
                        findViewById<TextInputEditText>(R.id.ArabicDetails).setText(jsonObject1.getString("Details"))
                        findViewById<TextInputEditText>(R.id.EnglishDetails).setText(jsonObject1.getString("Details_en"))
                        findViewById<TextInputEditText>(R.id.NewPrice).setText(jsonObject1.getString("Price"))
                        findViewById<TextInputEditText>(R.id.oldPrice).setText(jsonObject1.getString("Price2"))
                        findViewById<TextInputEditText>(R.id.Size).setText(jsonObject1.getString("size"))
                        findViewById<TextInputEditText>(R.id.Quantity).setText(jsonObject1.getString("QTY"))
                        findViewById<TextInputEditText>(R.id.Color).setText(jsonObject1.getString("color"))
                        // Picasso loads in the background and shows the placeholder until the
                        // image arrives.
                        Picasso.get().load(jsonObject1.getString("MainPicture")).placeholder(R.drawable.ipad).into(findViewById<ImageView>(R.id.img_main_pic))
                        Picasso.get().load(jsonObject1.getString("BrandLogo")).placeholder(R.drawable.ipad).into(findViewById<ImageView>(R.id.ic_brand_logo))
                    }
                }

                override fun onError(anError: ANError?) {
                    Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Sends the same text fields plus mainPic and brandLOGO through an asynchronous multipart
     * upload with its own dialog; on success it toasts and reloads the form with getProductdetails
     * instead of closing.
     */
    fun editProductdetails(product_no: String, token_id: String) {
        Log.e("dnjskjdks", "editProductdetails: "+product_no )
        val mFilesPath=ArrayList<File>()
        val count=mFiles!!.size;


        for (i in 0..count-1){
            val imgPath=mFiles!![i].toString()
            mFilesPath.add(File(imgPath));

        }

        val files = mFilesPath
        val bin = ArrayList<FileBody>()
        for (element in files) {
            val file = element
            val bin1 = FileBody(file)
            Log.e("bin1", "doFileUpload_camera: $bin1")
            bin.add(bin1)
        }
        Log.e("sdgsgdsg", "sdgfdsgdsg: $bin")

        // This local dialog shadows the field, so the callbacks below dismiss this one, not the
        // one the Update button shows.
        val dialog = ProgressDialog(this@RoughProductsKotlin)
        dialog.setMessage("please wait...")
        dialog.setProgress(0)
        dialog.show()
        Log.e("dfgdfgdfgdgfd", product_no)


        AndroidNetworking.upload("https://api.merchantshop.example/merchant/prod/$product_no")
            .addHeaders("Authorization", token_id)
            .addHeaders("Host", "api.merchantshop.example")
            .addMultipartParameter("title", findViewById<TextInputEditText>(R.id.ArabicTitle).text.toString())
            .addMultipartParameter("title_en", findViewById<TextInputEditText>(R.id.EnglishTitle).text.toString())
            .addMultipartParameter("details", findViewById<TextInputEditText>(R.id.ArabicDetails).text.toString())
            .addMultipartParameter("details_en", findViewById<TextInputEditText>(R.id.EnglishDetails).text.toString())
            .addMultipartParameter("price", findViewById<TextInputEditText>(R.id.NewPrice).text.toString())
            .addMultipartParameter("oldprice", findViewById<TextInputEditText>(R.id.oldPrice).text.toString())
            .addMultipartParameter("size", findViewById<TextInputEditText>(R.id.Size).text.toString())
            .addMultipartParameter("qty", findViewById<TextInputEditText>(R.id.Quantity).text.toString())
            .addMultipartParameter("color", findViewById<TextInputEditText>(R.id.Color).text.toString())
            .addMultipartFile("mainPic",mainPic)
            .addMultipartFile("logo",brandLOGO)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    dialog.dismiss()
                    Log.e("gggfgfgf", "onResponse: "+response)
                    if (response != null) {
                        if (response.getString("isSuccess")=="true"){

                           Toast.makeText(applicationContext, "Updated", Toast.LENGTH_SHORT).show()
                           // Reloading from the server puts the stored values and image URLs back
                           // into the form after the edit.
                           getProductdetails(product_no,token_id);
                        }else{
                            Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                        }
                    }

                }

                override fun onError(anError: ANError?) {
                    if (anError != null) {
                        Log.e("dsdsads", "dsdssdsf"+anError.errorBody )
                        dialog.dismiss()
                    }
                }
            })

    }


    /**
     * Item order fixes the index passed as which: 0 opens the gallery, 1 opens the camera.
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

    /**
     * The result returns under GALLERY with the chosen image's content URI in data.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * Without an output extra, the camera app returns only a small thumbnail bitmap in the "data"
     * extra, which onActivityResult reads.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        startActivityForResult(intent, CAMERA)
    }

    /**
     * Dispatches by request code. Gallery and camera results both show the bitmap in the view
     * chosen by anInt and save it through saveImage, which sets mainPic or brandLOGO. Picker
     * results append to mFiles. A cancel returns early for all three.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                try {

                    // The full image is decoded and saveImage re-encodes it as JPEG at quality 90,
                    // so the upload sends that copy, not the original file.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
                    val path = saveImage(bitmap)
                    Log.e("dsfsdfsfsf", path.toString())
                    // saveImage returns an empty path on failure, so the toast shows whether the
                    // copy was written.
                    Toast.makeText(this@RoughProductsKotlin, if (path.isEmpty()) "Failed!" else "Image Saved!", Toast.LENGTH_SHORT).show()
                    if (anInt == 0) {
                        findViewById<ImageView>(R.id.img_main_pic).setImageBitmap(bitmap)
                    } else if (anInt == 1) {
                        findViewById<ImageView>(R.id.ic_brand_logo).setImageBitmap(bitmap)
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this@RoughProductsKotlin, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }

        } else if (requestCode == CAMERA) {
            // The saved camera copy has the thumbnail's size, not the full camera resolution.
            val thumbnail = data!!.extras!!.get("data") as Bitmap?
            if (anInt == 0) {
                findViewById<ImageView>(R.id.img_main_pic).setImageBitmap(thumbnail)
            } else if (anInt == 1) {
                findViewById<ImageView>(R.id.ic_brand_logo).setImageBitmap(thumbnail)
            }

            // The returned path is ignored; on failure saveImage has already cleared the field, so
            // that image is not uploaded.
            saveImage(thumbnail)
        }
        // Unlike the two branches above, this one also requires RESULT_OK and non-null data.
        if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val files: ArrayList<MediaFile>? =
                data.getParcelableArrayListExtra("MEDIA_FILES");
            // The range 0..size-1 is empty when nothing was picked, so an empty pick adds nothing.
            for (i in 0..files!!.size - 1) {
                Log.e("cscj", files[i].path.toString())
                mFiles!!.add(File(files[i].path))
            }
            // Joins every path in mFiles with commas and trims the trailing one, giving for
            // example /x/a.jpg,/x/b.jpg, which is kept in file.
            var s = ""
            for (file in mFiles!!) {
                s = "$s$file,"
            }
            if (s.isNotEmpty()) {
                s = s.substring(0, s.length - 1)
                file = File(s)
            }
        }


    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to a file named by the current time in
     * milliseconds under IMAGE_DIRECTORY on external storage. It stores that File in mainPic or
     * brandLOGO according to anInt and returns its absolute path. It returns "" when anInt is
     * neither 0 nor 1 or when writing throws an IOException, which also clears that field. A null
     * bitmap throws at the compress call.
     */
    fun saveImage(myBitmap: Bitmap?): String {
        Log.e("nklnklgnkl", "dsgsdsdgsdg")
        // The bitmap is encoded once before the target field is chosen; the same bytes go to
        // whichever file is written.
        val bytes = ByteArrayOutputStream()
        myBitmap!!.compress(
            Bitmap.CompressFormat.JPEG, 90, bytes
        )
        val wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY
        )

        // If the folder cannot be made, createNewFile below throws IOException, which the catch
        // turns into an empty return.
        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs()
        }

        try {
            if (anInt == 0) {
                Log.e("nklnklgnkl", "0")
                // The name comes from the current time in milliseconds, so each save normally
                // produces a new file instead of overwriting the last one.
                mainPic = File(
                    wallpaperDirectory, Calendar.getInstance()
                        .timeInMillis.toString() + ".jpg"
                )
                mainPic!!.createNewFile()
                val fo = FileOutputStream(mainPic)
                // use closes the stream even when write throws.
                fo.use { it.write(bytes.toByteArray()) }
                // Scanning registers the new JPEG with the media store so gallery apps can see it;
                // no completion callback is needed.
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(mainPic!!.path),
                    arrayOf("image/jpeg"), null
                )
                Log.e("mainPicPath", "dsd" + mainPic!!.absolutePath)

                return mainPic!!.absolutePath
            } else if (anInt == 1) {

                brandLOGO = File(wallpaperDirectory, Calendar.getInstance().timeInMillis.toString() + ".jpg")
                brandLOGO!!.createNewFile()
                val fo = FileOutputStream(brandLOGO)
                fo.use { it.write(bytes.toByteArray()) }

                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(brandLOGO!!.path),
                    arrayOf("image/jpeg"), null
                )
                Log.e("brandLogo", "djhfdjh" + brandLOGO!!.absolutePath)

                return brandLOGO!!.absolutePath
            }
        } catch (e1: IOException) {
            e1.printStackTrace()
            if (anInt == 0) mainPic = null else if (anInt == 1) brandLOGO = null
        }

        return ""
    }


    /**
     * Sends the form fields, the main picture, the logo and the extra images as one multipart POST
     * to the product and blocks until the server answers. It must run off the main thread. Only a
     * response that reports isSuccess closes the screen.
     */
    fun doFileUpload_camera(mDetials: ArrayList<File>, token_id: String,productidtemp:String) {
        // Rebuilds each File from its path string, so the list sent holds the same paths as
        // mDetials.
        val mFilesPath = java.util.ArrayList<File>()
        val count = mDetials.size
        for (i in 0 until count) {
            val imgPath = mDetials[i].toString()
            mFilesPath.add(File(imgPath))
        }

        var serverUrl:String="https://api.merchantshop.example/merchant/prod/$productidtemp"
        try {
            // execute below blocks the calling thread until the whole reply has arrived.
            val httpClient: HttpClient = DefaultHttpClient()
            val postMethod = HttpPost(serverUrl)
            postMethod.addHeader("Authorization", token_id)
            postMethod.addHeader("Host", "api.merchantshop.example")



            val bins = java.util.ArrayList<FileBody>()
            val bins3 = java.util.ArrayList<FileBody>()
            // FileBody is built from brandLOGO and mainPic, which are set only after a picture is
            // picked or captured on this screen; one not picked is left out. Any exception in this
            // block ends in the catch below, which dismisses the dialog, logs and tells the user.
            if (brandLOGO != null) bins3.add(FileBody(brandLOGO))
            val bins2 = java.util.ArrayList<FileBody>()
            if (mainPic != null) bins2.add(FileBody(mainPic))
            for (i in mFilesPath.indices) {

                val bins1 = FileBody(mFilesPath[i])

                Log.e("bin1", "doFileUpload_camera: $bins1")
                bins.add(bins1)
            }

            val builder: MultipartEntityBuilder = MultipartEntityBuilder.create()
            // Browser-compatible mode writes part headers the way web browsers do for form
            // uploads.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)

            Log.e("fkl", "doFileUpload_camera: " + bins2.getOrNull(0))


            // The text is read from the views when this thread runs, just after the Update tap.
            builder.addTextBody("title", findViewById<TextInputEditText>(R.id.ArabicTitle).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("title_en", findViewById<TextInputEditText>(R.id.EnglishTitle).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("details", findViewById<TextInputEditText>(R.id.ArabicDetails).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("details_en", findViewById<TextInputEditText>(R.id.EnglishDetails).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("price", findViewById<TextInputEditText>(R.id.NewPrice).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("oldprice", findViewById<TextInputEditText>(R.id.oldPrice).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("size", findViewById<TextInputEditText>(R.id.Size).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("qty", findViewById<TextInputEditText>(R.id.Quantity).text.toString(), ContentType.TEXT_PLAIN)
            builder.addTextBody("color", findViewById<TextInputEditText>(R.id.Color).text.toString(), ContentType.TEXT_PLAIN)
            // Part names are mainPic, logo and one images[] part per extra image; three picked
            // images give three images[] parts.
            if (bins2.isNotEmpty()) builder.addPart("mainPic",bins2[0] );
            if (bins3.isNotEmpty()) builder.addPart("logo", bins3[0])
            for (i in bins.indices) {
                builder.addPart("images[]", bins[i])
            }

            postMethod.setEntity(builder.build())
            val response: HttpResponse = httpClient.execute(postMethod)
            val resEntity: HttpEntity? = response.getEntity()
            // A reply with no body makes toString throw, and a body that is not JSON makes the
            // parse below throw; both end in the catch with a toast.
            val response_str: String = EntityUtils.toString(resEntity)
            println("response_str****** $response_str postdata")
            // Only a body that reports "isSuccess" closes the screen; a refusal keeps it open.
            if (resEntity != null && JSONObject(response_str).optString("isSuccess") == "true") {
                dialog.dismiss()
                finish()

                Log.e("asdgsdgsggsdsg", response_str.toString())


                runOnUiThread(Runnable {


                })
            } else {
                dialog.dismiss()
                Log.e("asdgsdgsggsdsg", response_str.toString())
                // A toast must be shown from the main thread, so it is posted there from the
                // worker.
                runOnUiThread {
                    Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: java.lang.Exception) {
            dialog.dismiss()
            Log.e("Debug", "error:" + e.cause + e.toString())
            // Reached by any failure in building, sending or parsing, so the user always gets a
            // message once the dialog closes.
            runOnUiThread {
                Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
