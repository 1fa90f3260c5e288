/*
 * Describes a JSON reply with an error block, a success flag and a list of orders, and lets Fuel
 * turn a response body into it through Gson, which matches JSON keys to these exact property
 * names.
 */
package com.syveto.Merchant.fragment.myorders

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class DataReturnOrders(
    val errors: Errors,
    val isSuccess: Boolean,
    val orders: List<Order>
) {
    /**
     * Gson sets the Any-typed message from the JSON value it finds, such as a String, a map or
     * null.
     */
    data class Errors(
        val errorno: Int,
        val message: Any
    )

    /**
     * Every order field is a String, amounts and coordinates included, so callers must parse them
     * before doing arithmetic.
     */
    data class Order(
        val Address: String,
        val DeliveryAmount: String,
        val FirstName: String,
        val HashCode: String,
        val LastName: String,
        val Latitude: String,
        val Level: String,
        val Level_en: String,
        val LocationAmount: String,
        val LocationID: String,
        val Longitude: String,
        val No: String,
        val OrderCode: String,
        val OrderDetails: String,
        val OrderPDF: String,
        val Phone: String,
        val TotalAmount: String,
        val UserID: String,
        val actions: Actions
    ) {
        data class Actions(
            val accept: String
        )
    }

    class Deserializer : ResponseDeserializable<DataReturnOrders> {
        override fun deserialize(content: String): DataReturnOrders {
            // Gson fills Kotlin properties without calling the constructor, so a missing key
            // leaves a non-null property null.
            return Gson().fromJson(content, DataReturnOrders::class.java)
        }
    }
}
