/*
 * Shows one inventory item in two tabs, Store and Purchases, inside a ViewPager2. The item Data
 * from the launching intent goes into the ItemViewModel, whose itemName sets the title. Both the
 * back key and the back icon move the pager back one tab before they leave the screen.
 */
package com.beltador.fitnesscentral.inventory

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.network.models.Data

import org.koin.android.viewmodel.ext.android.viewModel

class ItemActivity : AppCompatActivity() {
    private val itemViewModel:ItemViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item)
        val adapter=ViewPagerFragmentAdapter(this)
        val viewPager:ViewPager2=findViewById(R.id.view_pager)
        viewPager.adapter=adapter
        // This value is read under InventoryActivity.ITEM_PARCEL_NAME. It is null when the extra
        // is missing and is stored as it is.
        val itemData=intent.getParcelableExtra<Data>(InventoryActivity.ITEM_PARCEL_NAME)
        itemViewModel.itemData.value=itemData
        itemViewModel.itemName.observe(this, Observer {
            if (it!=null){
                val itemName:TextView=this.findViewById(R.id.item_title)
                itemName.text=it
            }
        })
        val backButton:ImageView=findViewById(R.id.back_btn_img)
        backButton.setOnClickListener {
            // Goes through the override below, so the icon pages back the same way as the back
            // key.
            onBackPressed()
        }
        val tabLayout:TabLayout=findViewById(R.id.tabs)
        TabLayoutMediator(tabLayout,viewPager){tab,position->
            when(position){
                0->{
                    tab.text="Store"
                }
                1->{
                    tab.text="Purchases"
                }
            }
        }.attach()
    }

    override fun onBackPressed() {
        // On tab 1 the first press moves to tab 0, and only a press on tab 0 closes the activity.
        if (findViewById<ViewPager2>(R.id.view_pager).currentItem==0){
            super.onBackPressed()
        }else{
            findViewById<ViewPager2>(R.id.view_pager).currentItem=findViewById<ViewPager2>(R.id.view_pager).currentItem-1
        }
    }


}
