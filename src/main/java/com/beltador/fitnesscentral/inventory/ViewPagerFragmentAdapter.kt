/*
 * Feeds a two-page ViewPager2: position 0 creates a StoreFragment and any other position creates a
 * PurchaseFragment, with a new instance on each request.
 */
package com.beltador.fitnesscentral.inventory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerFragmentAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> StoreFragment()
            else -> PurchaseFragment()
        }
    }
}
