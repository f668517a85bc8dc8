/*
 * Wires dependencies with Koin: one shared ApiInterface from RetrofitClient, repositories as
 * singletons and view models from the viewModel factory, each constructor argument resolved by
 * type with get(). start must run with the Application before anything is requested.
 */
package com.beltador.fitnesscentral.di

import android.app.Application
import com.beltador.fitnesscentral.inventory.InventoryRepository
import com.beltador.fitnesscentral.inventory.InventoryViewModel
import com.beltador.fitnesscentral.inventory.ItemViewModel
import com.beltador.fitnesscentral.inventory.PurchaseViewModel
import com.beltador.fitnesscentral.network.ApiInterface
import com.beltador.fitnesscentral.network.models.RetrofitClient
import com.beltador.fitnesscentral.slot.SlotRepository
import com.beltador.fitnesscentral.slot.SlotViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Built once, when this file's properties first initialise, so every module shares this instance.
 */
val api: ApiInterface = RetrofitClient.makeApiService()

val inventoryModule = module {
    single { api }

    viewModel { ItemViewModel(get()) }
    viewModel { InventoryViewModel(get()) }
    single { InventoryRepository(get(), get()) }
    viewModel { PurchaseViewModel(get()) }
}

val slotModule = module {
    single { SlotRepository(get(), get()) }
    viewModel { SlotViewModel(get())  }
}

fun start(myApplication: Application) {
    startKoin {
        androidContext(myApplication)
        // Both modules load together, so slotModule's get() calls can resolve definitions from
        // inventoryModule.
        modules(listOf(inventoryModule, slotModule))
    }
}
