/*
 * Binds slot rows into a RecyclerView, each showing a name, a time range, the number reserved over
 * the capacity and a switch. Callers must set both list and onSlotSwitchClicked before the view
 * asks for items, because both are lateinit. Each bind sets a new switch listener that reports
 * that row's slot and its new checked state.
 */
package com.beltador.fitnesscentral.slot

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.network.models.Slot

/**
 * isReserved gives every row's switch its starting state.
 */
class SlotAdapter(private val context: Context?, private val isReserved: Boolean = false) :
    RecyclerView.Adapter<SlotAdapter.SlotHolder>() {
    lateinit var list: List<Slot>
    lateinit var onSlotSwitchClicked: ((Slot, Boolean) -> Unit)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.class_item, parent, false)
        return SlotHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        holder.bindSlot(list[position])
    }

    inner class SlotHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bindSlot(slot: Slot) {
            itemView.findViewById<TextView>(R.id.name).text = slot.name
            // A new listener replaces the one left by the row's earlier slot, so a toggle reports
            // the slot that is shown now.
            itemView.findViewById<SwitchCompat>(R.id.active).setOnCheckedChangeListener { _, isChecked ->
                onSlotSwitchClicked(slot, isChecked)
            }
            itemView.findViewById<TextView>(R.id.time).text = "${slot.startTime} - ${slot.endTime}"
            // For example, 3 reserved out of a capacity of 10 displays as 3/10.
            itemView.findViewById<TextView>(R.id.date).text = "${slot.reserved}/${slot.capacity}"
            // The listener is already attached, so if a recycled switch changes state here,
            // onSlotSwitchClicked fires. Each fragment acts only on the opposite state, so it
            // ignores that change.
            itemView.findViewById<SwitchCompat>(R.id.active).isChecked = isReserved
        }
    }
}
