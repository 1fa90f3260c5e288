/*
 * Models a JSON response carrying a success flag, error details and one member record, and lets
 * Fuel build it from a response body with Gson.
 */
package com.syveto.Merchant.fragment

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class DataOrderSearch(
    val errors: Errors,
    val isSuccess: Boolean,
    val member: Member
) {
    data class Errors(
        val errorno: String,
        val message: String
    )

    /**
     * The capitalized property names match the JSON keys, because Gson maps fields by name.
     */
    data class Member(
        val Address: String,
        val ClientID: String,
        val Email: String,
        val FirstName: String,
        val HashCode: String,
        val LastName: String,
        val Latitude: String,
        val Longitude: String,
        val No: String,
        val Phone: String
    )

    class Deserializer : ResponseDeserializable<DataOrderSearch> {
        override fun deserialize(content: String): DataOrderSearch? {
            // Gson sets fields reflectively, so absent keys leave these non-null properties null.
            return Gson().fromJson(content, DataOrderSearch::class.java)
        }
    }
}
