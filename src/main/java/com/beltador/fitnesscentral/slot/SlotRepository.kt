/*
 * Wraps the four slot calls on ApiInterface, so each reads the stored token through
 * Utilities.getToken and passes it with the request. Any thrown exception is turned into a
 * response object whose message holds the exception text, instead of being propagated. Reserve and
 * unreserve send the slot id as a string and reuse the available-slots response type.
 */
package com.beltador.fitnesscentral.slot

import android.content.Context
import com.beltador.fitnesscentral.network.ApiInterface
import com.beltador.fitnesscentral.network.models.DisplayAvailableSlotsResponse
import com.beltador.fitnesscentral.network.models.DisplayReservedSlotResponse
import com.beltador.fitnesscentral.reusables.Utilities

class SlotRepository (
    private val service: ApiInterface,
    private val context: Context
) {
    suspend fun fetchAvailableSlots() : DisplayAvailableSlotsResponse {
        // The token is read before the try, so an exception from getToken is not caught here and
        // reaches the caller.
        val token = Utilities.getToken(context)
        return try {
             service.fetchAvailableSlots(token)
        } catch (ex: Exception){
            ex.printStackTrace()
            // On failure only message is set, and a null exception message becomes the text "null"
            // through toString.
            DisplayAvailableSlotsResponse(
                message = ex.message.toString()
            )
        }
    }

    suspend fun fetchUserReservedSlots() : DisplayReservedSlotResponse {
        val token = Utilities.getToken(context)
        return try {
             service.fetchUserReservedSlots(token)
        } catch (ex: Exception){
            ex.printStackTrace()
            DisplayReservedSlotResponse(
                message = ex.message.toString()
            )
        }
    }
    suspend fun reserveSlot(slotId : Int) : DisplayAvailableSlotsResponse{
        val token = Utilities.getToken(context)
        return try {
            // slotId is sent as its decimal string, so 7 goes out as "7".
            service.reserveSlot(token, slotId.toString())
        } catch (ex: Exception){
            ex.printStackTrace()
            DisplayAvailableSlotsResponse(
                message = ex.message.toString()
            )
        }
    }
    suspend fun unReserveSlot(slotId : Int) : DisplayAvailableSlotsResponse {
        val token = Utilities.getToken(context)
        return try {
            service.unReserveSlot(token, slotId.toString())
        } catch (ex: Exception){
            ex.printStackTrace()
            DisplayAvailableSlotsResponse(
                message = ex.message.toString()
            )
        }
    }
}
