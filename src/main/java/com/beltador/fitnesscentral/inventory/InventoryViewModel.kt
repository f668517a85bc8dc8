/*
 * Holds the state of the inventory list screen. fetchInventoryList sets loading, loads the items
 * through the repository on the IO dispatcher, then publishes either the response or its message
 * and clears loading.
 */
package com.beltador.fitnesscentral.inventory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beltador.fitnesscentral.network.models.Data
import com.beltador.fitnesscentral.network.models.InventoryListFetchResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InventoryViewModel(private val inventoryRepository: InventoryRepository):ViewModel() {
    val response=MutableLiveData<InventoryListFetchResponse>()
    /**
     * Updates only when a successful response is posted, so a failed fetch keeps the earlier list.
     */
    val list:LiveData<List<Data>> =Transformations.map(response) {
        it.data
    }
    val loading=MutableLiveData<Boolean>()
    val errorMessage=MutableLiveData<String>()

    init {
        loading.value=false
    }

    fun fetchInventoryList(){
        loading.value=true
        // This runs off the main thread, so the results below use postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val resp=inventoryRepository.fetchInventoryItems()
            if (resp.success){
                response.postValue(resp)
            }else{
                errorMessage.postValue(resp.message)
            }
            // Loading is reset after both outcomes.
            loading.postValue(false)
        }
    }


}
