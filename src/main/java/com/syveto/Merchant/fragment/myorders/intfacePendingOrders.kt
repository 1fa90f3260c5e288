/*
 * Declares one no-argument callback, callMe, for implementers to define.
 */
package com.syveto.Merchant.fragment.myorders

interface intfacePendingOrders {


    fun callMe()
}
