/*
 * Immutable data holding an order code, success flag and nested error details.
 */
package com.syveto.Merchant.fragment

data class DataMakeOrder(
    val orderCode: String,
    val isSuccess: Boolean,
    val errors: Errors
) {
    data class Errors(
        val errorno: Int,
        val message: Any
    )
}
