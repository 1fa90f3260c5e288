/*
 * Lets a merchant set a new password. The update button checks that the new password is non-empty
 * and matches its confirmation, then changePassword posts it with the stored token and closes the
 * screen on success. The token is read from MyPrefs in onCreate, which finishes before any click
 * can run.
 */
package com.syveto.Merchant

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.R
import com.syveto.others.AppsContants
import com.google.android.material.card.MaterialCardView

import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {
    /**
     * The Authorization header value, sent as-is; it stays empty when no TokenId has been saved.
     */
    var TOKEN: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<ImageView>(R.id.ic_back)?.setOnClickListener {
            finish()
        }
        findViewById<MaterialCardView>(R.id.btnUpdate)?.setOnClickListener {
            // Texts must match exactly and are not trimmed; an empty new password is not sent.
            if (findViewById<EditText>(R.id.textViewNewPassword).text.isEmpty()) {
                Toast.makeText(this, getString(R.string.enter_pass), Toast.LENGTH_SHORT).show()
            } else if (findViewById<EditText>(R.id.textViewNewPassword).text.toString() == findViewById<EditText>(R.id.textViewconfirmPassword).text.toString()) {
                changePassword()
            } else {
                Toast.makeText(this, getString(R.string.match_pass), Toast.LENGTH_SHORT).show()

            }
        }
        // Assigns the preferences object shared through AppsContants, which WebViewActivity also
        // sets; it must be assigned before TOKEN is read on the next line.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", AppCompatActivity.MODE_PRIVATE)
        TOKEN = AppsContants.sharedpreferences.getString("TokenId", "")


    }

    /**
     * Shows a progress dialog and posts the new password as a form body parameter. Both callbacks
     * run after this method returns, and each one dismisses the dialog.
     */
    fun changePassword() {
        val pleasewait = ProgressDialog(this)
        pleasewait.setMessage("please wait..")
        pleasewait.progress = 0
        pleasewait.show()
        AndroidNetworking.post("https://api.shop.example/merchant/profile")
            .addHeaders("Authorization", TOKEN)
            .addHeaders("Host", "api.shop.example")
            .addBodyParameter("Password", findViewById<EditText>(R.id.textViewNewPassword)?.text.toString())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    pleasewait.dismiss()
                    try {
                        // Success needs isSuccess to read as "true", which a JSON boolean true
                        // also yields through getString. Any other reply closes the dialog without
                        // a message and leaves the screen open.
                        if (response.has("isSuccess") && response.getString("isSuccess") == "true") {
                            Toast.makeText(this@ChangePasswordActivity, getString(R.string.pass_changed), Toast.LENGTH_SHORT).show()
                            finish()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }

                // Network or server errors only show a toast, so the user stays on the screen and
                // can retry.
                override fun onError(anError: ANError) {
                    pleasewait.dismiss()
                    Toast.makeText(this@ChangePasswordActivity, getString(R.string.something_wworng), Toast.LENGTH_SHORT).show()
                }
            })
    }
}
