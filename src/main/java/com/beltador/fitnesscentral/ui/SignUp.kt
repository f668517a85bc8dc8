/*
 * Collects a new member's registration details on one screen, checks them locally, and posts them
 * as form parameters to a sign-up endpoint. onCreate fills the location and referral spinners from
 * data Utilities supplies and wires the sign-up button, whose handler runs validateFields before
 * calling signUp. locationMap is shared by spinner setup and submission: its keys are the labels
 * shown and its values are the ids sent. On a successful response the token, user, dashboard
 * figures and raw payload are stored through Utilities, and the task is replaced by TermsActivity;
 * any other outcome dismisses the loading dialog and shows a toast.
 */
package com.beltador.fitnesscentral.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.models.DashboardData
import com.beltador.fitnesscentral.models.UserDetails
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import com.beltador.fitnesscentral.reusables.Utilities
import org.json.JSONException
import org.json.JSONObject

class SignUp : AppCompatActivity() {

    /**
     * Maps each location label to its id. It must be assigned before fetchLocations reads its keys
     * and before a click calls getValue, or the lateinit access throws.
     */
    private lateinit var locationMap: Map<String, String>
    /**
     * Created on first use and then reused, so the isAdded checks below stop this one instance
     * from being shown twice or dismissed when it is not showing.
     */
    private val loadingDialogFragment: LoadingDialogFragment by lazy{LoadingDialogFragment.newInstance()}
    /**
     * Sent unchanged as the tenant_name parameter with every sign-up request.
     */
    private val tenant_name = "fitnesscentral"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        clickListeners()

        // Assigned before fetchLocations because that method builds its adapter from this map's
        // keys; the click handler only reads the map later, when tapped.
        locationMap = Utilities.getLocations(this)

        fetchLocations()

        fetchReferrals()

