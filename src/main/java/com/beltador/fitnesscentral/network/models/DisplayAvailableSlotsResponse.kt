/*
 * Wraps a slot list with message and status fields. ApiInterface returns it when fetching,
 * reserving and unreserving slots, and every field has a default if its key is absent.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayAvailableSlotsResponse(
    @Json(name = "data")
    val data: List<Slot>? = listOf(),
    @Json(name = "message")
    val message: String = "",
    @Json(name = "status")
    val status: Boolean = false,
    @Json(name = "status_code")
    val statusCode: Int = 0,
    @Json(name = "success")
    val success: Boolean = false
)
