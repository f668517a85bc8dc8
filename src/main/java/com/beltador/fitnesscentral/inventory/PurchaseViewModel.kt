/*
 * Runs a purchase of one inventory item with one card, and exposes the response, its message and a
 * loading flag.
 */
package com.beltador.fitnesscentral.inventory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beltador.fitnesscentral.network.models.PurchaseItemResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PurchaseViewModel(private val repository: InventoryRepository) : ViewModel() {

    val purchaseResponse = MutableLiveData<PurchaseItemResponse>()

    val message: LiveData<String> = Transformations.map(purchaseResponse) { it.message }

    val loading = MutableLiveData<Boolean>().also { it.value = false }

    fun makePaymentForInventoryItem(cardId: Int, itemId: Int) {
        // This uses value, not postValue, so the flag is set at once, and the method must be
        // called on the main thread.
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            val purchase = repository.purchaseItem(cardId, itemId)
            // The response is posted whatever its outcome, and message is derived from it.
            purchaseResponse.postValue(purchase)
            // Clearing the flag is posted after the response, so both updates arrive on the main
            // thread in that order.
            loading.postValue(false)
        }
    }

}