        // Shows the free-text field only while the referral entry "Others" is selected and hides
        // it for every other entry.
        findViewById<Spinner>(R.id.question_sp)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (parent?.getItemAtPosition(position).toString() == "Others"){
                        findViewById<EditText>(R.id.others_txt).visibility = View.VISIBLE
                        // Focus moves to the newly shown field so the user can type straight away.
                        findViewById<EditText>(R.id.others_txt).requestFocus()
                    }
                    else{
                        findViewById<EditText>(R.id.others_txt).visibility = View.GONE
                    }
                }
            }
    }

    private fun clickListeners() {
        findViewById<Button>(R.id.sign_up_btn).setOnClickListener{
            // validateFields marks at most one field with an error and returns true only when
            // every check passes.
            val isValid = validateFields(findViewById<EditText>(R.id.f_name),
                findViewById<EditText>(R.id.l_name)
                , findViewById<EditText>(R.id.et_password)
                , findViewById<EditText>(R.id.et_email))

            if(isValid){
                val location = findViewById<Spinner>(R.id.location_sp).selectedItem.toString()

                val referral = findViewById<Spinner>(R.id.question_sp).selectedItem.toString()

                if(referral.isNotEmpty() && location.isNotEmpty()) {
                    // getValue turns the chosen label back into its id; the labels come from this
                    // same map's keys, so the lookup matches the adapter's entries.
                    signUp(
                        findViewById<EditText>(R.id.f_name).text.toString(),
                        findViewById<EditText>(R.id.l_name).text.toString(),
                        findViewById<EditText>(R.id.et_email).text.toString(),
                        findViewById<EditText>(R.id.et_password).text.toString(),
                        locationMap.getValue(location),
                        referral,
                        tenant_name
                    )
                }
                else{
                    Toast.makeText(this,
                    "Location or Referral information is missing",
                        Toast.LENGTH_SHORT).show()
                }
            }

        }

        // Opens Login on top of this screen without finishing it, so Back returns here.
        findViewById<TextView>(R.id.login).setOnClickListener{
            startActivity(Intent(this, Login::class.java))
        }
    }

    /**
     * Checks run in a fixed order, email, password, connectivity, last name, first name, and stop
     * at the first failure. Example: a valid email with an empty password and an empty last name
     * marks only the password. When Utilities.isOnline reports offline, the result stays false and
     * no field error is set.
     */
    private fun validateFields(f_name: EditText, l_name: EditText, password: EditText, email: EditText): Boolean {
        var isValid = false

        // The email must be non-blank after trimming, contain "@", and match
        // Patterns.EMAIL_ADDRESS in full; a value of only spaces fails at the trim check.
        if (!TextUtils.isEmpty(email.text.toString()) && email.text.toString().trim { it <= ' ' }.isNotEmpty()
                && email.text.toString().contains("@")
            && Patterns.EMAIL_ADDRESS.matcher(email.text).matches()) {

            if (TextUtils.isEmpty(password.text.toString())) {
                password.error = "Please enter password"
            } else if (!Utilities.isOnline(this)){
                //do nothing
            } else if (TextUtils.isEmpty(l_name.text.toString())) {
                l_name.error = "Please enter Last Name"
            } else if (TextUtils.isEmpty(f_name.text.toString())) {
                f_name.error = "Please enter First Name"
            } else{
                isValid = true
            }
        }
        else{
            email.error = "Please enter a valid email address"
        }

        return isValid
    }

    private fun fetchLocations(){
        // The spinner lists the map's keys in its iteration order, copied into a new ArrayList.
        val adapter = ArrayAdapter(this, R.layout.spinner_item, ArrayList(locationMap.keys))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.location_sp).adapter = adapter
    }

    private fun fetchReferrals(){
        val referral = Utilities.getReferral(this)
        // The referral spinner only gets an adapter when Utilities returns at least one entry.
        if(referral.size > 0) {
            val adapter = ArrayAdapter(this, R.layout.spinner_item, referral)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            findViewById<Spinner>(R.id.question_sp).adapter = adapter
        }
    }

    private fun signUp(firstName: String, lastName: String, email: String, pass: String,
                       locationId: String, referral: String, tenant_name: String){

        // Guards against adding the same fragment again when the button is tapped while a request
        // is still in flight.
        if(!loadingDialogFragment.isAdded)
            loadingDialogFragment.show(supportFragmentManager, "loading")

        // Fuel encodes these name/value pairs into the POST body in the order they are added.
        val parameters = ArrayList<Pair<String, String>>()
        parameters.add(Pair("first_name", firstName))
        parameters.add(Pair("last_name", lastName))
        parameters.add(Pair("email", email))
        parameters.add(Pair("password", pass))
        parameters.add(Pair("location_id", locationId))
        parameters.add(Pair("referred_from", referral))
        parameters.add(Pair("tenant_name", tenant_name))

        Fuel.post("https://gym-portal.example/api/sign-up", parameters)
            .responseString(object : Handler<String> {
                // Reached when Fuel gets a successful HTTP response; the body still decides the
                // outcome through its "success" flag.
                override fun success(request: Request, response: Response, value: String) {

                    try {
                        val mObject = JSONObject(value)
                        Log.e("SignUp", "Sign up response received")
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean, which sends control to the catch block.
                        if (mObject.getBoolean("success")) {
                            // optString yields an empty string when "token" is absent, while
                            // getString below throws in that case; saveToken has already run by
                            // then.
                            val token = mObject.optString("token")
                            Utilities.saveToken(this@SignUp, token)

                            // A missing "user" object or "waiver_has_been_signed" key throws
                            // JSONException after the token is already saved.
                            val userJson = mObject.getJSONObject("user")
                            val userDetails = UserDetails(
                                mObject.getString("token"),
                                userJson.optLong("id"),
                                userJson.optLong("gym_id"),
                                userJson.optLong("gym_member_no"),
                                userJson.optString("full_name"),
                                userJson.optString("email"),
                                userJson.optString("activate_membership"),
                                userJson.optString("phone"),
                                userJson.optString("gender"),
                                userJson.optString("dob"),
                                userJson.optString("address"),
                                userJson.optString("picture_url"),
                                userJson.optString("referral_code"),
                                userJson.optString("first_name"),
                                userJson.optString("last_name"),
                                userJson.getBoolean("waiver_has_been_signed")
                            )
                            Utilities.saveUser(this@SignUp, userDetails)

                            val dashBoardJson = mObject.getJSONObject("dashboardData")
                            val inventoryJson =
                                dashBoardJson.optJSONObject("member_inventory_counts")
                            // Missing counts become "0" through optInt, and the total becomes ""
                            // when member_inventory_counts is absent.
                            val dashboardData = DashboardData(
                                "${dashBoardJson.optInt("checkins_this_month")}",
                                "${dashBoardJson.optInt("available_classes")}",
                                "${dashBoardJson.optInt("reserved_classes_count")}",
                                inventoryJson?.optString("total_count") ?: ""
                            )

                            Utilities.saveLocationId(this@SignUp, locationId)
                            Utilities.login(this@SignUp)
                            Utilities.saveDashboardData(this@SignUp, dashboardData)
                            // saveLoginData must run before the next call, which reads the
                            // locations back out of the stored login data.
                            Utilities.saveLoginData(this@SignUp, value)
                            Utilities.saveLoginLocation(this@SignUp,
                                Utilities.getSavedLoginData(this@SignUp).locations)
                            // Profile status is true only when the user's picture_url is
                            // non-empty and not JSON null.
                            if(userJson.getString("picture_url").isNullOrEmpty() || userJson.isNull("picture_url")) {
                                Utilities.saveProfileStatus(this@SignUp, false)
                            }
                            else{
                                Utilities.saveProfileStatus(this@SignUp, true)
                            }

                            // dismissAllowingStateLoss avoids an exception if the activity's state
                            // has already been saved when the response arrives.
                            if(loadingDialogFragment.isAdded)
                                loadingDialogFragment.dismissAllowingStateLoss()

                            val intent = Intent(this@SignUp, TermsActivity::class.java)
                            intent.putExtra("fName", firstName)
                            intent.putExtra("lName", lastName)
                            intent.putExtra("location_id", locationId)
                            // CLEAR_TASK with NEW_TASK empties the current task, so Back from
                            // TermsActivity does not return to sign-up.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)

                            finish()
                        } else {
                            if(loadingDialogFragment.isAdded)
                                loadingDialogFragment.dismissAllowingStateLoss()
                            // optString with a null fallback detects whether a "message" key
                            // exists; the server's text is shown when present, otherwise the fixed
                            // fallback.
                            if(mObject.optString("message", null) !=null){
                                Toast.makeText(this@SignUp, mObject.getString("message"), Toast.LENGTH_SHORT).show()
                            }
                            else{
                                Toast.makeText(this@SignUp, "Invalid Login credentials", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (ex: JSONException) {
                        // Any JSONException from malformed text or a missing required key lands
                        // here; saves made before the throwing call stay in place.
                        ex.printStackTrace()
                        Log.d("SIGN_UP", ex.message.toString())
                        if(loadingDialogFragment.isAdded)
                            loadingDialogFragment.dismissAllowingStateLoss()

                        Toast.makeText(
                            this@SignUp,
                            "An error occurred while validating your credentials",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }

                override fun failure(request: Request, response: Response, error: FuelError) {
                    // Covers non-success HTTP statuses and network errors alike with one generic
                    // toast.
                    Toast.makeText(this@SignUp, "Error", Toast.LENGTH_SHORT).show()
                    if(loadingDialogFragment.isAdded)
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
            })
    }
}
