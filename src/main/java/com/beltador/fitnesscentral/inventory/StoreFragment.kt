/*
 * Shows a store screen: a list of item categories, a count of items left and a loading bar, all
 * fed by LiveData from a view model scoped to the hosting activity. The list adapter starts empty,
 * and each emission of categories replaces its contents. Tapping buy on a row opens a confirmation
 * dialog whose message shows the price and the item name in italics and the accent color.
 * Confirming starts the card-choosing activity with the item's details and finishes the current
 * activity. The observers are set up in onActivityCreated, after onCreateView has inflated the
 * layout whose views they look up.
 */
package com.beltador.fitnesscentral.inventory

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.network.models.ItemCategoryData
import com.beltador.fitnesscentral.ui.ChooseCard

import kotlin.LazyThreadSafetyMode

import org.koin.android.viewmodel.ViewModelOwner
import org.koin.android.viewmodel.ext.android.getViewModel

class StoreFragment : Fragment() {
    // Shared with the hosting activity
    private val itemViewModel: ItemViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The owner lambda makes Koin take the view model from the activity's store. Other
        // fragments of the same activity therefore get the same instance. requireActivity() throws
        // if the fragment is not attached, so first access must come after attachment.
        getViewModel<ItemViewModel>(
            owner = {
                ViewModelOwner.from(requireActivity())
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_store, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The list is set to empty before any LiveData emission. Each buy click passes the tapped
        // ItemCategoryData to the dialog.
        val adapter = InventoryItemCategoryAdapter(activity)
            .apply {
                list = emptyList()
                onBuyItemClicked = { makePaymentConfirmationDialog(it) }
            }
        requireView().findViewById<RecyclerView>(R.id.inventory_item_list).adapter = adapter
        // Null values are skipped, so the label keeps its last text; a value of 3 shows "3".
        itemViewModel.itemLeft.observe(this, Observer{ t ->
            t?.let {
                requireView().findViewById<TextView>(R.id.inventory_items_left_number).text = it.toString()
            }
        })

        // Each emission swaps in the whole list and redraws every row, with no per-item diffing.
        itemViewModel.itemCategories.observe(this, Observer {
            adapter.list = it
            adapter.notifyDataSetChanged()
        })

        // A null value leaves the visibility as it was. GONE rather than INVISIBLE lets the bar
        // give up its layout space.
        itemViewModel.categoryLoading.observe(this, Observer {
            it?.let {
                if (it) {
                    requireView().findViewById<ProgressBar>(R.id.store_progress).visibility = View.VISIBLE
                }else {
                    requireView().findViewById<ProgressBar>(R.id.store_progress).visibility = View.GONE
                }
            }
        })
    }

    private fun makePaymentConfirmationDialog(item: ItemCategoryData) {
        // This needs the fragment to be attached, because the cast fails when activity is null.
        val context = activity as Context
        AlertDialog.Builder(context).apply {
            setTitle("Inventory Purchase")
            val stringBuilder = SpannableStringBuilder()
            val italicSpan = StyleSpan(Typeface.ITALIC)
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent))
            // The italic and color spans cover exactly the same range, e.g. "₦500" for a price of
            // 500.
            val start = stringBuilder.length
            // append returns the same builder, so start and the new length bound exactly the price
            // text.
            stringBuilder
                .append("\u20a6" + item.price.toString())
                .setSpan(
                    colorSpan,
                    start,
                    stringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            stringBuilder
                .setSpan(
                    italicSpan,
                    start,
                    stringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

            stringBuilder.append(" will be deducted from your card \n and ")

            val italicSpan2 = StyleSpan(Typeface.ITALIC)
            val colorSpan2 = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent))
            // start2 is taken after the fixed text, so this span pair covers only the name and its
            // trailing space. For a name of "Towel", it covers "Towel ".
            val start2 = stringBuilder.length
            stringBuilder
                .append(item.name + " ")
                .setSpan(
                    colorSpan2,
                    start2,
                    stringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )


            stringBuilder
                .setSpan(
                    italicSpan2,
                    start2,
                    stringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )


            stringBuilder.append("will be added to your tab \n Proceed?")

            setMessage(stringBuilder)

            // Finishing removes the store's activity, so going back from ChooseCard does not
            // return here.
            setPositiveButton("Yes") { _, _ ->
                startActivity(
                    Intent(activity, ChooseCard::class.java)
                        .putExtra("item_id", item.id)
                        .putExtra("item_price", item.price)
                        .putExtra("item_payment", true)
                )
                activity?.finish()
            }
            setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
        }.create().apply {
            // If activity is null or already finishing, the dialog is created but never shown.
            activity?.let {
                if (!it.isFinishing) {
                    show()
                }
            }
        }
    }
}
