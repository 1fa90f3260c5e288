/*
 * Switches the app language in place by rewriting the resource configuration. Views already on
 * screen keep their text until they are inflated again.
 */
package com.syveto.Merchant

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * Applies the chosen language: index 0 is Arabic, anything else English.
 */
object LocaleUtils {

    fun setLocale(activity: Activity, index: Int) {
        val locale = Locale(if (index == 0) "ar" else "en")
        Locale.setDefault(locale)
        update(activity.resources, locale)
        // The application resources are updated too, so strings read through the app context
        // follow the same language.
        update(activity.applicationContext.resources, locale)
    }

    @Suppress("DEPRECATION")
    private fun update(resources: Resources, locale: Locale) {
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
