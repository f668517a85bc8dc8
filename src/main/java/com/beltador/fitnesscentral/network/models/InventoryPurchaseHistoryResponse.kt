/*
 * Holds a purchase history response with defaults for every property, and here data cannot be
 * null, with an empty list as its default.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InventoryPurchaseHistoryResponse(
    @Json(name = "data") val data: List<PurchaseHistoryData> = emptyList(),
    @Json(name = "message") val message: String = "",
    @Json(name = "status") val status: Boolean = false,
    @Json(name = "status_code") val statusCode: Int = 0,
    @Json(name = "success") val success: Boolean = false
)
