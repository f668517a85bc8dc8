/*
 * Hosts a ViewPager2 of slot fragments joined to a TabLayout, backed by a Koin-injected
 * SlotViewModel. onCreate asks the view model to load both the available and the reserved slots.
 * It then observes the view model's loading flag to show or dismiss one loading dialog, and its
 * error messages to show an alert.
 */
package com.beltador.fitnesscentral.slot

import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import org.koin.android.viewmodel.ext.android.viewModel

class SlotReservationActivity : AppCompatActivity() {

    private val slotViewModel: SlotViewModel by viewModel()
    /**
     * One dialog instance is reused for every show and hide, so the isAdded checks always refer to
     * the same fragment.
     */
    private val loadingFragment by lazy {
        LoadingDialogFragment.newInstance("")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slot_reservation)

        slotViewModel.fetchAvailableSlots()
        slotViewModel.fetchReservedSlots()

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }

        val adapter = ViewPagerFragmentAdapter(this)
        findViewById<ViewPager2>(R.id.view_pager).adapter = adapter

        val customFont: Typeface =
            Typeface.createFromAsset(assets, "fonts/lato.ttf")

        findViewById<TextView>(R.id.title_text).setTypeface(customFont, Typeface.BOLD)

        // Tab labels are looked up in titles by page index, so titles needs an entry for every
        // page the adapter supplies.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_layout), findViewById<ViewPager2>(R.id.view_pager)) { tab, position ->
            tab.text = slotViewModel.titles[position]
        }.attach()

        // Observing the loading state
        slotViewModel.loading.observe(this) { isLoading ->
            isLoading?.let {
                if (isLoading) {
                    showLoader()
                } else {
                    hideLoader()
                }
            }
        }

        // Observing error messages
        slotViewModel.errorMessage.observe(this) { errorMessage ->
            errorMessage?.let {
                showAlertDialog(it)
            }
        }
    }

    private fun showLoader() {
        // The isAdded check stops a second show call on the same fragment while it is already
        // displayed.
        if (!loadingFragment.isAdded) {
            loadingFragment.show(supportFragmentManager, "Loading")
        }
    }

    private fun hideLoader() {
        if (loadingFragment.isAdded) {
            // dismissAllowingStateLoss avoids an exception when loading ends after the activity
            // state has been saved.
            loadingFragment.dismissAllowingStateLoss()
        }
    }

    private fun showAlertDialog(message: String) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("Attention")
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .create()

        // Skips showing the alert while the activity is finishing, so no dialog is opened on a
        // window being torn down.
        if (!isFinishing) {
           alertDialog.show()
        }
    }
}
