/*
 * Settings screen offering language choice, logout, and navigation to DashboardFragment and
 * NotificationFragment. The layout is chosen from the stored "Language" value. Picking a language
 * writes it to "MyPrefs", applies a locale through LocaleUtils, then restarts MainActivity and
 * finishes the task's activities, so the next inflate uses the matching layout. Logout clears the
 * stored token and restarts in the same way.
 */
package com.syveto.Merchant.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syveto.MainActivity
import com.syveto.Merchant.LocaleUtils
import com.syveto.Merchant.ui.dashboard.DashboardFragment
import com.syveto.R
import com.syveto.others.AppsContants
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MerchantSettings : Fragment() {
    var rl_profile: RelativeLayout? = null
    var edt_logout: TextView? = null
    var rlLang: RelativeLayout? = null
    var rlNotification: RelativeLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are looked up with nullable results, so a layout lacking one of these ids leaves
        // that field null and its click handler unset.
        val root: View? = view(inflater, container)

        edt_logout = root?.findViewById(R.id.edtLogout)
        rlLang = root?.findViewById(R.id.rlLang)
        rl_profile = root?.findViewById(R.id.rl_profile)
        rlNotification = root?.findViewById(R.id.rlNotification)

        rlLang?.setOnClickListener {

            selectLang()

        }
        edt_logout?.setOnClickListener {
            logout()
        }
        rl_profile?.setOnClickListener {
            // Replaces content_frame in the activity and adds the transaction to the back stack,
            // so Back returns to this settings screen.
            requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(
                    R.id.content_frame,
                    DashboardFragment()
                ).commit()
        }
        rlNotification?.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(
                    R.id.content_frame,
                    NotificationFragment()
                ).commit()
        }
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    fun selectLang() {

        activity?.let {
            // English is on the negative button and Arabic on the positive one; each writes its
            // code with commit(), which saves synchronously, so the value is stored before
            // langcheck reads it back.
            MaterialAlertDialogBuilder(it)
                .setTitle(resources.getString(R.string.select_lang))
                .setMessage(resources.getString(R.string.sprefl))

                .setNegativeButton(resources.getString(R.string.english)) { dialog, which ->
                    // Respond to negative button press
                    AppsContants.sharedpreferences =
                        requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor = AppsContants.sharedpreferences.edit()
                    editor.putString("Language", "en")
                    editor.commit()
                    langcheck()

                }
                .setPositiveButton(resources.getString(R.string.arabic)) { dialog, which ->
                    AppsContants.sharedpreferences =
                        requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor = AppsContants.sharedpreferences.edit()
                    editor.putString("Language", "ar")
                    editor.commit()
                    langcheck()


                }

                .show()
        }

    }

    fun langcheck() {
        AppsContants.sharedpreferences =
            requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)

        val Lang = AppsContants.sharedpreferences.getString("Language", "").toString()
        // "en" maps to setLocale(…, 1), "ar" to 0, and any other value, including the empty
        // default, also maps to 1.
        if (Lang.equals("en", ignoreCase = false)) {
            LocaleUtils.setLocale(
                requireActivity(),
                1
            )
        } else if (Lang.equals("ar", ignoreCase = false)) {
            LocaleUtils.setLocale(requireActivity(), 0)
        } else {

            LocaleUtils.setLocale(
                requireActivity(),
                1
            )
        }

        // finishAffinity closes this activity and the ones below it in the task with the same
        // affinity, so only the new MainActivity remains and it builds its screens under the
        // chosen locale.
        startActivity(Intent(requireActivity(), MainActivity::class.java))
        requireActivity().finishAffinity()


    }

    fun view(inflater: LayoutInflater, container: ViewGroup?): View {

        AppsContants.sharedpreferences =
            activity?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)!!
        // Only an exact "ar" selects fragment_merchant_settingsar; a missing key returns "" and
        // gets the default layout. The `!!` above throws if the fragment is detached.
        return if (AppsContants.sharedpreferences.getString("Language", "") == "ar") {
            inflater.inflate(
                R.layout.fragment_merchant_settingsar, container, false
            )
        } else {
            inflater.inflate(
                R.layout.fragment_merchant_settings, container, false
            )
        }

    }

    fun logout() {
        // A plain Dialog using the logoutpopup layout; its window background is made transparent
        // below so only the layout's own drawing shows.
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.logoutpopup)
        val btn_yes = dialog.findViewById<Button>(R.id.btn_yes)
        val btn_cancel = dialog.findViewById<Button>(R.id.btn_cancel)

        btn_yes?.setOnClickListener {
            AppsContants.sharedpreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = AppsContants.sharedpreferences.edit()
            // The token is set to an empty string rather than removed, so readers using "" as the
            // default for "TokenId" see the same value either way.
            editor.putString("TokenId", "")
            editor.commit()
            dialog.dismiss()
            startActivity(Intent(activity, MainActivity::class.java))
            requireActivity().finishAffinity()


        }
        // Cancel only closes the popup and leaves the stored preferences unchanged.
        btn_cancel?.setOnClickListener {
            dialog.dismiss()

        }
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()
    }
}
