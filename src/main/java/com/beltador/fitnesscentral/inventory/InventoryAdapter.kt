/*
 * Binds a list of inventory Data items to card rows, each showing the item's name and remaining
 * quantity. A tap on a card hands that item to the onItemClicked callback that the owning screen
 * sets.
 */
package com.beltador.fitnesscentral.inventory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.network.models.Data

class InventoryAdapter(private val context: Context): RecyclerView.Adapter<InventoryAdapter.InventoryViewHolder>() {
    /**
     * Both properties are lateinit. The list must be set before the RecyclerView asks for a count,
     * and onItemClicked must be set before any card is tapped, or the access throws.
     */
    lateinit var list: List<Data>
    lateinit var onItemClicked: (item: Data) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.inventory_item, parent,false)
        return InventoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    override fun onBindViewHolder(holder: InventoryViewHolder, position: Int) {
        holder.bindItem(this.list[position])
    }
    inner class InventoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindItem(item: Data) {
            itemView.findViewById<TextView>(R.id.item_title).apply {
                text = item.name
            }

            itemView.findViewById<TextView>(R.id.item_quantity).apply {
                // A quantity of 5 shows as "5 Pieces left".
                text = "${item.quantity} Pieces left"
            }

            // The listener is replaced on every bind, so a recycled card reports the item it now
            // shows.
            itemView.findViewById<CardView>(R.id.item_card).setOnClickListener {
                onItemClicked(item)
            }
        }
    }
}
