/*
 * Shows the gym's waiver text fetched from the server and holds the agree button disabled until a
 * countdown that starts after the text loads has finished. onCreate reads the user's names and
 * location from the launching intent, then either requests the waiver or, when offline, opens the
 * error dialog whose Retry button requests it again. Pressing agree posts the stored token to the
 * accept endpoint and marks the waiver accepted locally. It then replaces this screen with the
 * dashboard or with profile completion, forwarding the intent extras. A loading dialog covers the
 * accept request, and the countdown is cancelled when the activity is destroyed.
 */
package com.beltador.fitnesscentral.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import com.beltador.fitnesscentral.reusables.Utilities
import kotlinx.android.synthetic.main.activity_terms.*
import org.json.JSONException
import org.json.JSONObject

class TermsActivity : AppCompatActivity() {
    /**
     * Created in onCreate; showDialog and hideDialog check isInitialized, so they do nothing if
     * called before that.
     */
    lateinit var prog: LoadingDialogFragment
    /**
     * Read from the launching intent in getUserInfo and forwarded unchanged to CompleteProfile;
     * stays null when the extra is absent.
     */
    var fName : String? = null
    var lName : String? = null
    /**
     * Seconds shown on the timer label. Each tick decrements it, and setCountDown does not reset
     * it.
     */
    var time: Int = 15
    var locationId: String? = null
    /**
     * Kept so onDestroy can cancel the timer.
     */
    private var countDown: CountDownTimer? = null

