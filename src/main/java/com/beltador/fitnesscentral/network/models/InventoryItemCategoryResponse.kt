/*
 * Maps the JSON data key to itemCategoryData, a list of ItemCategoryData; missing keys take an
 * empty list, "", false or 0.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InventoryItemCategoryResponse(
    @Json(name = "data")
    val itemCategoryData: List<ItemCategoryData>? = listOf(),
    @Json(name = "message")
    val message: String = "",
    @Json(name = "status")
    val status: Boolean = false,
    @Json(name = "status_code")
    val statusCode: Int = 0,
    @Json(name = "success")
    val success: Boolean = false
)
