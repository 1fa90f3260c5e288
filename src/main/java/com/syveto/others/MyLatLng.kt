/*
 * A serializable coordinate pair, so it can travel as the ARG_LAT_LNG intent extra.
 */
package com.syveto.others

import java.io.Serializable

class MyLatLng(val latitude: Double, val longitude: Double) : Serializable
