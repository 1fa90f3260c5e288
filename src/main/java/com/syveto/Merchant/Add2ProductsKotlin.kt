/*
 * Lets a merchant edit an existing product. On start it reads the product id and token from the
 * "MyPrefs" preferences, fetches the product, and fills the form fields and the two image views.
 * Tapping the main picture or the brand logo sets anInt and opens a gallery/camera chooser.
 * onActivityResult shows the chosen bitmap, and saveImage writes it as a JPEG to external storage,
 * keeping the File in mainPic or brandLOGO according to anInt. The file picker appends extra
 * images to mFiles, and the Update button runs doFileUpload_camera on a worker thread to post
 * everything as one multipart request.
 */
package com.syveto.Merchant

import android.annotation.SuppressLint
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
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.mime.HttpMultipartMode
import org.apache.http.entity.mime.MultipartEntityBuilder
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.entity.ContentType
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONObject

/**
 * Picked images are held in fields so they survive from the result callbacks until the Update tap
 * reads them; nothing here saves them across a recreation of the activity.
 */
@SuppressLint("LongLogTag")
class Add2ProductsKotlin : AppCompatActivity() {


    /**
     * Subfolder under the external storage root where saveImage writes every picked or captured
     * JPEG.
     */
    private val IMAGE_DIRECTORY = "/AppNameHere"
    /**
     * onActivityResult tells results apart by GALLERY (1), CAMERA (2) and FILE_REQUEST_CODE
     * (1001), so these three values must stay distinct.
     */
    private val GALLERY = 1
    private var CAMERA = 2
    // Which image the next picked photo is for: 0 = main picture, 1 = brand logo
    var anInt: Int = 0
    /**
     * Set only by saveImage when anInt is 0; it stays null until then and is reset to null after a
     * failed write, and a null value is left out of the upload.
     */
    var mainPic: File? = null
    var brandLOGO: File? = null
    var file: File? = null
    var file2: File? = null
    /**
     * Assigned only inside the Update click handler; doFileUpload_camera dismisses it, so that
     * method must not run before the button is tapped.
     */
    lateinit var dialog: ProgressDialog

    private val FILE_REQUEST_CODE = 1001
    /**
     * Extra images from the file picker, collected across picks; it is created in onCreate before
     * any listener can add to it.
     */
    var mFiles: ArrayList<File>? = null

    val mediaFiles = ArrayList<MediaFile>()


    @SuppressLint("SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product_activiity)
        mFiles = ArrayList()

        // The shared preferences holder in AppsContants is set here before it is read, so later
        // reads in this screen see "MyPrefs".
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Both lookups fall back to an empty string when the key is absent, so the null checks
        // below pass in that case as well.
        val productId = AppsContants.sharedpreferences.getString("PRODUCT_ID", "")
        val tokenId = AppsContants.sharedpreferences.getString("TokenId", "")!!
        if (productId != null && tokenId != null) {
            getProductdetails(productId, tokenId)
        }
        val updateBTn = findViewById<Button>(R.id.btnNext)
        updateBTn.text = "Update"

        // The progress dialog is created on the main thread first, then the blocking upload runs
        // on a new thread.
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            if (productId != null && tokenId != null) {
                Log.e("mainpic", "" + mainPic)
                Log.e("logo", "" + brandLOGO)
                dialog = ProgressDialog(this)
                dialog.setMessage("please wait..")
                dialog.setProgress(0)
                dialog.show()
                // DefaultHttpClient.execute blocks until the server answers, so it is kept off the
                // main thread.
                Thread(Runnable {
                    doFileUpload_camera(
                        mFiles!!, tokenId, productId!!.toString()
                    )
                }).start()
            }
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        // Opens the picker for images only, with camera capture allowed, at most five items per
        // pick, and zero-size files skipped; the result arrives in onActivityResult under
        // FILE_REQUEST_CODE.
        findViewById<TextView>(R.id.tvupload_moreImages).setOnClickListener {
            val intent2 = Intent(this, FilePickerActivity::class.java)
            intent2.putExtra(FilePickerActivity.CONFIGS, Configurations.Builder()
                    .setCheckPermission(true)
                    .setShowImages(true)
                    .setShowVideos(false)
                    .enableImageCapture(true)
                    .setMaxSelection(5)
                    .setSkipZeroSizeFiles(true)
                    .build()
            )
            startActivityForResult(intent2, FILE_REQUEST_CODE)
        }

        // anInt is set before the chooser opens, because the later result callback and saveImage
        // read it to decide which image is being replaced.
        findViewById<ImageView>(R.id.ic_brand_logo).setOnClickListener {
            anInt = 1
            showPictureDialog()
        }
        findViewById<ImageView>(R.id.img_main_pic).setOnClickListener {
            anInt = 0
            showPictureDialog()
        }
    }

