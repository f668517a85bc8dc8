/*
 * Holds the slot screen's state in LiveData and fills it from SlotRepository in coroutines on the
 * IO dispatcher, hence postValue everywhere. Each method posts loading true before its repository
 * call and false after. Reserve and unreserve refresh through the fetch methods, which launch
 * separate coroutines, so those updates may land after the caller has cleared loading.
 */
package com.beltador.fitnesscentral.slot

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beltador.fitnesscentral.network.models.Slot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlotViewModel(private val repository: SlotRepository) : ViewModel() {
    val availableSlots = MutableLiveData<List<Slot>>()
    val reservedSlots = MutableLiveData<List<Slot>>()
    val errorMessage = MutableLiveData<String>()
    /**
     * Tab labels; indexes 0 and 1 line up with the pages ViewPagerFragmentAdapter creates.
     */
    val titles = listOf("Available", "Reserved")

    /**
     * Starts false so no empty state shows before the first fetch answers.
     */
    val availableEmpty = MutableLiveData<Boolean>().apply {
        value = false
    }

    val reservedEmpty = MutableLiveData<Boolean>().apply {
        value = false
    }
    val loading = MutableLiveData<Boolean>().apply { value = false }

    // fetches all available slots
    fun fetchAvailableSlots() {
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            val response = repository.fetchAvailableSlots()
            if (response.success) {
                // An empty or null list empties availableSlots too, so no slot already taken stays
                // listed.
                if (response.data.isNullOrEmpty()) {
                    availableSlots.postValue(emptyList())
                    availableEmpty.postValue(true)
                } else {
                    availableSlots.postValue(response.data)
                    availableEmpty.postValue(false)
                }
            } else {
                // On failure the lists and empty flags keep their previous values.
                errorMessage.postValue(response.message)
            }
            loading.postValue(false)
        }
    }

    // fetch reserved slot for current user
    fun fetchReservedSlots() {
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            val response = repository.fetchUserReservedSlots()
            // Success with null data counts as no reservation, as does a failed call.
            if (response.success && response.data != null) {
                // The repository yields a single slot, wrapped so the tab can show it as a
                // one-item list.
                reservedSlots.postValue(listOf(response.data))
                reservedEmpty.postValue(false)
            } else {
                reservedEmpty.postValue(true)
                errorMessage.postValue(response.message)
            }
            loading.postValue(false)
        }
    }

    fun reserveSlot(slotId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            val response = repository.reserveSlot(slotId)
            if (response.success) {
                fetchReservedSlots()
            }
            // Runs even when reserving fails, so the available list matches the server either way.
            fetchAvailableSlots()
            errorMessage.postValue(response.message)
            loading.postValue(false)
        }
    }

    fun unReserveSlot(slotId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            val response = repository.unReserveSlot(slotId)
            if (response.success) {
                fetchAvailableSlots()
                // Cleared locally instead of refetching reserved slots.
                reservedSlots.postValue(emptyList())
                reservedEmpty.postValue(true)
            }
            errorMessage.postValue(response.message)
            loading.postValue(false)
        }
    }
}
