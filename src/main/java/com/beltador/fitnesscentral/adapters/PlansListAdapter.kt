/*
 * Binds ChoosePlan entries to plans_item rows, showing the plan type, the capitalised description
 * and a naira-prefixed total price. Tapping a row sends the plan and its price to ClickListener.
 * The price is read back from the row's amount text without the currency sign. setList replaces
 * the list and redraws all rows.
 */
package com.beltador.fitnesscentral.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.models.ChoosePlan

class PlansListAdapter(
    val context: Context, var planList: List<ChoosePlan>,
    val callBack: ClickListener
) : RecyclerView.Adapter<PlansListAdapter.PlanHolder>() {


    interface ClickListener {
        fun setClick(choosePlan: ChoosePlan, charge: String)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanHolder {

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.plans_item,parent, false)
        return PlanHolder(view)
    }

    override fun getItemCount(): Int {
        return planList.size
    }

    override fun onBindViewHolder(holder: PlanHolder, position: Int) {
        holder.planName.text = planList[position].type
        holder.desc.text = planList[position].description.capitalize()
        if (planList[position].planType == "Recurring") {
            holder.amount.text = "₦${String.format("%.2f", (planList[position].setupFee.toDouble() + (planList[position].recurringAmount.toDouble())))}"
        } else {
            holder.amount.text = "₦${String.format("%.2f", (planList[position].setupFee.toDouble() + planList[position].chargeAmount.toDouble()))}"
        }
    }

    inner class PlanHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var planName: TextView = itemView.findViewById(R.id.plan_name)
        var amount: TextView = itemView.findViewById(R.id.plan_amount)
        var desc: TextView = itemView.findViewById(R.id.description)
        var cardView: LinearLayout = itemView.findViewById(R.id.plan_option)


        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {

            // adapterPosition is read at click time rather than captured at bind time, so the
            // lookup uses the row's current position.
            val plan = planList[adapterPosition]
            // Strip the leading currency sign from the displayed amount
            val charge = v?.findViewById<TextView>(R.id.plan_amount)?.text.toString().substring(1)
            // The charge passed on is the formatted text, e.g. "2600.00", not a number.
            callBack.setClick(plan, charge)
        }


    }

    fun setList(plans: List<ChoosePlan>) {
        // No item diffing is done, so every row is rebound.
        this.planList = plans
        notifyDataSetChanged()
    }

}
