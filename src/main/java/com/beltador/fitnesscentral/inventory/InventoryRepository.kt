/*
 * Wraps each inventory call on the ApiInterface service. Every method reads the token through
 * Utilities with the stored Context, passes it with its own arguments to the matching service call
 * and returns that call's response. Any Exception thrown by the call is printed and turned into a
 * new response of the same type that carries only the exception message, so callers check the
 * response instead of catching.
 */
package com.beltador.fitnesscentral.inventory

import android.content.Context

import com.beltador.fitnesscentral.network.ApiInterface
import com.beltador.fitnesscentral.network.models.InventoryItemCategoryResponse
import com.beltador.fitnesscentral.network.models.InventoryListFetchResponse
import com.beltador.fitnesscentral.network.models.InventoryPurchaseHistoryResponse
import com.beltador.fitnesscentral.network.models.PurchaseItemResponse
import com.beltador.fitnesscentral.reusables.Utilities

class InventoryRepository(private val service: ApiInterface,val context:Context) {

    suspend fun fetchInventoryItems():InventoryListFetchResponse{
        // The token is read outside the try, so a failure in getToken reaches the caller instead
        // of becoming an error response.
        val token=Utilities.getToken(context)
        return try {
            service.fetchListOfInventoryItems(token)
        }catch (e:Exception){
            e.printStackTrace()
            // A null exception message becomes the text "null" through toString.
            InventoryListFetchResponse(message = e.message.toString())
        }
    }
    suspend fun fetchInventoryPurchaseHistory(id:Int):InventoryPurchaseHistoryResponse{
        val token=Utilities.getToken(context)
        return try {
            service.fetchInventoryPurchaseHistory(token,id)
        }catch (e:Exception){
            e.printStackTrace()
            InventoryPurchaseHistoryResponse(message = e.message.toString())
        }
    }
    suspend fun fetchInventoryItemCategoryWithId(id:Int):InventoryItemCategoryResponse{
        val token=Utilities.getToken(context)
        return try {
            service.fetchInventoryItemCategory(token,id)
        }catch (e:Exception){
            e.printStackTrace()
            InventoryItemCategoryResponse(message = e.message.toString())
        }
    }
    suspend fun purchaseItem(cardId: Int, itemId:Int):PurchaseItemResponse{
        val token=Utilities.getToken(context)
        return try {
            service.purchaseInventoryItem(token,cardId,itemId)
        }catch (e:Exception){
            e.printStackTrace()
            PurchaseItemResponse(message = e.message.toString())
        }
    }
}
