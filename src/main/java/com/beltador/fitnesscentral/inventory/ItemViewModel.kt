/*
 * Holds the selected inventory item and loads its categories and purchase history on background
 * coroutines. Setting itemData feeds three mapped LiveData values. The itemLeft mapping also
 * starts both fetches, so they only run once something observes itemLeft. Each fetch sets its
 * loading flag, calls the repository, posts results only if the response reports status or
 * success, and then clears the flag.
 */
package com.beltador.fitnesscentral.inventory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beltador.fitnesscentral.network.models.Data
import com.beltador.fitnesscentral.network.models.ItemCategoryData
import com.beltador.fitnesscentral.network.models.PurchaseHistoryData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ItemViewModel(private val inventoryRepository: InventoryRepository) : ViewModel() {

    /**
     * This is the single input. Callers set it, and every derived value and fetch follows from it.
     */
    val itemData = MutableLiveData<Data>()

    // Each new item also triggers loading of its categories and purchase history
    val itemLeft: LiveData<Int> = Transformations.map(itemData) {
        fetchInventoryItemCategory(it.id)
        fetchInventoryPurchaseHistoryFor(it.id)
        it.quantity
    }
    val itemName: LiveData<String> = Transformations.map(itemData) { it.name }
    val itemId: LiveData<Int> = Transformations.map(itemData) { it.id }

    val itemCategories = MutableLiveData<List<ItemCategoryData>>()
    val purchaseHistory = MutableLiveData<List<PurchaseHistoryData>>()

    /**
     * Both flags start false, so observers see "not loading" before any fetch begins.
     */
    val purchaseLoading = MutableLiveData<Boolean>().also { it.value = false }
    val categoryLoading = MutableLiveData<Boolean>().also { it.value = false }

    private fun fetchInventoryPurchaseHistoryFor(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            purchaseLoading.postValue(true)
            val response = inventoryRepository.fetchInventoryPurchaseHistory(id)
            // On a failed response the previous list stays in place, but the loading flag is still
            // reset below.
            if (response.status || response.success) {
                purchaseHistory.postValue(
                    response.data.filter {
                        // Only entries whose item name matches the current itemName value
                        // (ignoring case) and whose payment status is Successful are kept.
                        it.inventoryItem.equals(
                            itemName.value,
                            ignoreCase = true
                        ) && it.paymentStatus.equals("Successful", ignoreCase = true)
                    }
                )
            }
            purchaseLoading.postValue(false)
        }
    }

    private fun fetchInventoryItemCategory(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            categoryLoading.postValue(true)
            val response = inventoryRepository.fetchInventoryItemCategoryWithId(id)
            // Categories are posted exactly as returned, with no filtering.
            if (response.status || response.success) {
                itemCategories.postValue(response.itemCategoryData)
            }
            categoryLoading.postValue(false)
        }
    }
}
