/*
 * Collects a payment card for a chosen plan, sends it to the backend's add-member-card endpoint
 * and, when the server accepts it, stores the returned card list and opens ChooseCard. The plan
 * name and amount arrive as Intent extras and are kept only in two TextViews, which the success
 * handler reads back to pass them on. The add button runs validateField, then tokenizeCard, which
 * shows a loading dialog that every response branch dismisses. The expiry field is filled only
 * from a date picker, so its text always has the dd/MM/yyyy shape that the month and year slicing
 * depends on.
 */
package com.beltador.fitnesscentral.ui

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.models.Cards
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import com.beltador.fitnesscentral.reusables.Utilities
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class NewCard : AppCompatActivity() {
    private val baseApi = "https://backend.example/api/"
    /**
     * Created on first use and then reused, so the isAdded checks around show and dismiss stop the
     * same instance from being shown twice or dismissed while not showing.
     */
    private val loadingDialogFragment: LoadingDialogFragment by lazy {
        LoadingDialogFragment.newInstance()
    }
    /**
     * The amount extra converted to a whole number, e.g. "1500.00" becomes 1500.0 and then 1500;
     * it stays null when the extra is absent.
     */
    private var totalAmount: Int? = 0
    /**
     * Cleared before each refill, so after a successful response it holds only the server's list
     * and does not add to earlier results.
     */
    private val cardList: MutableList<Cards> = mutableListOf()
    /**
     * Reassigned for each card the response loop builds, so after the loop it holds the last card.
     */
    private lateinit var addCard: Cards

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_card)
        setToolBar()
        // Must run after setContentView because it looks up tv_plan and et_testPlan in the
        // inflated layout.
        getPaymentInfo(intent)

        clickListeners()
    }

    private fun getPaymentInfo(intent: Intent?) {
        val planName = intent?.getStringExtra("plan_name")
        val amount = intent?.getStringExtra("amount")
        totalAmount = amount?.toDouble()?.toInt()
        // A missing amount gives the text "₦null". The sign is a one-character prefix that the
        // success handler strips with substring(1), so "₦1500.00" goes back to "1500.00".
        val total = "₦" + amount
        val tvPlan: TextView = findViewById(R.id.tv_plan)
        tvPlan.text = planName

        val tvAmount: TextView = findViewById(R.id.et_testPlan)
        tvAmount.text = total

    }

    private fun clickListeners() {
        val expiryDate: EditText = findViewById(R.id.et_expiryDate)
        expiryDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val cal = Calendar.getInstance()
                val year = cal.get(Calendar.YEAR)
                val month = cal.get(Calendar.MONTH)
                val day = cal.get(Calendar.DAY_OF_MONTH)

                val dpd = DatePickerDialog(this@NewCard, object : DatePickerDialog.OnDateSetListener {
                    // month is zero-based, hence month + 1. Parsing and reformatting pads day and
                    // month to two digits: day 5 with month index 2 becomes "5/3/…" and then
                    // "05/03/…", which keeps the fixed positions the add button slices.
                    override fun onDateSet(p0: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        val dateString: String = "$dayOfMonth/${month + 1}/$year"
                        val df = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                        try {
                            val date = df.parse(dateString)
                            val dateItem = df.format(date)
                            val dateText: EditText = findViewById(R.id.et_expiryDate)
                            dateText.setText(dateItem)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    }

                }, year, month, day)
                dpd.show()
            }

        })

        val addCard: Button = findViewById(R.id.add_new_card)
        addCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val cardNumber: EditText = findViewById(R.id.et_cardNumber)
                val expiryDate: EditText = findViewById(R.id.et_expiryDate)
                val cvv: EditText = findViewById(R.id.enter_cvv)
                // validateField stops at the first failing check, so at most one error is set per
                // tap.
                val isValid = validateField(cardNumber, expiryDate, cvv)
                if (isValid) {
                    val cardNo = cardNumber.text.toString()
                    // Expiry date is "dd/MM/yyyy": month at 3..5, last two year digits from 8
                    val rawDate = expiryDate.text.toString()
                    val month = rawDate.substring(3, 5)
                    val year = rawDate.substring(8)
                    val cvvNo = cvv.text.toString()
                    // Returns as soon as the request is started; saving and navigation happen
                    // later in its callback.
                    tokenizeCard(cardNo, month, year, cvvNo)
                    Toast.makeText(this@NewCard, year, Toast.LENGTH_SHORT).show()

                }
            }
        })

        val cancelCard: Button = findViewById(R.id.cancel_card)
        // Opens ChooseCard without the plan extras and leaves this activity on the back stack.
        cancelCard.setOnClickListener {
            startActivity(Intent(this, ChooseCard::class.java))
        }


    }

    /**
     * Checks run in a fixed order, and an empty card number is reported before connectivity is
     * tested. When offline it returns false without setting any error here.
     */
    private fun validateField(cardNumber: EditText, expiryDate: EditText, cvv: EditText): Boolean {

        if(TextUtils.isEmpty(cardNumber.text.toString())) {
            cardNumber.error = "Please enter card number"
            return false
        }
        if(!Utilities.isOnline(this)) {
            return false
        }

        if(TextUtils.isEmpty(expiryDate.text.toString())) {
            // The expiry error is set on the expiry_date view, not on the EditText passed in.
            val expiry: TextView = findViewById(R.id.expiry_date)
            expiry.error = "Please enter Expiry date"
            return false
        }
        if(TextUtils.isEmpty(cvv.text.toString())) {
            cvv.error = "Please enter cvv"
            return false
        }
        return true
    }

    /**
     * Posts the card fields and the stored user token as form parameters. The reply carries the
     * member's full card list.
     */
    private fun tokenizeCard(cardNumber: String, expMonth: String, expYear: String, cvv: String) {
        if(!loadingDialogFragment.isAdded){
            loadingDialogFragment.show(this.supportFragmentManager, "title")
        }
        val params: MutableList<Pair<String, String?>> = mutableListOf()
        params.add(Pair("token", Utilities.getToken(this)))
        params.add(Pair("number", cardNumber))
        params.add(Pair("cvv", cvv))
        params.add(Pair("expiry_month", expMonth))
        params.add(Pair("expiry_year", expYear))
        val finalUrl = baseApi + "add-member-card"
        // failure handles request and HTTP errors and only shows the error message; success parses
        // the body.
        Fuel.post(finalUrl, params).responseString(object : Handler<String>{
            override fun failure(request: Request, response: Response, error: FuelError) {
                Toast.makeText(this@NewCard, error.message, Toast.LENGTH_SHORT).show()
                if (loadingDialogFragment.isAdded){
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
            }

            override fun success(request: Request, response: Response, value: String) {
                try {
                    val parentObject = JSONObject(value)
                    // getBoolean throws JSONException when status is missing or not a boolean,
                    // which sends control to the catch branch. A false status shows a toast and
                    // saves nothing.
                    if (parentObject.getBoolean("status")){
                        val dataObject = parentObject.getJSONObject("data")
                        val cards = dataObject.getJSONArray("cards")
                        val cardLength = cards.length()
                        // Every returned card is stored with its month and year from the response.
                        cardList.clear()
                        for (i in 0 until cardLength){
                            val cardObject = cards.getJSONObject(i)
                            val cardId = cardObject.optString("id")
                            val gymId = cardObject.optString("gym_id")
                            val last4 = cardObject.optString("last4")
                            val type = cardObject.optString("type")
                            // optString returns "" for absent keys, so a card with missing fields
                            // is still stored. The last two constructor arguments are always empty
                            // here.
                            addCard = Cards(cardId, gymId, last4, type, cardObject.optString("exp_month"), cardObject.optString("exp_year"), "", "")
                            cardList.add(addCard)
                        }
                        // The list is persisted before the next screen starts.
                        Utilities.saveCard(this@NewCard, cardList)
                        Log.d("NewCard", cardList.size.toString())
                        val intent = Intent(this@NewCard, ChooseCard::class.java)
                        // Plan name and amount are read back from the views that getPaymentInfo
                        // filled, because they are not stored in any field.
                        val planName: TextView = findViewById(R.id.tv_plan)
                        val planAmount: TextView = findViewById(R.id.et_testPlan)
                        intent.putExtra("plan_name", planName.text.toString())
                        val getAmount = planAmount.text.toString()
                        val amount = getAmount.substring(1)
                        intent.putExtra("amount", amount)
                        startActivity(intent)
                        if (loadingDialogFragment.isAdded){
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                    } else{
                        if (loadingDialogFragment.isAdded){
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                        Toast.makeText(this@NewCard, "There's a problem validating your entries", Toast.LENGTH_SHORT).show()
                    }
                } catch (ex: JSONException){
                    ex.printStackTrace()
                    if (loadingDialogFragment.isAdded){
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    // Covers bodies that are not JSON and responses missing data or cards.
                    Utilities.showDialog(this@NewCard, "Please try again")
                }
            }

        })
    }

    /**
     * setSupportActionBar runs first so that the custom centred title and the back arrow apply to
     * card_toolbar.
     */
    private fun setToolBar() {
        setSupportActionBar(findViewById(R.id.card_toolbar))
        val inflater = layoutInflater
        val customActionbar = inflater.inflate(R.layout.actionbar_background, null)
        val params = ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        val title: TextView = customActionbar.findViewById(R.id.actionbar_tv)
        title.text = "Payment"

        supportActionBar?.setCustomView(customActionbar, params)
        supportActionBar?.elevation = 0f
        supportActionBar?.setDisplayShowCustomEnabled(true)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * The up arrow finishes this activity. The call still falls through to super, and its result
     * is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

        }
        return super.onOptionsItemSelected(item)
    }
}