    private fun setCountDown() {
        // Ticks every 1000 ms for 16000 ms, and the first tick fires at once. Because of the
        // postfix decrement, the first tick shows "(15s)" and leaves time at 14, and the second
        // shows "(14s)".
        countDown = object : CountDownTimer(16000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timer.text = "(${time--}s)"
            }

            override fun onFinish() {
                timer.visibility = View.GONE
                agree.setTextColor(resources.getColor(R.color.colorWhite))
                btn_agree.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
                // This is the only place the button is enabled; onCreate disables it.
                btn_agree.isEnabled = true
            }
        }.start()
    }

    private fun clickListener() {
        btn_agree.setOnClickListener {
            // Both callbacks below call hideDialog, so the loading dialog closes on every outcome.
            showDialog()
            val params = arrayListOf("token" to Utilities.getToken(this))
            val endPoint = "https://gym-portal.example/api/accept-waiver"
            Fuel.post(endPoint, params)
                .responseString(object : Handler<String> {
                    override fun failure(request: Request, response: Response, error: FuelError) {
                        hideDialog()
                        Log.d("####", response.toString())
                        // Any FuelError lands here, including a server error status, not only a
                        // lost connection.
                        Toast.makeText(this@TermsActivity, "Please connect to the internet", Toast.LENGTH_SHORT).show()
                    }

                    override fun success(request: Request, response: Response, value: String) {
                        hideDialog()
                        try {
                            val obj = JSONObject(value)
                            // This endpoint reports with "status". A missing or non-boolean value
                            // throws JSONException, which the catch below handles.
                            if (obj.getBoolean("status")){
                                // The flag is stored before either navigation so it is already set
                                // when the next screen opens.
                                Utilities.setWaiverChecked(this@TermsActivity, true)
                                if (Utilities.getProfileStatus(this@TermsActivity)){
                                    startActivity(Intent(this@TermsActivity, Dashboard::class.java))
                                    // Finishing removes this screen from the back stack, so Back
                                    // cannot return to the waiver.
                                    finish()
                                }else{
                                    val intent = Intent(this@TermsActivity, CompleteProfile::class.java)
                                    intent.putExtra("fName", fName)
                                    intent.putExtra("lName", lName)
                                    intent.putExtra("location_id", locationId)
                                    startActivity(intent)
                                    finish()
                                }
                            }else{
                                Toast.makeText(this@TermsActivity, "Please connect to the internet to fetch waiver", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // Reached when the body is not JSON or lacks "status".
                            Utilities.showDialog(this@TermsActivity, "There's a problem with connecting to the server")
                        }
                    }
                })
        }
    }

    private fun getUserInfo(intent: Intent?) {
        // The safe call leaves all three fields null when the intent itself is null.
        fName = intent?.getStringExtra("fName")
        lName = intent?.getStringExtra("lName")
        locationId = intent?.getStringExtra("location_id")
    }

    private fun getWaiver(){
        val params = arrayListOf("tenant_name" to "fitnesscentral")
        Fuel.post("https://gym-portal.example/api/get-gym-waiver", params)
            .responseString(object : Handler<String>{
                override fun failure(request: Request, response: Response, error: FuelError) {
                    // Both callbacks show the content and hide the spinner first, so a Retry
                    // dialog appears over the page rather than over a spinner.
                    terms_scroll_view.visibility = View.VISIBLE
                    term_progress.visibility = View.GONE
                    Log.d("####", response.toString())
                    showErrorMessage("Unable to retrieve waiver at the moment, try again")
                }

                override fun success(request: Request, response: Response, value: String) {
                    terms_scroll_view.visibility = View.VISIBLE
                    term_progress.visibility = View.GONE
                    try {
                        val obj = JSONObject(value)
                        // Unlike the accept endpoint, this response uses the "success" key, and
                        // the text sits under data.waiver.
                        if (obj.getBoolean("success")){
                            terms.text = obj.getJSONObject("data").getString("waiver")
                            // The countdown starts only after waiver text is shown, so a failed
                            // fetch leaves agree disabled.
                            setCountDown()
                        }else {
                            showErrorMessage("Unable to retrieve waiver at the moment, try again")
                        }
                    }catch (e: JSONException){
                        e.printStackTrace()
                        showErrorMessage("Unable to retrieve waiver at the moment, try again")
                    }
                }

            })
    }
    private fun hasInternet() = Utilities.isOnline(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        setActionBar()
        prog = LoadingDialogFragment.newInstance()
        getUserInfo(intent)
        btn_agree.isEnabled = false
        // When offline, no request is sent. The dialog's Retry then calls getWaiver directly
        // without checking again.
        if (hasInternet()){
            getWaiver()
        }else{
            showErrorMessage("You do not have an internet connection")
        }
        // Attached right away, but clicks have no effect until onFinish enables the button.
        clickListener()
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        countDown?.cancel()
        super.onDestroy()
    }
    private fun setActionBar(){
        setSupportActionBar(terms_toolbar)
        val view = layoutInflater.inflate(R.layout.actionbar_background, null)
        val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        view.findViewById<TextView>(R.id.actionbar_tv).text = getString(R.string.terms)
        supportActionBar?.apply {
            setCustomView(view, params)
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }
    @SuppressLint("CommitTransaction")
    internal fun hideDialog(){
        if (::prog.isInitialized){
            if (prog.isAdded){
                // State-loss dismissal lets this run even when the response arrives after the
                // activity state has been saved.
                prog.dismissAllowingStateLoss()
            }
        }
    }

    @SuppressLint("CommitTransaction")
    internal fun showDialog(){
        if (::prog.isInitialized){
            // The isAdded check stops a second tap from showing the fragment twice under the same
            // tag.
            if (!prog.isAdded){
                prog.show(supportFragmentManager, "TAG")
            }
        }
    }

    private fun showErrorMessage(message: String) {
        val dialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                    // Closes this activity and the ones below it in the task, leaving the app
                    // instead of continuing without the waiver.
                    finishAffinity()
                }
                .setPositiveButton("Retry") { dialog, _ ->
                    term_progress.visibility = View.VISIBLE
                    getWaiver()
                    dialog.dismiss()
                }
                .create()
        // Avoids showing a dialog window for an activity that is already closing, for example when
        // a response arrives after finish.
        if (isFinishing) return
        dialog.show()
    }
}
