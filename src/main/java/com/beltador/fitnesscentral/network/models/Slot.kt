/*
 * Holds one slot as read from JSON: name, location, start and end times, capacity and reserved
 * count. Every property has a default, so the adapter can fill in any missing key.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Slot(
    @Json(name = "capacity") val capacity: Int = 0,
    @Json(name = "end_time") val endTime: String = "",
    @Json(name = "id") val id: Int = 0,
    @Json(name = "location") val location: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "reserved") val reserved: Int = 0,
    @Json(name = "start_time") val startTime: String = ""
)
