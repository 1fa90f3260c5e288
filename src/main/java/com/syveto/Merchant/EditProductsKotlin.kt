/*
 * Lets a merchant edit an existing product: on start it reads the product id and token from the
 * "MyPrefs" preferences, fetches the product and fills the form fields and both pictures. Tapping
 * the main picture or the brand logo sets anInt and opens a gallery-or-camera choice;
 * onActivityResult shows the chosen bitmap and saveImage writes it to a JPEG held in mainPic or
 * brandLOGO according to anInt. The file picker appends further image files to mFiles, and these
 * add up across picks. Update shows the shared progress dialog and starts a worker thread running
 * doFileUpload_camera, which posts the form text, the chosen pictures and mFiles as one multipart
 * request and closes the screen on success. anInt must be set before the picture dialog opens,
 * because saveImage and onActivityResult both read it when the result arrives.
 */
package com.syveto.Merchant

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
import android.view.View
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

class EditProductsKotlin : AppCompatActivity() {
    /**
     * Appended to the external storage root to form the folder saveImage writes into, e.g.
     * <root>/AppNameHere.
     */
    private val IMAGE_DIRECTORY = "/AppNameHere"
    /**
     * Request codes for startActivityForResult. GALLERY 1, CAMERA 2 and FILE_REQUEST_CODE 1001 are
     * distinct, so each result matches at most one branch in onActivityResult.
     */
    private val GALLERY = 1
    private var CAMERA = 2
    private val FILE_REQUEST_CODE = 1001
    // Which picture is being picked: 0 = main picture, 1 = brand logo
    var anInt = 0
    /**
     * Extra product images from the file picker. Each picker result appends to it, so picks add up
     * rather than replace, and a file picked twice appears twice; doFileUpload_camera sends every
     * entry as an images[] part.
     */
    var mFiles: ArrayList<File>? = null
    /**
     * Set only by saveImage when anInt is 1, and cleared there if the write fails; null means no
     * new logo was chosen on this screen.
     */
    var brandLOGO: File? = null
    /**
     * Set only by saveImage when anInt is 0, and cleared there if the write fails; null means no
     * new main picture was chosen on this screen.
     */
    var mainPic: File? = null
    /**
     * Set after a file-picker result to one File whose path is all of mFiles' paths joined by
     * commas.
     */
    var file: File? = null
    var file2: File? = null
    val mediaFiles = ArrayList<MediaFile?>()
    /**
     * Created anew by each Update tap before the worker thread starts, and dismissed by
     * doFileUpload_camera on every outcome.
     */
    lateinit var dialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product_activiity)
        mFiles = ArrayList<File>()
        // The preferences object is stored in the shared AppsContants holder; the product id and
        // token read next are whatever was saved there under those keys.
        AppsContants.sharedpreferences =getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val productId=AppsContants.sharedpreferences.getString("PRODUCT_ID", "")
        val token=AppsContants.sharedpreferences.getString("TokenId", "")
        // getString returns the "" default when a key is missing, so this check still passes; an
        // empty id makes the request URL end in prod/.
        if (productId != null && token != null) {
            getProductdetails(productId,token)
        }
        // The layout's btnNext button is relabelled Update for this screen.
        val updateBtn=findViewById<Button>(R.id.btnNext)
        updateBtn.text="Update"
        findViewById<Button>(R.id.btnNext).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (productId != null && token!=null) {
                    Log.e("mainpic",""+mainPic)
                    Log.e("logo",""+brandLOGO)
                    dialog = ProgressDialog(this@EditProductsKotlin)
                    dialog.setMessage("please wait..")
                    dialog.setProgress(0)
                    dialog.show()
                    // The upload blocks on the network, which Android forbids on the main thread,
                    // so it runs on a new plain thread; mFiles is non-null here because onCreate
                    // set it.
                    Thread(Runnable { doFileUpload_camera(mFiles!!, token, productId) }).start()
                }
            }
        })
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tvupload_moreImages).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@EditProductsKotlin, FilePickerActivity::class.java)
                // The picker allows up to five images, no videos, can take a new photo and leaves
                // out zero-size files; its result returns with FILE_REQUEST_CODE.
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
        })
        findViewById<ImageView>(R.id.ic_brand_logo).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Set before the dialog opens so the later result is saved and shown as the logo.
                anInt=1
                showPictureDialog()
            }
        })
        findViewById<ImageView>(R.id.img_main_pic).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Set before the dialog opens so the later result is saved and shown as the main
                // picture.
                anInt=0
                showPictureDialog()
            }
        })

    }

    /**
     * Fetches the product with the token as Authorization header and, when isSuccess is the string
     * "true", fills every text field and loads both pictures; any other reply leaves the form
     * unchanged. It runs from onCreate and again after a successful editProductdetails.
     */
    fun getProductdetails(product_no: String,token_id:String) {
        AndroidNetworking.get("https://api.shop.example/merchant/prod/"+product_no)
            .addHeaders("Authorization", token_id) .build().getAsJSONObject(object :
            JSONObjectRequestListener {
            override fun onResponse(response: JSONObject?) {
                // A null response throws at the !!.
                if(response!!.has("isSuccess")){
                    if(response.getString("isSuccess")=="true") {
                        // The product value is read as text and parsed again; a missing key in it
                        // throws JSONException.
                        val response = response.getString("product")
                        val jsonObject = JSONObject(response)
                        findViewById<TextInputEditText>(R.id.ArabicTitle).setText(jsonObject.getString("Title"))
                        findViewById<TextInputEditText>(R.id.EnglishTitle).setText(jsonObject.getString("Title_en"))
                        findViewById<TextInputEditText>(R.id.ArabicDetails).setText(jsonObject.getString("Details"))
                        findViewById<TextInputEditText>(R.id.EnglishDetails).setText(jsonObject.getString("Details_en"))
                        findViewById<TextInputEditText>(R.id.NewPrice).setText(jsonObject.getString("Price"))
                        findViewById<TextInputEditText>(R.id.oldPrice).setText(jsonObject.getString("Price2"))
                        findViewById<TextInputEditText>(R.id.Size).setText(jsonObject.getString("size"))
                        findViewById<TextInputEditText>(R.id.Quantity).setText(jsonObject.getString("QTY"))
                        findViewById<TextInputEditText>(R.id.Color).setText(jsonObject.getString("color"))
                        // Picasso shows the placeholder until the URL loads. These pictures are
                        // for display only and do not set mainPic or brandLOGO.
                        Picasso.get()
                            .load(jsonObject.getString("MainPicture"))
                            .placeholder(R.drawable.ipad)
                            .into(findViewById<ImageView>(R.id.img_main_pic))
                        Picasso.get()
                            .load(jsonObject.getString("BrandLogo"))
                            .placeholder(R.drawable.ipad)
                            .into(findViewById<ImageView>(R.id.ic_brand_logo))
                    }
                }
            }

            // Network or HTTP errors only show a toast; the fields stay as they were.
            override fun onError(anError: ANError?) {
                Toast.makeText(applicationContext,"Something Went Wrong",Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Sends the form as a multipart request through AndroidNetworking with its own local progress
     * dialog, adding mainPic and brandLOGO as the mainPic and logo parts. When isSuccess is "true"
     * it shows Updated and reloads the product so the form shows the server's values.
     */
    fun editProductdetails(product_no: String,token_id:String) {
        Log.e("dnjskjdks", "editProductdetails: "+product_no)
        val listOfFiles = java.util.ArrayList<File>()
        for (m in 0 until mFiles!!.size) {
            val j = mFiles!![m].toString()
            val f = File(j)
            listOfFiles.add(f)
        }
        val lightweigtBinarys = java.util.ArrayList<FileBody>()
        for (j in listOfFiles?.indices!!) {
            val bin = FileBody(listOfFiles[j])
            Log.e("bin1", "doFileUpload_camera: "+bin)
            lightweigtBinarys.add(bin)
        }
        Log.e("sdgsgdsg", "sdgfdsgdsg: "+lightweigtBinarys)
        // This local dialog is separate from the dialog field and is dismissed in the callbacks
        // below.
        val dialog=ProgressDialog(this)
        dialog.setMessage("please wait...")
        dialog.setProgress(0)
        dialog.show()
        Log.e("dfgdfgdfgdgfd", product_no)
        AndroidNetworking.upload("https://api.shop.example/merchant/prod/"+product_no)
            .addHeaders("Authorization", token_id)
            .addHeaders("Host", "api.shop.example")
            .addMultipartParameter("title",  findViewById<TextInputEditText>(R.id.ArabicTitle).text.toString())
            .addMultipartParameter("title_en",  findViewById<TextInputEditText>(R.id.EnglishTitle).text.toString())
            .addMultipartParameter("details",  findViewById<TextInputEditText>(R.id.ArabicDetails).text.toString())
            .addMultipartParameter("details_en",  findViewById<TextInputEditText>(R.id.EnglishDetails).text.toString())
            .addMultipartParameter("price",  findViewById<TextInputEditText>(R.id.NewPrice).text.toString())
            .addMultipartParameter("oldprice",  findViewById<TextInputEditText>(R.id.oldPrice).text.toString())
            .addMultipartParameter("size",  findViewById<TextInputEditText>(R.id.Size).text.toString())
            .addMultipartParameter("qty",  findViewById<TextInputEditText>(R.id.Quantity).text.toString())
            .addMultipartParameter("color",  findViewById<TextInputEditText>(R.id.Color).text.toString())
            .addMultipartFile("mainPic", mainPic)
            .addMultipartFile("logo", brandLOGO)
            .build()
            .getAsJSONObject(object: JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    dialog.dismiss()
                    Log.e("gggfgfgf", "onResponse: "+response)
                    // A null response dismisses the dialog without any message.
                    if(response != null){
                        // getString throws JSONException if the reply has no isSuccess key.
                        if(response.getString("isSuccess").equals("true")){
                            Toast.makeText(applicationContext,"Updated",Toast.LENGTH_SHORT).show()
                            getProductdetails(product_no,token_id)
                        }else{
                            Toast.makeText(applicationContext,"Something Went Wrong",Toast.LENGTH_SHORT).show()
                        }
                    }

                }

                override fun onError(anError: ANError?) {
                    // The dialog is dismissed only when the library passes an error object.
                    if (anError != null) {
                        Log.e("dsdsads", "dsdssdsf"+anError.errorBody)
                        dialog.dismiss()
                    }
                }

            })
    }

    /**
     * Item 0 opens the gallery and item 1 the camera; which picture receives the result depends on
     * anInt, already set by the tapped view.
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
        // ACTION_PICK on the external images collection returns a content URI in the result's
        // data.
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        // No output URI is supplied, so the camera app returns only a small bitmap in the extras
        // under "data".
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    /**
     * Routes picker results by request code. Gallery and camera results update the tapped
     * ImageView and save the image through saveImage; file-picker results extend mFiles.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 0 is Activity.RESULT_CANCELED, so backing out of any picker changes nothing.
        if (resultCode == 0) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    // Saved before the view is updated; saveImage sets mainPic or brandLOGO from
                    // anInt, so a later upload sends this file.
                    val path = saveImage(bitmap)
                    Log.e("dsfsdfsfsf", path)
                    // An empty path means saveImage failed or anInt was neither 0 nor 1.
                    Toast.makeText(this@EditProductsKotlin, if (path.isEmpty()) "Failed!" else "Image Saved!", Toast.LENGTH_SHORT).show()
                    if (anInt==1){
                        val imageView=findViewById<ImageView>(R.id.ic_brand_logo)
                        imageView.setImageBitmap(bitmap)
                    }else if(anInt==0){
                        val imageView2=findViewById<ImageView>(R.id.img_main_pic)
                        imageView2.setImageBitmap(bitmap)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this@EditProductsKotlin, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == CAMERA) {
            // data and its extras are forced non-null, so a camera result without them throws
            // here.
            val thumbnail = data!!.extras!!.get("data") as Bitmap?
            if (anInt==1){
                val imageView2=findViewById<ImageView>(R.id.ic_brand_logo)
                imageView2.setImageBitmap(thumbnail)
            }else if(anInt==0){
                val imageView2=findViewById<ImageView>(R.id.img_main_pic)
                imageView2.setImageBitmap(thumbnail)
            }
            // The returned path is ignored here, so a failed save gives no message.
            saveImage(thumbnail)
        }
        // Checked apart from the branches above; only a RESULT_OK (-1) result with data counts,
        // since cancels already returned.
        if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // This local list shadows the field; this.mFiles below is the field. If the extra is
            // missing, the !! on its indices throws.
            val mFiles=data.getParcelableArrayListExtra<MediaFile>("MEDIA_FILES")
            for (i in mFiles?.indices!!) {
                Log.e("cscj", mFiles[i].path.toString())
                val p = mFiles[i].path
                var fr: File? = null
                fr = File(p)
                this.mFiles!!.add(fr)
            }

            val sb = StringBuilder("")
            for (p in this.mFiles!!) {
                sb.append(p)
                sb.append(",")
            }
            val res = sb.toString()

            // Non-empty whenever mFiles has an entry: with /a.jpg and /b.jpg the text is
            // "/a.jpg,/b.jpg," and the substring drops the last comma.
            if (res.length > 0) {
                val str = sb.toString().substring(0, sb.toString().length - 1)
                file = File(str)
            }
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 into IMAGE_DIRECTORY on external storage and
     * records it in mainPic (anInt 0) or brandLOGO (anInt 1). Returns the absolute path, or ""
     * when writing fails (that field is then cleared) or anInt is neither 0 nor 1. A null bitmap
     * throws at the compress call.
     */
    fun saveImage(myBitmap: Bitmap?): String {
        Log.e("nklnklgnkl", "dsgsdsdgsdg")
        val bytes = ByteArrayOutputStream()
        // Compressed into memory first, so the file write below is one block of bytes.
        myBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(Environment.getExternalStorageDirectory().toString() + IMAGE_DIRECTORY)
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {

            // The mkdirs result is not checked; if the folder is still missing, createNewFile
            // throws and the catch below clears the field.
            wallpaperDirectory.mkdirs()
        }
        try {
            if(anInt==0) {
                Log.e("nklnklgnkl", "0")
                // Named from the current time in milliseconds, e.g. 123456789.jpg, so successive
                // saves get distinct names unless two fall in the same millisecond.
                val f = File(wallpaperDirectory, Calendar.getInstance().timeInMillis.toString() + ".jpg")
                mainPic=f
                f.createNewFile()
                val fo = FileOutputStream(mainPic)
                // use closes the stream even when write throws.
                fo.use { it.write(bytes.toByteArray()) }
                // Registers the new JPEG with the media store so it appears in galleries; no
                // completion callback is given.
                MediaScannerConnection.scanFile(this, arrayOf(mainPic!!.path), arrayOf("image/jpeg"), null)
                Log.e("fdfdgfdg",mainPic!!.absolutePath)
                return mainPic!!.absolutePath
            }else if(anInt==1) {
                val f = File(wallpaperDirectory, Calendar.getInstance().timeInMillis.toString() + ".jpg")
                brandLOGO=f
                f.createNewFile()
                val fo = FileOutputStream(brandLOGO)
                fo.use { it.write(bytes.toByteArray()) }
                MediaScannerConnection.scanFile(this, arrayOf(brandLOGO!!.path), arrayOf("image/jpeg"), null)
                Log.e("fdkjgfhjl",brandLOGO!!.absolutePath)
                return brandLOGO!!.absolutePath
            }

        } catch (e1: IOException) {
            e1.printStackTrace()
            if (anInt == 0) mainPic = null else if (anInt == 1) brandLOGO = null
        }

        return ""
    }

    /**
     * Sends the form fields, mainPic and logo (when picked) and every collected extra file as one
     * multipart POST to this product's URL. It blocks on the network, so it runs on the worker
     * thread started by the Update button.
     */
    internal fun doFileUpload_camera(mDetials: ArrayList<File>, token: String, product_no: String) {

        // Each input File is rebuilt from its path string, keeping the same paths in the same
        // order.
        val listOfFiles = java.util.ArrayList<File>()
        for (m in mDetials.indices) {
            val j = mDetials[m].toString()
            val f = File(j)
            listOfFiles.add(f)
        }
        val url = "https://api.shop.example/merchant/prod/$product_no"
        var response: HttpResponse? = null
        try {
            // A new Apache client per upload; the Authorization header carries the saved token.
            val httpClient: HttpClient = DefaultHttpClient()
            val postdata = HttpPost(url)
            postdata.addHeader("Authorization", token)
            postdata.addHeader("Host", "api.shop.example")

            var lightweigtBinarys: MutableList<FileBody> = java.util.ArrayList()
            var yourBinarys = java.util.ArrayList<FileBody>()
            // mainPic and brandLOGO are assigned only by saveImage, never from the loaded product,
            // so these parts carry only pictures chosen on this screen; one not chosen is left out
            // and the product keeps its current picture.
            if (brandLOGO != null) yourBinarys.add(FileBody(brandLOGO))
            val yourBinarys1 = java.util.ArrayList<FileBody>()
            if (mainPic != null) yourBinarys1.add(FileBody(mainPic))
            for (i in listOfFiles?.indices!!) {
                val bin = FileBody(listOfFiles[i])
                Log.e("bin1", "doFileUpload_camera: "+bin)
                lightweigtBinarys.add(bin)
            }
            val reqEntity: MultipartEntityBuilder = MultipartEntityBuilder.create()
            // BROWSER_COMPATIBLE mode writes part headers the way browsers do.
            reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)

            Log.e("fkfgfgfgl", "mainPic: "+yourBinarys1.getOrNull(0))
            Log.e("gfgfgfgg", "brandLOGO: "+yourBinarys.getOrNull(0))

            // The form text is read here on the worker thread, so it is the text present when the
            // thread reaches this point.
            reqEntity.addTextBody("title", findViewById<TextInputEditText>(R.id.ArabicTitle).text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("title_en", findViewById<TextInputEditText>(R.id.EnglishTitle).text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("details",  findViewById<TextInputEditText>(R.id.ArabicDetails).text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("details_en",  findViewById<TextInputEditText>(R.id.EnglishDetails).text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("price",  findViewById<TextInputEditText>(R.id.NewPrice).text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("oldprice",  findViewById<TextInputEditText>(R.id.oldPrice).text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("size", findViewById<TextInputEditText>(R.id.Size).text.toString() , ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("qty", findViewById<TextInputEditText>(R.id.Quantity).text.toString(), ContentType.TEXT_PLAIN)
            reqEntity.addTextBody("color",  findViewById<TextInputEditText>(R.id.Color).text.toString(), ContentType.TEXT_PLAIN)


            // Part order is mainPic, logo, then one images[] part per entry of mFiles; with two
            // picked files the request holds up to four file parts.
            if (yourBinarys1.isNotEmpty()) reqEntity.addPart("mainPic", yourBinarys1.get(0))
            if (yourBinarys.isNotEmpty()) reqEntity.addPart("logo", yourBinarys.get(0))
            for (i in lightweigtBinarys.indices) {

                reqEntity.addPart("images[]", lightweigtBinarys.get(i))

            }

            postdata.entity = reqEntity.build()
            // execute blocks until the server answers; any exception from here through the JSON
            // parse, including a body that is not JSON, goes to the catch below.
            response = httpClient.execute(postdata)
            val respEntity = response.entity

            val response_str = EntityUtils.toString(respEntity)

            println("response_str****** $response_str postdata")
            // Only a body that reports isSuccess counts as done: the dialog goes away and the
            // screen closes. A refusal keeps the screen open.
            if (respEntity != null && JSONObject(response_str).optString("isSuccess") == "true") {
                dialog.dismiss()
                // On success the screen closes without a message.
                finish()
                Log.e("asdgsdgsggsdsg", response_str)
                runOnUiThread { }

            } else {
                dialog.dismiss()
                Log.e("asdgsdgsggsdsg", response_str)
                // Toasts must be shown on the main thread, hence runOnUiThread.
                runOnUiThread { Toast.makeText(applicationContext,"Something Went Wrong",Toast.LENGTH_SHORT).show() }
            }

        } catch (e: java.lang.Exception) {
            // Any failure, network or parsing, dismisses the dialog and shows the same toast as a
            // refusal.
            dialog.dismiss()
            Log.e("Debug", "error:" + e.cause + e.toString())
            runOnUiThread { Toast.makeText(applicationContext,"Something Went Wrong",Toast.LENGTH_SHORT).show() }
        }


    }
}
