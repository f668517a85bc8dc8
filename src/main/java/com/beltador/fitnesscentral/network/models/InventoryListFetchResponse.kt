/*
 * Holds a list response in which every property has a default, so any key missing from the JSON
 * falls back to that default.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InventoryListFetchResponse(
    @Json(name = "data") val data: List<Data>? = emptyList(),
    @Json(name = "message") val message: String = "",
    @Json(name = "status") val status: Boolean = false,
    @Json(name = "status_code") val statusCode: Int = 0,
    @Json(name = "success") val success: Boolean = false
)
