/*
 * Bottom sheet that shows a QR code image for a product link, with edit and delete buttons.
 * onCreateView reads the stored language and inflates the viewer layout. onViewCreated wires the
 * buttons, then reads QRLINK from preferences, URL-encodes it and builds the query for a public
 * QR-image service. Coil loads the image from there into imgQR. QRLINK is read each time the view
 * is created, so it must be stored before the sheet opens; if it is absent, an empty data
 * parameter is sent.
 */
package com.syveto.Merchant.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import coil.api.load
import com.syveto.Merchant.fragment.addeditproducts.EditProduct
import com.syveto.R
import com.syveto.others.AppsContants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class QrCodeViewBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    lateinit var PRODUCT_ID: String
    lateinit var TOKEN_ID: String
    var Lang: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        Lang = AppsContants.sharedpreferences!!.getString("Language", "")
        return view(inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs in onViewCreated because requireView throws until onCreateView has returned a view.
        init()
        AppsContants.sharedpreferences = activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // The whole link is URL-encoded so its own query parameters, '#', '+', spaces and
        // non-ASCII text stay inside the data parameter unchanged.
        var productLink = Uri.encode(AppsContants.sharedpreferences!!.getString("QRLINK", "").toString())

        // For example, a link "a b?x=1" becomes data=a%20b%3Fx%3D1. The size parameter asks for a
        // 150 by 150 image.
        var linkQr = "https://api.qrserver.com/v1/create-qr-code/?size=150x150&data=$productLink"

        val imageView = requireView().findViewById<ImageView>(R.id.imgQR)
        // Coil fetches the image over the network asynchronously, so the ImageView stays empty
        // until the download finishes.
        imageView?.load(linkQr)
    }

    fun init() {
        requireView().findViewById<Button>(R.id.btn_edit)?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_Delete)?.setOnClickListener(this)


    }


    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.btn_Delete -> {

            }
            R.id.btn_edit -> {
                // EditProduct is started with no extras, so this sheet passes it no product id.
                activity?.startActivity(Intent(activity, EditProduct::class.java))
            }
        }
    }

    fun view(inflater: LayoutInflater, container: ViewGroup?): View {
        // Both language branches inflate the same qrcodeviewer layout.
        if (Lang == "ar") {
            return inflater.inflate(R.layout.qrcodeviewer, container, false)

        } else {
            return inflater.inflate(R.layout.qrcodeviewer, container, false)
        }
    }
}