    /**
     * Sends a GET for the product with the raw token as the Authorization header. Only when
     * isSuccess is the string "true" are the fields copied into the form; any other answer leaves
     * the form as it is, and a network error shows a toast.
     */
    fun getProductdetails(product_no: String, token_id: String) {
        AndroidNetworking.get("https://api.marketplace.example/merchant/prod/"+product_no)
            .addHeaders("Authorization", token_id)
            .build()
            .getAsJSONObject(object :
                JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    if (response!!.has("isSuccess") && response.getString("isSuccess").equals("true")) {
                        // The product arrives as a JSON string value and is parsed a second time
                        // into an object; each getString throws if its key is missing.
                        val jsonArray = response.getString("product")
                        val productObj = JSONObject(jsonArray)

                        findViewById<TextInputEditText>(R.id.ArabicTitle).setText(productObj.getString("Title"))
                        findViewById<TextInputEditText>(R.id.EnglishTitle).setText(productObj.getString("Title_en"))
                        findViewById<TextInputEditText>(R.id.ArabicDetails).setText(productObj.getString("Details"))
                        findViewById<TextInputEditText>(R.id.EnglishDetails).setText(productObj.getString("Details_en"))
                        findViewById<TextInputEditText>(R.id.NewPrice).setText(productObj.getString("Price"))
                        findViewById<TextInputEditText>(R.id.oldPrice).setText(productObj.getString("Price2"))
                        findViewById<TextInputEditText>(R.id.Size).setText(productObj.getString("size"))
                        findViewById<TextInputEditText>(R.id.Quantity).setText(productObj.getString("QTY"))
                        findViewById<TextInputEditText>(R.id.Color).setText(productObj.getString("color"))
                        // Picasso only displays the current remote images; mainPic and brandLOGO
                        // stay null, so an unchanged image is not sent again.
                        Picasso.get().load(productObj.getString("MainPicture")).placeholder(R.drawable.ipad).into(findViewById<ImageView>(R.id.img_main_pic))
                        Picasso.get().load(productObj.getString("BrandLogo")).placeholder(R.drawable.ipad).into(findViewById<ImageView>(R.id.ic_brand_logo))


                    }
                }

                override fun onError(anError: ANError?) {
                    Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                }
            })

    }

  /**
   * Sends the text fields with mainPic and brandLOGO through the networking library's multipart
   * upload, under a progress dialog. On isSuccess "true" it shows "Updated" and reloads the
   * product.
   */
  @SuppressLint("LongLogTag")
    fun editProductdetails(product_no: String, token_id: String) {
        Log.e("dnjskjdks", "editProductdetails: "+product_no)
        val fileList = ArrayList<File>()
        for (i in 0 until mFiles!!.size) {
            val mFileImage = "" + mFiles!![i];
            val file = File(mFileImage)
            fileList.add(file)

        }
        val f = java.util.ArrayList<FileBody>();
        for (k in 0 until fileList.size) {

            val bin1 = FileBody(fileList[k])
            Log.e("bin1", "doFileUpload_camera: "+bin1)
            f.add(bin1)
        }
        Log.e("sdgsgdsg", "sdgfdsgdsg: "+f)

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("please wait...")
        progressDialog.setProgress(0)
        progressDialog.show()
        Log.e("dfgdfgdfgdgfd", product_no)
        AndroidNetworking.upload("https://api.marketplace.example/merchant/prod/"+product_no)
            .addHeaders("Authorization", token_id)
            .addHeaders("Host", "api.marketplace.example")
            .addMultipartParameter("title", findViewById<TextInputEditText>(R.id.ArabicTitle).text.toString())
            .addMultipartParameter("title_en", findViewById<TextInputEditText>(R.id.EnglishTitle).text.toString())
            .addMultipartParameter("details", findViewById<TextInputEditText>(R.id.ArabicDetails).text.toString())
            .addMultipartParameter("details_en", findViewById<TextInputEditText>(R.id.EnglishDetails).text.toString())
            .addMultipartParameter("price", findViewById<TextInputEditText>(R.id.NewPrice).text.toString())
            .addMultipartParameter("oldprice", findViewById<TextInputEditText>(R.id.oldPrice).text.toString())
            .addMultipartParameter("size", findViewById<TextInputEditText>(R.id.Size).text.toString())
            .addMultipartParameter("qty", findViewById<TextInputEditText>(R.id.Quantity).text.toString())
            .addMultipartParameter("color", findViewById<TextInputEditText>(R.id.Color).text.toString())
            .addMultipartFile("mainPic", mainPic)
            .addMultipartFile("logo", brandLOGO)
            .build()


            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    progressDialog.dismiss()
                    Log.e("gggfgfgf", "onResponse: " + response)
                    if (response != null) {
                        if (response.getString("isSuccess") == "true") {
                            Toast.makeText(
                                applicationContext,
                                "Updated",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Reloading puts the values the server stored back into the form.
                            getProductdetails(product_no, token_id)
                        } else {
                            Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()

                        }
                    }
                }

                override fun onError(anError: ANError?) {
                    if (anError != null) {
                        Log.e("dsdsads", "dsdssdsf" + anError.errorBody)
                        progressDialog.dismiss()
                    }
                }


            })


    }




    /**
     * Item 0 opens the gallery and item 1 the camera; the caller has already set anInt, which
     * picks the target image.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallary() {

        // ACTION_PICK returns the chosen image as a content URI in the result's data.
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {

        // Without an output URI, the capture intent returns only a small thumbnail bitmap in the
        // "data" extra, which is what gets saved.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    /**
     * Handles the gallery, camera and file picker results. A gallery or camera image is shown in
     * the view chosen by anInt and written to disk through saveImage; picker files are appended to
     * mFiles.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel on any of the three requests changes nothing, so earlier picks and saved files
        // stay as they were.
        if (resultCode == Activity.RESULT_CANCELED) {
            return

        }
        if (requestCode == GALLERY) {

            if (data != null) {
                val contentURI = data!!.data
                try {

                    // Decodes the full-size image from the URI; an IOException here or in saving
                    // is caught below and shown as "Failed!".
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    var path = saveImage(bitmap)
                    Log.e("dsfsdfsfsf", path.toString())

                    // saveImage returns an empty path when writing fails, which selects the
                    // "Failed!" text.
                    Toast.makeText(this, if (path.isEmpty()) "Failed!" else "Image Saved!", Toast.LENGTH_SHORT).show()
                    if (anInt == 1) {

                        findViewById<ImageView>(R.id.ic_brand_logo).setImageBitmap(bitmap)
                    } else if (anInt == 0) {

                        findViewById<ImageView>(R.id.img_main_pic).setImageBitmap(bitmap)

                    }


                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }

        } else if (requestCode == CAMERA) {
            // The bitmap comes only from the "data" extra of the camera result.
            val thumbnail = data!!.extras!!.get("data") as Bitmap?
            if (anInt == 1) {


                findViewById<ImageView>(R.id.ic_brand_logo).setImageBitmap(thumbnail)
            } else if (anInt == 0) {

                findViewById<ImageView>(R.id.img_main_pic).setImageBitmap(thumbnail)

            }

            saveImage(thumbnail)
        }
        // This is a separate check rather than an else branch, but since 1001 differs from GALLERY
        // and CAMERA, only one branch acts for a given result.
        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                val list = data!!.getParcelableArrayListExtra<MediaFile>(FilePickerActivity.MEDIA_FILES)
                for (s in 0 until list!!.size) {
                    Log.e("cscj", list[s].path.toString())
                    // Each pick appends, for example picking three files and then two leaves five
                    // in mFiles, all of which are uploaded.
                    mFiles!!.add(File(list[s].path))
                }
                // Joins every path with commas and trims the last comma, e.g. "/a.jpg,/b.jpg,",
                // which becomes "/a.jpg,/b.jpg", and stores that string as the File in file.
                var mFiles1 = ""
                for (mProductDitailsBeans1 in mFiles!!) {
                    mFiles1 += "$mProductDitailsBeans1,"
                }
                if (mFiles1.length > 0) {
                    mFiles1 = mFiles1.substring(0, mFiles1.length - 1)
                    file = File(mFiles1)
                }


            }
        }

    }

    /**
     * Compresses the bitmap to JPEG in memory, makes sure the folder exists, writes the bytes to a
     * file named by the current time in milliseconds, and registers it with the media scanner. The
     * File goes to mainPic when anInt is 0 or brandLOGO when it is 1, and its absolute path is
     * returned.
     */
    fun saveImage(myBitmap: Bitmap?): String {
        Log.e("nklnklgnkl", "dsgsdsdgsdg")
        val bytes = ByteArrayOutputStream()
        // Quality 90 on the 0 to 100 scale.
        myBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY
        )
        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // shows up as an IOException at createNewFile and is caught below.
        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs()
        }
        try {
            if (anInt == 0) {
                Log.e("nklnklgnkl", "" + 0)
                val calendar = Calendar.getInstance();
                // Two saves in the same millisecond get the same name; createNewFile then returns
                // false and the second write overwrites the first file.
                mainPic = File(wallpaperDirectory, ((calendar.getTimeInMillis()).toString() + ".jpg"))
                mainPic!!.createNewFile()
                val fo = FileOutputStream(mainPic)
                // use closes the stream even if the write throws.
                fo.use { it.write(bytes.toByteArray()) }
                // Scanning adds the file to the media store so it appears in gallery apps; no
                // callback is passed.
                MediaScannerConnection.scanFile(
                    this, arrayOf((mainPic!!.getPath())),
                    arrayOf("image/jpeg"), null
                );
                Log.e("fdfdgfdg", "" + mainPic!!.absolutePath)
                return mainPic!!.absolutePath
            } else if (anInt == 1) {
                val calendar = Calendar.getInstance();
                brandLOGO = File(wallpaperDirectory, ((calendar.getTimeInMillis()).toString() + ".jpg"))
                brandLOGO!!.createNewFile()
                val fo = FileOutputStream(brandLOGO)
                fo.use { it.write(bytes.toByteArray()) }
                MediaScannerConnection.scanFile(
                    this, arrayOf(brandLOGO!!.getPath()),
                    arrayOf("image/jpeg"), null
                )
                Log.e("fdkjgfhjl", "" + brandLOGO!!.absolutePath)

                return brandLOGO!!.absolutePath
            }


        } catch (e1: IOException) {
            e1.printStackTrace()
            // The failed file is not kept, so it is never uploaded.
            if (anInt == 0) mainPic = null else if (anInt == 1) brandLOGO = null
        }

        // Reached after a caught IOException, or when anInt is neither 0 nor 1.
        return ""


    }


    // Posts the product fields, main picture, logo and the extra images as one multipart request
    // to the product's address
    @SuppressLint("LongLogTag")
    fun doFileUpload_camera(mDetials: ArrayList<File>, token_Id: String?, MainProductId: String) {

        // Each File is rebuilt from its own path string, so fileList holds the same paths in the
        // same order as mDetials.
        val fileList = ArrayList<File>()
        for (i in 0 until mDetials.size) {
            val mFileImage = "" + mDetials[i];
            val file = File(mFileImage)
            fileList.add(file)

        }
        var responsest: HttpResponse
        try {
            var httpclient = DefaultHttpClient()
            var httppost = HttpPost("https://api.marketplace.example/merchant/prod/" + MainProductId)

            // The token is sent exactly as stored, with no scheme prefix added.
            httppost.addHeader("Authorization", token_Id)
            httppost.addHeader("Host", "api.marketplace.example")
            val f = java.util.ArrayList<FileBody>()
            val LogoImages = java.util.ArrayList<FileBody>()
            // Each of these lists holds at most one part, the file saved in this screen, so the
            // isNotEmpty checks below decide whether that part is sent.
            if (brandLOGO != null) LogoImages?.add(FileBody(brandLOGO))
            val mainImages = java.util.ArrayList<FileBody>()
            if (mainPic != null) mainImages?.add(FileBody(mainPic))
            for (k in 0 until fileList.size) {
                val bin1 = FileBody(fileList[k])
                Log.e("bin1", "doFileUpload_camera: "+bin1)
                f.add(bin1)
            }
            val reqEntity = MultipartEntityBuilder.create()
            // BROWSER_COMPATIBLE mode writes the part headers the way a browser form upload does.
            reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
            Log.e("fkfgfgfgl", "mainPic: " + mainImages?.getOrNull(0))
            Log.e("gfgfgfgg", "brandLOGO: " + LogoImages?.getOrNull(0))
            reqEntity.addTextBody(
                "title",
                findViewById<TextInputEditText>(R.id.ArabicTitle).text.toString(),
                ContentType.TEXT_PLAIN
            )
            reqEntity.addTextBody(
                "title_en",
                findViewById<TextInputEditText>(R.id.EnglishTitle).text.toString(),
                ContentType.TEXT_PLAIN
            )
            reqEntity.addTextBody(
                "details",
                findViewById<TextInputEditText>(R.id.ArabicDetails).text.toString(),
                ContentType.TEXT_PLAIN
            )
            reqEntity.addTextBody(
                "details_en",
                findViewById<TextInputEditText>(R.id.EnglishDetails).text.toString(),
                ContentType.TEXT_PLAIN
            )
            reqEntity.addTextBody(
                "price",
                findViewById<TextInputEditText>(R.id.NewPrice).text.toString(),
                ContentType.TEXT_PLAIN
            )
            reqEntity.addTextBody(
                "oldprice",
                findViewById<TextInputEditText>(R.id.oldPrice).text.toString(),
                ContentType.TEXT_PLAIN
            )
            // Adds a space after each comma, e.g. "S,M,L" becomes "S, M, L"; size, qty and color
            // get this, and the other fields are sent as typed.
            reqEntity.addTextBody(
                "size",
                findViewById<TextInputEditText>(R.id.Size).text.toString().replace(",", ", "),
                ContentType.TEXT_PLAIN
            )
            reqEntity.addTextBody(
                "qty",
                findViewById<TextInputEditText>(R.id.Quantity).text.toString().replace(",", ", "),
                ContentType.TEXT_PLAIN
            )
            reqEntity.addTextBody(
                "color",
                findViewById<TextInputEditText>(R.id.Color).text.toString().replace(",", ", "),
                ContentType.TEXT_PLAIN
            )
            // mainPic and brandLOGO are only assigned in saveImage; an image not picked in this
            // screen is left out, so the product keeps its current one.
            if (mainImages.isNotEmpty()) reqEntity.addPart("mainPic", mainImages[0])
            if (LogoImages.isNotEmpty()) reqEntity.addPart("logo", LogoImages[0])
            // Every extra image is sent as a repeated "images[]" part, in the order it was picked.
            for (i in f.indices) {
                reqEntity.addPart("images[]", f[i])
            }
            httppost.setEntity(reqEntity.build())
            // Blocks this worker thread until the response arrives.
            responsest = httpclient.execute(httppost)
            val httpentity: HttpEntity? = responsest.getEntity()
            // Reads the whole body as a string; a null entity makes EntityUtils throw, which ends
            // in the catch below.
            val response_str: String = EntityUtils.toString(httpentity)
            println("response_str****** $response_str postdata")
            // The activity closes only when the body reports isSuccess; a refusal keeps it open.
            if (httpentity != null && JSONObject(response_str).optString("isSuccess") == "true") {
                dialog.dismiss()

                finish()

                Log.e("asdgsdgsggsdsg", response_str)
                runOnUiThread {
                }

            } else {
                // On a refusal the toast is posted to the main thread, since this code runs on the
                // worker thread.
                dialog.dismiss()
                Log.e("asdgsdgsggsdsg", response_str)
                runOnUiThread {
                    Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Any exception lands here, including network failures and a body that is not valid
            // JSON, so the dialog is dismissed and a toast is posted.
            dialog.dismiss()

            Log.e("Debug", "error:" + e.cause + e.toString())
            runOnUiThread {
                Toast.makeText(applicationContext, "Something Went Wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
