/*
 * Static holder of the MyPrefs SharedPreferences; it is null until a screen or adapter assigns it.
 */
package com.syveto.others;

import android.content.SharedPreferences;

public class AppsContants {
    public static SharedPreferences sharedpreferences;
}
