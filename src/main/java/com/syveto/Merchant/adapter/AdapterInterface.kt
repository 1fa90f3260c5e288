/*
 * Callback contract in which implementers receive an action string through calling.
 */
package com.syveto.Merchant.adapter

interface AdapterInterface {
    fun calling(actiontaker: String)

}
