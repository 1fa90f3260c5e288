/*
 * Shows a QR code for a fixed link: the link's ampersands are encoded, the link becomes the data
 * parameter of a QR-generator request, and Coil loads the image from that request into imgQR.
 */
package com.syveto

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import coil.Coil
import coil.request.LoadRequestBuilder

import java.net.URL

class KuchBhiActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kuch_bhi)

        // Escape "&" so the whole link is passed as the QR service's data parameter
        val text = "https://www.shop.example/msframework/qr_secure_actions.php?init=1&SecureCode=YOUR_SECURE_CODE".replace("&", "%26")
        val url = URL(text)
        findViewById<ImageView>(R.id.imgQR)?.let { imgView ->
            val url = "https://api.qrserver.com/v1/create-qr-code/?size=150x150&data=${url}"
            val loader = Coil.loader()
            val builder = LoadRequestBuilder(imgView.context, loader.defaults).data(url)
            builder.target(imgView)
            loader.load(builder.build())
        }

    }
}
