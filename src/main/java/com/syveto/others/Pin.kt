/*
 * Serializable pairing of a MyLatLng with an optional, mutable title.
 */
package com.syveto.others

import java.io.Serializable

class Pin(latLng: MyLatLng, title: String?) : Serializable {
    var latLng:MyLatLng = latLng
    var title:String? = title
}
