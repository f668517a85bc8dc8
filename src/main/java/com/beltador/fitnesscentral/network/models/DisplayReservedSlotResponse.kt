/*
 * Models a response whose data key holds one Slot or null, and every property has a default used
 * when its key is missing.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayReservedSlotResponse(
    @Json(name = "data")
    val data: Slot? = null,
    @Json(name = "message")
    val message: String = "",
    @Json(name = "status")
    val status: Boolean = false,
    @Json(name = "status_code")
    val statusCode: Int = 0,
    @Json(name = "success")
    val success: Boolean = false
)
