/*
 * Declares a callback with one argument-free method named callmeanywhere.
 */
package com.syveto.Merchant.fragment.myorders.myinterfaces

interface CallingForNewOrders {
    fun callmeanywhere()
}
