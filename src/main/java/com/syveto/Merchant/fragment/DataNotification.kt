/*
 * Holds the parsed notification response. Gson matches JSON keys to these property names exactly,
 * and the nested Deserializer lets Fuel build the whole tree from a response string.
 */
package com.syveto.Merchant.fragment

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class DataNotification(
    val counts: Counts,
    val Notifications: List<Notification>,
    val RecentOrders: List<Any>,
    val errors: Errors,
    val isSuccess: Boolean
)
{

        class Deserializer : ResponseDeserializable<DataNotification> {
            /**
             * Gson sets fields by reflection, so a key missing from the JSON leaves its property
             * null, whatever its Kotlin type.
             */
            override fun deserialize(content: String): DataNotification = Gson().fromJson(content, DataNotification::class.java)
        }

    /**
     * Each count arrives as a list of one-field objects, not as a plain number.
     */
    data class Counts(
        val CallCounts: List<CallCount>,
        val OrdersCounts: List<OrdersCount>,
        val ProductsCounts: List<ProductsCount>
    ) {
        data class CallCount(
            val calls: Int
        )

        data class OrdersCount(
            val orders: Int
        )

        data class ProductsCount(
            val products: Int
        )
    }

    data class Notification(
        val ActionTime: String,
        val ActionTime_en: String,
        val CurrentTimeStamp: String,
        val CustomID: String,
        val CustomLinkURL: String,
        val Details: String,
        val Details_en: String,
        val HashCode: String,
        val No: Int,
        val SenderID: Int,
        val SubTitle: String,
        val SubTitle_en: String,
        val Title: String,
        val Title_en: String
    )

    /**
     * The message field is typed Any, so it holds whatever JSON shape the server sends.
     */
    data class Errors(
        val errorno: Int,
        val message: Any
    )
}
