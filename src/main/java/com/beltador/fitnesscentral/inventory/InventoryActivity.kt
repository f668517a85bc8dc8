/*
 * Shows the inventory screen. At creation it asks the view model for the inventory list, then
 * observes three LiveData streams: the rows, an error text and a loading flag. A tap on a row
 * arrives through the adapter's callback and opens ItemActivity with the tapped item as an extra
 * under ITEM_PARCEL_NAME.
 */
package com.beltador.fitnesscentral.inventory

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.network.models.Data
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import org.koin.android.viewmodel.ext.android.viewModel

class InventoryActivity : AppCompatActivity() {
    private val inventoryViewModel : InventoryViewModel by viewModel()
    val adapter by lazy { InventoryAdapter(this) }
    private val prog by lazy { LoadingDialogFragment.newInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory)

        // The fetch starts before the observers attach. LiveData hands its latest value to an
        // observer when it starts, so a result that arrives first is still shown.
        inventoryViewModel.fetchInventoryList()

        findViewById<ImageView>(R.id.back_btn_img).setOnClickListener { onBackPressed() }

        // Finishing right after starting ItemActivity means this screen is not left beneath the
        // item screen.
        adapter.onItemClicked = {
            val itemIntent = Intent(this, ItemActivity::class.java)
            itemIntent.putExtra(ITEM_PARCEL_NAME, it)
            startActivity(itemIntent)
            finish()
        }

        // The adapter's list is lateinit, and setting an empty list here keeps getItemCount from
        // throwing before the first result arrives.
        adapter.list = listOf()

        findViewById<RecyclerView>(R.id.inventory_list).adapter = adapter

        setUpObservers()
    }

    private fun setUpObservers() {
        inventoryViewModel.list.observe(this) {
            // A null or empty result only shows the empty view, and the adapter keeps whatever
            // rows it already held.
            if (it.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.inventory_empty_view).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.inventory_empty_view).visibility = View.GONE
                adapter.list = it
                adapter.notifyDataSetChanged()
            }
        }

        inventoryViewModel.errorMessage.observe(this) {
            if (it != null) {
                Snackbar.make(findViewById<FrameLayout>(R.id.frame), it, Snackbar.LENGTH_LONG).show()
            }
        }

        inventoryViewModel.loading.observe(this) {
            if (it != null) {
                if (it) {
                    // The dialog's own toString() serves as its fragment tag.
                    prog.show(supportFragmentManager, prog.toString())
                } else {
                    // This dismiss variant still works after the activity's state has been saved.
                    prog.dismissAllowingStateLoss()
                }
            }
        }
    }

    companion object {
        const val ITEM_PARCEL_NAME = "item_parcel_name"
    }
}
