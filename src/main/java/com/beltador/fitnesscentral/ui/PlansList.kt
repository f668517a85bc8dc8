/*
 * Shows the gym plans a logged-in user can pick from. onCreate sets up the action bar and the
 * list, then fetchPlans checks connectivity and the session, posts the user's token to the plans
 * endpoint and turns each entry of data.all_plans into a ChoosePlan. The parsed plans go to
 * Utilities.savePlans and are read back through Utilities.getPlans in setList, which binds the
 * adapter and hides the loading views. Tapping a plan opens ChooseCard with that plan's details
 * and closes this screen.
 */
package com.beltador.fitnesscentral.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpPost
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.adapters.PlansListAdapter
import com.beltador.fitnesscentral.models.Cards
import com.beltador.fitnesscentral.models.ChoosePlan
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import com.beltador.fitnesscentral.reusables.Utilities
import kotlinx.android.synthetic.main.activity_plans_list.*
import org.json.JSONException
import org.json.JSONObject

class PlansList : AppCompatActivity() {

    /**
     * Filled by fetchPlans, one ChoosePlan per array entry, then passed to Utilities.savePlans.
     */
    private var plansList : MutableList<ChoosePlan> = mutableListOf()
    private var cardList : MutableList<Cards> = mutableListOf()


    /**
     * One dialog instance, created on first use; each show and dismiss below checks isAdded so it
     * is not shown twice or dismissed while detached.
     */
    private val loadingDialogFragment : LoadingDialogFragment by lazy { LoadingDialogFragment.newInstance() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans_list)

        setActionBar()

        // The layout manager is set before fetchPlans so the adapter attached later in setList has
        // one to lay out with.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        fetchPlans()
    }

    private fun setActionBar(){
        val actionBar = supportActionBar
        val v = layoutInflater.inflate(R.layout.actionbar_background,null)


        // The custom title view is centred in the action bar, taking its content width and the
        // full bar height.
        val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER
        )
        val tv = v.findViewById<TextView>(R.id.actionbar_tv)
        tv.text = "Plans"
        actionBar?.setCustomView(v, params)
        // The custom title replaces the default one, and the up arrow is shown so
        // onOptionsItemSelected receives android.R.id.home.
        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)

    }

    private fun fetchPlans() {
        // When offline, any loading dialog is dropped, the list is hidden and no request is made.
        if (!Utilities.isOnline(this)) {
            if (loadingDialogFragment.isAdded) {
                loadingDialogFragment.dismissAllowingStateLoss()
            }
            recyclerView.visibility = View.GONE

            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT)
                .show()
            return
        }
        // Without a current user there is no token to send, so the request is skipped.
        if (Utilities.getCurrentUser(this) == null) {
            Toast.makeText(this, "Your session has expired. Please log in again", Toast.LENGTH_LONG)
                .show()
            return
        }
        // Display a loading dialog
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "loading")
        }


        val parameters = mutableListOf<Pair<String, Any?>>()
        // The user's token is the request's only parameter.
        parameters.add(Pair("token", Utilities.getCurrentUser(this@PlansList).token))
        "https://gym-portal.example/api/get-gym-plans".httpPost(parameters).responseString(object : Handler<String> {
            override fun success(request: Request, response: Response, value: String) {
                try {

                    // A JSONException from parsing or from any get call below lands in the catch,
                    // which shows an error dialog instead of a toast.
                    val jsonObj = JSONObject(value)

                    // status must be a boolean; false takes the else branch, which shows the
                    // server's message or a default text when message is absent.
                    if (jsonObj.getBoolean("status")){
                        val array = jsonObj.getJSONObject("data").getJSONArray("all_plans")

                        val size = array.length()
                        for (a in 0 until size){

                            val obj = array.getJSONObject(a)
                            // optString gives a default instead of throwing, so a plan entry with
                            // missing fields is still added rather than aborting the loop.
                            val plan_name = obj.optString("name")
                            val setup_fee = obj.optString("setup_fee")
                            val charge_amount = obj.optString("charge_amount")
                            val recurring_amount = obj.optString("recurring_amount")
                            val plan_type = obj.optString("plan_type")
                            val id = obj.optString("id")
                            val description = obj.optString("description")


                            val plan = ChoosePlan(plan_name,setup_fee,charge_amount,recurring_amount,plan_type,id,description)
                                plansList.add(plan)

                        }

                        //save plans in shared prefs
                        Utilities.savePlans(this@PlansList,plansList)

                        // setList shows the plans read back through Utilities.getPlans, not
                        // plansList directly.
                        setList()
                    } else {
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                        progress_bar.visibility = View.GONE
                        Toast.makeText(this@PlansList, jsonObj.optString("message", "Could not fetch plans. Please try again"), Toast.LENGTH_LONG).show()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    Utilities.showDialog(this@PlansList, "Could not fetch plans. Please try again")
                }
            }

            // Network or HTTP errors only dismiss the dialog and show a toast; the list stays as
            // it was.
            override fun failure(request: Request, response: Response, fuelError: FuelError) {
                if (loadingDialogFragment.isAdded) {
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
                Toast.makeText(
                    this@PlansList,
                    "Could not fetch plans. Please check your internet connection",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun setList() {
        // The stored plans are copied into a new ArrayList before being given to the adapter.
        val plans = ArrayList(Utilities.getPlans(this))


        val plansListAdapter = PlansListAdapter(this@PlansList, plans , object : PlansListAdapter.ClickListener{
            override fun setClick(choosePlan: ChoosePlan, charge: String) {




                // When offline the tap is ignored and the user stays on this screen.
                if (!Utilities.isOnline(this@PlansList)){
                    return
                }

                // ChooseCard gets the plan type under plan_name, the charge passed by the adapter
                // under amount, and the plan id under gym_id.
                val intent = Intent(this@PlansList, ChooseCard::class.java)
                intent.putExtra("plan_name", choosePlan.type)
                intent.putExtra("amount", charge)
                intent.putExtra("gym_id", choosePlan.id)
                startActivity(intent)
                // Finishing removes this screen, so going back from ChooseCard does not return to
                // the plan list.
                finish()
            }
        } )
        recyclerView.adapter = plansListAdapter
        progress_bar.visibility = View.GONE
        if (loadingDialogFragment.isAdded) {
            loadingDialogFragment.dismissAllowingStateLoss()
        }
        plansListAdapter.setList(plans)
    }


   /**
    * The up arrow closes the screen; the method still returns the superclass result.
    */
   override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
