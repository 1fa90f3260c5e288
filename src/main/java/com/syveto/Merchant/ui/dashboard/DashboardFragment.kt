/*
 * Shows the merchant's profile from a backend endpoint and offers logout and edit-profile actions.
 * onCreateView reads the saved token into TOKEN, and showPROFILE sends it as the Authorization
 * header. onResume fetches the profile again, so it runs on every return to this screen. Logout
 * asks for confirmation, shows a progress dialog for two seconds, clears the saved token and
 * starts MainActivity, finishing the current host. TOKEN is read only once, in onCreateView,
 * before any fetch is sent.
 */
package com.syveto.Merchant.ui.dashboard

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProviders

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syveto.MainActivity
import com.syveto.Merchant.EditProfileActivity
import com.syveto.R
import com.syveto.others.AppsContants

import org.json.JSONException
import org.json.JSONObject

class DashboardFragment : Fragment() {

    /**
     * Empty when no token is saved; an empty value is still sent as the header.
     */
    var TOKEN: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        // The shared AppsContants preferences are pointed at this activity's "MyPrefs" file before
        // the token is read from it.
        AppsContants.sharedpreferences =
            activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Logout writes an empty string under the same key, so an empty token covers both a
        // logged-out user and one who never logged in.
        TOKEN = AppsContants.sharedpreferences.getString("TokenId", "")

        // The request returns asynchronously, and onResponse looks up each view through view?, so
        // fields are filled only while a view exists.
        showPROFILE()

        root.findViewById<Button>(R.id.btnLogout)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                var builder: AlertDialog.Builder
                // The Material alert theme is used from Lollipop on; older devices get the default
                // dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = AlertDialog.Builder(
                        requireActivity(),
                        android.R.style.Theme_Material_Light_Dialog_Alert
                    )
                } else {
                    builder = AlertDialog.Builder(requireActivity())
                }
                builder.setTitle(resources.getString(R.string.app_name))
                    .setMessage("Confirm logout?")
                    .setPositiveButton("OK",
                        DialogInterface.OnClickListener { dialog, which ->
                            // The host is kept, so the logout still ends after Back or a rotation
                            // has taken this fragment off it.
                            val host = requireActivity()
                            var progresdialog:ProgressDialog = ProgressDialog(host)
                            progresdialog.setMessage("Logging You Out.....")
                            progresdialog.show()
                            // The progress dialog closes with this view, so its window never
                            // outlives the activity.
                            viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                                if (event == Lifecycle.Event.ON_DESTROY) progresdialog.dismiss()
                            })
                            // Handler() binds to the calling thread's looper, here the main
                            // thread, so this block runs there 2000 ms later.
                            Handler().postDelayed(Runnable {
                                // The ON_DESTROY observer may already have closed the dialog, so
                                // it is dismissed only if it is still showing.
                                if(progresdialog.isShowing)
                                {
                                    progresdialog.dismiss()
                                }
                                AppsContants.sharedpreferences = host.getSharedPreferences(
                                    "MyPrefs",
                                    Context.MODE_PRIVATE
                                )

                                var editor = AppsContants.sharedpreferences.edit()
                                editor.putString("TokenId", "")
                                // commit writes synchronously, so the empty token is stored before
                                // the next activity starts.
                                editor.commit()
                                val intent = Intent(host, MainActivity::class.java)
                                host.startActivity(intent)
                                // Finishing the host removes it from the back stack, so Back does
                                // not return to the dashboard.
                                host.finish()
                            },2000)
                            // The confirmation dialog closes at once while the delayed logout
                            // keeps running.
                            dialog.dismiss()
                        })
                    .setNegativeButton("Cancel",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                    .setIcon(R.drawable.logout)
                    .show()
            }

        })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ic_edit)?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // No result is awaited; onResume's refetch is what shows changes made in
                // EditProfileActivity.
                activity?.startActivity( Intent(activity, EditProfileActivity::class.java))
            }

        })
    }

    override fun onResume() {
        super.onResume()

        showPROFILE()
    }

    fun showPROFILE() {
        // GET with the token header; an empty TOKEN still sends the request.
        AndroidNetworking.get("https://api.shop-backend.example/merchant/profile")
            .addHeaders("Authorization", TOKEN)
            .setTag("")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.e("response", "" + response)

                    try {
                        // Fields are set only when isSuccess exists and its string form equals
                        // "true"; any other response is ignored without a log.
                        if (response.has("isSuccess")) {
                            if (response.getString("isSuccess").equals("true")) {
                                // Re-parsing the string form accepts the profile whether the
                                // server sends a nested object or a JSON-encoded string.
                                var recentObject = JSONObject(response.getString("profile"))
                                // getString throws when a key is missing, so later fields stay
                                // unset: without "Phone", company name and email update, and the
                                // rest keep their old text.
                                view?.findViewById<TextView>(R.id.textViewCompanyName)?.setText(recentObject.getString("CompanyName"))
                                view?.findViewById<TextView>(R.id.textViewEmail)?.setText(recentObject.getString("Email"))
                                view?.findViewById<TextView>(R.id.textViewMobileNum)?.setText(recentObject.getString("Phone"))
                                view?.findViewById<TextView>(R.id.textViewAddress)?.setText(recentObject.getString("Address"))
                                view?.findViewById<TextView>(R.id.txtName)?.setText(recentObject.getString("UserName"))
                                // The same UserName fills two separate views.
                                view?.findViewById<TextView>(R.id.textViewName)?.setText(recentObject.getString("UserName"))
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Log.e("anError", "" + e.message)
                    }
                }

                override fun onError(anError: ANError) {
                    // On a network or HTTP error, fields keep their previous text.
                    Log.e("anError", "" + anError.message)
                }
            })
    }

}
