/*
 * Shows item categories as rows. Each row has a title made from the category's name and price, and
 * a buy image whose tap passes that category to onBuyItemClicked.
 */
package com.beltador.fitnesscentral.inventory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.network.models.ItemCategoryData

class InventoryItemCategoryAdapter(private val context: Context?): RecyclerView.Adapter<InventoryItemCategoryAdapter.InventoryItemCategoryViewHolder>() {
    /**
     * Both list and onBuyItemClicked are lateinit and must be assigned before the list is counted
     * or a buy image is tapped, or the access throws.
     */
    lateinit var list: List<ItemCategoryData>
    lateinit var onBuyItemClicked: (item: ItemCategoryData) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryItemCategoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.inventory_category_item, parent,false)
        return InventoryItemCategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InventoryItemCategoryViewHolder, position: Int) {
        holder.bindItem(list[position])
    }

    inner class InventoryItemCategoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindItem(item: ItemCategoryData) {
            // The listener is set on each bind, so a reused row's image reports the category the
            // row currently shows.
            itemView.findViewById<ImageView>(R.id.inventory_item_buy_img).setOnClickListener {
                onBuyItemClicked(item)
            }

            itemView.findViewById<TextView>(R.id.inventory_item_title).apply {
                // The title puts the price in brackets after an escaped currency sign, so a name
                // of Mat and a price of 200 give Mat followed by the sign and 200 inside brackets.
                text = "${item.name} (\u20a6${item.price})"
            }
        }
    }
}
