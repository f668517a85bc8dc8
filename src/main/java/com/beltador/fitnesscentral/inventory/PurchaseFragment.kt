/*
 * Shows the purchase history, remaining quantity and a progress spinner for the item held in an
 * ItemViewModel shared with the host activity. Views are looked up in onActivityCreated, once the
 * fragment's view exists. The adapter is attached before the observers are registered, and each
 * observer drives one part of the layout from its matching LiveData.
 */
package com.beltador.fitnesscentral.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.beltador.fitnesscentral.R

import org.koin.android.viewmodel.ext.android.sharedViewModel

class PurchaseFragment : Fragment() {

    /**
     * sharedViewModel takes the instance from the activity, so other fragments in that activity
     * see the same selected item.
     */
    private val itemViewModel: ItemViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_purchases, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val purchaseHistoryListAdapter = InventoryItemHistoryAdapter(activity)
        // Starting with an empty list gives the adapter valid data before the first history
        // emission arrives.
        purchaseHistoryListAdapter.list = listOf()

        val listView =
            requireView().findViewById<RecyclerView>(R.id.inventory_purchase_history_list)
        listView.adapter = purchaseHistoryListAdapter

        itemViewModel.purchaseHistory.observe(this) {
            // In this branch only the empty view is shown, and the adapter keeps whatever list it
            // last held.
            if (it == null || it.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.purchase_empty_view).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.purchase_empty_view).visibility =
                    View.GONE
                purchaseHistoryListAdapter.list = it
                purchaseHistoryListAdapter.notifyDataSetChanged()
            }
        }
        // Observing itemLeft is what activates its mapping, which in turn triggers the category
        // and purchase-history fetches.
        itemViewModel.itemLeft.observe(this) {
            it?.also { left ->
                requireView().findViewById<TextView>(R.id.inventory_items_left_number_purchase).text =
                    "$left"
            }
        }
        // The spinner follows purchaseLoading, which is true while the history fetch is running.
        itemViewModel.purchaseLoading.observe(this) {
            it?.also { isLoading ->
                if (isLoading) {
                    requireView().findViewById<ProgressBar>(R.id.purchase_progress).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ProgressBar>(R.id.purchase_progress).visibility =
                        View.GONE
                }
            }
        }
    }
}
