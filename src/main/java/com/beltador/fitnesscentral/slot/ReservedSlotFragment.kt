/*
 * Lists the user's reserved slots from the SlotViewModel that AvailableSlotsFragment also uses.
 * Each start attaches a new SlotAdapter, whose switches all show as on, and observes the reserved
 * slots and the empty flag. Turning a switch off asks the view model to cancel that slot's
 * reservation by id, while turning it on does nothing.
 */
package com.beltador.fitnesscentral.slot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.beltador.fitnesscentral.R
import org.koin.android.viewmodel.ext.android.sharedViewModel

class ReservedSlotFragment : Fragment() {

    private val slotViewModel by sharedViewModel<SlotViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_reserved_slots, container, false)

    override fun onStart() {
        super.onStart()
        // The observers of an earlier start, with the adapter they fill, are replaced below.
        slotViewModel.reservedSlots.removeObservers(this)
        slotViewModel.reservedEmpty.removeObservers(this)

        // Passing true makes every bound row start with its switch on, since each slot shown here
        // is already reserved.
        val slotAdapter = SlotAdapter(context, true).apply {
            // This is set to empty before the first value arrives, so that getItemCount can read
            // the lateinit list safely.
            list = emptyList()
            onSlotSwitchClicked = { slot, checked ->
                if (!checked){
                    slotViewModel.unReserveSlot(slot.id)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.reserved_list).adapter = slotAdapter
        // Each non-null list replaces the previous list in full and triggers a full redraw. A null
        // list is ignored.
        slotViewModel.reservedSlots.observe(this, Observer {
            it?.let { list ->
                slotAdapter.list = list
                slotAdapter.notifyDataSetChanged()
            }
        })
        // Only a non-null flag changes the empty view: true shows it and false hides it.
        slotViewModel.reservedEmpty.observe(this, Observer {
            it?.let { isEmpty ->
                if(isEmpty){
                    requireView().findViewById<LinearLayout>(R.id.reserved_empty_view).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.reserved_empty_view).visibility = View.GONE
                }
            }
        })
    }
}
