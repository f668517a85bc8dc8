/*
 * Holds one item category from the API; any field not given a value keeps the default declared
 * here.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItemCategoryData(
    @Json(name = "buy_count")
    val buyCount: Int = 0,

    @Json(name = "id")
    val id: Int = 0,

    @Json(name = "name")
    val name: String = "",

    @Json(name = "price")
    val price: Int = 0
)
