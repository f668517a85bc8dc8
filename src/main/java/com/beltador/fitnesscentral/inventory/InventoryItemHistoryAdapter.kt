/*
 * Lists past purchases. Each row shows the purchased item with its amount, and a second text shows
 * the date and time. Rows have no click handling.
 */
package com.beltador.fitnesscentral.inventory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.network.models.PurchaseHistoryData

class InventoryItemHistoryAdapter(private val context: Context?): RecyclerView.Adapter<InventoryItemHistoryAdapter.InventoryItemHistoryViewHolder>() {
    /**
     * The list is lateinit, so the owner must assign it before the RecyclerView first calls
     * getItemCount.
     */
    lateinit var list: List<PurchaseHistoryData>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryItemHistoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_inventory_history_item, parent,false)
        return InventoryItemHistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    override fun onBindViewHolder(holder: InventoryItemHistoryViewHolder, position: Int) {
        holder.bindItem(this.list[position])
    }
    inner class InventoryItemHistoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindItem(item: PurchaseHistoryData) {
            itemView.findViewById<TextView>(R.id.inventory_item_title).apply {
                // The title uses the same format as the category titles: the item, then the amount
                // in brackets after the escaped currency sign.
                text = "${item.inventoryItem} (\u20a6${item.amount})"
            }

            itemView.findViewById<TextView>(R.id.inventory_item_history_date).apply {
                // Only the part of date after its first space is kept, with the time on a new
                // line, so "A B" with time T shows B above T. A date without a space is kept
                // whole, because substringAfter returns the original string when the delimiter is
                // missing.
                text = "${item.date.substringAfter(" ")}\n${item.time}"
            }
        }
    }
}
