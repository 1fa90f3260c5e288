/*
 * Declares a callback that takes latitude, longitude and user ID strings.
 */
package com.syveto.Merchant.fragment.myorders.myinterfaces

interface CallingForAllOrderd {
    fun callmeanywhere(latitude:String,longitude:String,userID:String)
}
