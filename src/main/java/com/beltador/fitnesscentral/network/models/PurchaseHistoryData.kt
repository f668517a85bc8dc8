/*
 * Holds one purchase entry of the list that InventoryPurchaseHistoryResponse carries under data;
 * each field declares a default for the constructor to use when no value is supplied.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseHistoryData(
    @Json(name = "amount")
    val amount: Int = 0,

    @Json(name = "count")
    val count: Int = 0,

    @Json(name = "date")
    val date: String = "",

    @Json(name = "id")
    val id: Int = 0,

    @Json(name = "inventory_item")
    val inventoryItem: String = "",

    @Json(name = "payment_status")
    val paymentStatus: String = "",

    @Json(name = "time")
    val time: String = ""
)
