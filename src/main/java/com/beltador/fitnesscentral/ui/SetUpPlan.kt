/*
 * Screen for setting up a plan: it installs its layout's toolbar as the action bar with a centred
 * custom title and a back arrow, and its new_plan button replaces it with PlansList. The back
 * arrow just finishes the activity.
 */
package com.beltador.fitnesscentral.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.beltador.fitnesscentral.R
import kotlinx.android.synthetic.main.activity_set_up_plan.*

class SetUpPlan : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_set_up_plan)

        setToolBar()


        // Finishing here means going back from PlansList does not return to this screen.
        new_plan.setOnClickListener{
            startActivity(Intent(this@SetUpPlan, PlansList::class.java))
            finish()
        }
    }



    private fun setToolBar() {
        // The toolbar has to become the support action bar first, or supportActionBar would not
        // refer to it for the settings below.
        setSupportActionBar(toolbar)
        val v = layoutInflater.inflate(R.layout.actionbar_background, null)
        val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER
        )
        val tv = v.findViewById<TextView>(R.id.actionbar_tv)
        tv.text = "Plan"
        supportActionBar?.setCustomView(v, params)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The up button uses its own back-arrow drawable and is handled in onOptionsItemSelected
        // as android.R.id.home.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
