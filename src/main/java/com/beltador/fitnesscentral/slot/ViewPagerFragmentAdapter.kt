/*
 * Supplies the slot screen's two pager pages, creating the available-slots fragment at position 0
 * and the reserved-slot fragment at position 1.
 */
package com.beltador.fitnesscentral.slot

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerFragmentAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        // Must match the positions createFragment handles; any other position throws.
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> AvailableSlotsFragment()
            1 -> ReservedSlotFragment()
            else -> {
                throw IndexOutOfBoundsException("This Index $position does not match any of the parameters in the ViewPagerAdapter")
            }
        }
    }
}
