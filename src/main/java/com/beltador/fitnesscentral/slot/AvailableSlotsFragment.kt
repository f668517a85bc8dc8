/*
 * Lists the slots the user can still reserve, using a SlotViewModel shared through Koin with the
 * host activity. Each start builds a new SlotAdapter, attaches it to the list and observes the
 * available slots and the empty flag. Turning a row's switch on asks the view model to reserve
 * that slot by id.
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

class AvailableSlotsFragment : Fragment() {

    private val slotViewModel by sharedViewModel<SlotViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_available_slots, container, false)

    override fun onStart() {
        super.onStart()
        // The observers of an earlier start, with the adapter they fill, are replaced below.
        slotViewModel.availableSlots.removeObservers(this)
        slotViewModel.availableEmpty.removeObservers(this)

        // The list starts empty because getItemCount reads this lateinit list, which would throw
        // if it were still unset when the first layout pass runs.
        val slotAdapter = SlotAdapter(context).apply {
            list = emptyList()
            onSlotSwitchClicked = { slot, checked ->
                if (checked){
                    slotViewModel.reserveSlot(slot.id)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.available_list).adapter = slotAdapter
        // A null value is skipped. Each non-null list replaces the adapter's list as a whole and
        // rebinds every row.
        slotViewModel.availableSlots.observe(this, Observer {
            it?.let { list ->
                slotAdapter.list = list
                slotAdapter.notifyDataSetChanged()
            }
        })
        // True shows the empty-state layout and false hides it. A null value leaves the layout as
        // it is.
        slotViewModel.availableEmpty.observe(this, Observer {
            it?.let { isEmpty ->
                if(isEmpty){
                    requireView().findViewById<LinearLayout>(R.id.available_empty_view).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.available_empty_view).visibility = View.GONE
                }
            }
        })
    }
}
