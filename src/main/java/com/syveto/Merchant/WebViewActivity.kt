/*
 * Relays to a PDF viewer: it reads the receipt URL saved in MyPrefs, opens the viewer titled
 * Receipt, and finishes straight away.
 */
package com.syveto.Merchant

import android.os.Bundle
import android.util.Log
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.syveto.R
import com.syveto.others.AppsContants
import com.rajat.pdfviewer.PdfViewerActivity

class WebViewActivity : AppCompatActivity() {

    var progressBar: ProgressBar? = null
    private var client: WebViewClient? = null
    private val CLICK_ON_WEBVIEW = 1
    private val CLICK_ON_URL = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)

        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", AppCompatActivity.MODE_PRIVATE)
        // Defaults to an empty string when nothing is saved, and even an empty value is still
        // passed to the viewer.
        var receiptURL = AppsContants.sharedpreferences.getString("RECIEPTURL", "")
        Log.e("dlkhfkj", "onCreate: $receiptURL")

        startActivity(

            PdfViewerActivity.buildIntent(
                this@WebViewActivity,
                receiptURL,
                false,
                "Receipt",
                "pdf directory to save",
                true
            )
        )

        // Finishing right after the launch removes this screen from the back stack, so Back from
        // the viewer skips it.
        finish()

    }
}
