/*
 * Holds the reply to a purchase request; each property's default is used when its key is missing,
 * and data holds any JSON value.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseItemResponse(
    @Json(name = "data")
    val `data`: Any? = null,
    @Json(name = "message")
    val message: String = "",
    @Json(name = "status")
    val status: Boolean = false,
    @Json(name = "status_code")
    val statusCode: Int = 0,
    @Json(name = "success")
    val success: Boolean = false
)
