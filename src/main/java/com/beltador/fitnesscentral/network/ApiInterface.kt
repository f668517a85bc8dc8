/*
 * Declares the Retrofit endpoints for slot booking and inventory, each a suspend call that sends
 * the caller's token as a query parameter and returns a response model decoded from JSON. Callers
 * must pass the token on every call. No header or body is set here, so even the POST requests
 * carry all their inputs in the query string.
 */
package com.beltador.fitnesscentral.network

import com.beltador.fitnesscentral.network.models.DisplayAvailableSlotsResponse
import com.beltador.fitnesscentral.network.models.DisplayReservedSlotResponse
import com.beltador.fitnesscentral.network.models.InventoryItemCategoryResponse
import com.beltador.fitnesscentral.network.models.InventoryListFetchResponse
import com.beltador.fitnesscentral.network.models.InventoryPurchaseHistoryResponse
import com.beltador.fitnesscentral.network.models.PurchaseItemResponse

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {

    /**
     * Returns the same slot-listing model as fetchAvailableSlots rather than a single reservation,
     * so the reply can be read as a slot list.
     */
    @POST("reserve-a-slot")
    suspend fun reserveSlot(
        @Query("token") token: String,
        @Query("slot_id") slotId: String,
    ): DisplayAvailableSlotsResponse


    @POST("display-available-slots")
    suspend fun fetchAvailableSlots(
        @Query("token") token: String
    ): DisplayAvailableSlotsResponse

    /**
     * Like reserveSlot, this returns the slot-listing model rather than the reserved-slot model
     * that fetchUserReservedSlots uses.
     */
    @POST("unreserve-a-slot")
    suspend fun unReserveSlot(
        @Query("token") token: String,
        @Query("slot_id") slotId: String,
    ): DisplayAvailableSlotsResponse

    @POST("display-member-reserved-slots")
    suspend fun fetchUserReservedSlots(
        @Query("token") token: String
    ): DisplayReservedSlotResponse

    @GET("inventory-items")
    suspend fun fetchListOfInventoryItems(
        @Query("token") token: String
    ): InventoryListFetchResponse

    @POST("purchase_item")
    suspend fun purchaseInventoryItem(
        @Query("token") token: String,
        @Query("card_id") cardId: Int,
        @Query("inventory_category_id") categoryId: Int
    ): PurchaseItemResponse

    @GET("inventory-item-categories")
    suspend fun fetchInventoryItemCategory(
        @Query("token") token: String,
        @Query("inventory_id") id: Int
    ): InventoryItemCategoryResponse

    @GET("purchase-histories")
    suspend fun fetchInventoryPurchaseHistory(
        @Query("token") token: String,
        @Query("inventory_item_id") itemId: Int
    ): InventoryPurchaseHistoryResponse
}
