/*
 * Shows the result of a payment according to the "status" string extra. "success" reveals the
 * success panel and points the single button at Dashboard. Any other value, or no extra, shows the
 * no_payment panel with a message and points the button at Plans. getInfo sets up the views, and
 * the click listener repeats the same status test on each tap. The activity finishes after
 * starting either screen.
 */
package com.beltador.fitnesscentral.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.beltador.fitnesscentral.R

class Payment : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setActionBar()
        getInfo(intent)
        val tryAgain: Button = findViewById(R.id.try_again)
        tryAgain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // intent is the activity's launching Intent, read again when the button is tapped.
                if (intent?.getStringExtra("status") =="success"){
                    startActivity(Intent(this@Payment, Dashboard::class.java))
                    finish()
                }
                else {
                    startActivity(Intent(this@Payment, Plans::class.java))
                    finish()
                }
            }

        })
    }

    private fun getInfo(intent: Intent?) {
        // The success branch only shows success_payment and leaves no_payment as the layout
        // defines it. The other branch hides success_payment itself.
        if (intent?.getStringExtra("status") == "success"){
            val wrapper: LinearLayout = findViewById(R.id.success_payment)
            wrapper.visibility = View.VISIBLE
            val tryAgain: Button = findViewById(R.id.try_again)
            tryAgain.text = "Dashboard"
        } else {
            val resultText: TextView = findViewById(R.id.result)
            resultText.text = "You_might_have_reserved_all_the_classes_scheduled_for_today.\nPlease_check_back_tomorrow."
            val wrapper: LinearLayout = findViewById(R.id.no_payment)
            wrapper.visibility = View.VISIBLE
            val successWrapper: LinearLayout = findViewById(R.id.success_payment)
            successWrapper.visibility = View.GONE
        }
    }

    /**
     * No toolbar is installed here, so this styles the theme's action bar. If there is none,
     * supportActionBar is null and every ?. call is skipped.
     */
    private fun setActionBar() {
        val inflater = layoutInflater
        val custom = inflater.inflate(R.layout.actionbar_background, null)
        val params = ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        val title: TextView = custom.findViewById(R.id.actionbar_tv)
        title.text = "Payment"
        supportActionBar?.setCustomView(custom, params)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Home finishes the activity and still falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this@Payment.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
