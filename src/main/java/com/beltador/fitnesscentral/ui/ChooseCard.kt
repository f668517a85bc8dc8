/*
 * Shows the member's saved payment cards as pages in a ViewPager and pays for either a gym plan or
 * an inventory item with the card on screen. onCreate fills the plan or item text from intent
 * extras, then fetchCards posts the stored token, parses the returned cards, persists them through
 * Utilities and hands them to getCards, which appends one blank trailing page, attaches
 * CardsAdapter and rebuilds the dot indicators. cardLists is the shared list that the pay listener
 * and onPageSelected index by pager position, and its last entry always stands for the add-card
 * page. Plan payments and card registration go through Fuel callbacks in processCard, while
 * inventory payments go to PurchaseViewModel, whose message and loading LiveData drive the result
 * dialog and the same loadingDialogFragment. A new card opens WebUrlActivity for an authorization
 * URL, and a RESULT_OK return reloads the cards.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.adapters.CardsAdapter
import com.beltador.fitnesscentral.inventory.InventoryActivity
import com.beltador.fitnesscentral.inventory.PurchaseViewModel
import com.beltador.fitnesscentral.models.Cards
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import com.beltador.fitnesscentral.reusables.Utilities
import kotlinx.android.synthetic.main.actionbar_background.view.*
import kotlinx.android.synthetic.main.activity_choose_card.*
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Registers itself as the listener for its own pager, so onPageSelected keeps the dots, the expiry
 * text and the visible button set in step with the current card.
 */
class ChooseCard : AppCompatActivity(), ViewPager.OnPageChangeListener {

    /**
     * Number of dot indicators, which always equals the page count including the blank add-card
     * page, as set in setUiPageViewController.
     */
    private var dotsCount: Int = 0
    /**
     * One ImageView per page; onPageSelected indexes it both by position and by cardLists index,
     * so it must be rebuilt whenever the card list changes, which setUiPageViewController does
     * before reassigning cardLists.
     */
    private lateinit var dots: Array<ImageView>
    /**
     * Updated on every page change.
     */
    var cardPosition: Int = 0
    private lateinit var cardsAdapter: CardsAdapter
    /**
     * Set from the item_payment extra; selects between the inventory-item flow and the gym-plan
     * flow in the cancel, pay and add_card listeners.
     */
    var isItem = false
    /**
     * Taken from the item_id extra, defaulting to 0; a value of 0 sends the YES branch of the pay
     * dialog to the plan path even when isItem is true.
     */
    var itemId: Int = 0
    /**
     * Passed to startActivityForResult when WebUrlActivity is opened and matched again in
     * onActivityResult.
     */
    val URLACTIVITY_REQUEST_CODE = 123

    /**
     * Pages map one to one onto this list and the last entry is the blank add-card page, so
     * payable indices run from 0 to size minus 2.
     */
    var cardLists: MutableList<Cards> = mutableListOf()
    /**
     * Read from the gym_id extra and null when that extra is absent, in which case the
     * plan-payment and add-card lets run nothing.
     */
    var planId: String? = ""
    private var working = ""
    private var enteredYear = ""
    /**
     * A single lazily created dialog shared by every request; each show checks isAdded so
     * overlapping requests never add it twice, and each dismiss uses dismissAllowingStateLoss so
     * it can run from a callback after state has been saved.
     */
    private val loadingDialogFragment: LoadingDialogFragment by lazy {
        LoadingDialogFragment.newInstance("Loading")
    }
    /**
     * Injected through Koin's viewModel delegate, so it is scoped to this activity and survives
     * configuration changes.
     */
    private val purchaseViewModel: PurchaseViewModel by viewModel()


    /**
     * Views and listeners are wired before fetchCards because its asynchronous callback sets the
     * pager adapter and the dot layout; the card list therefore arrives only after onCreate has
     * returned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_card)
        setActionBar()
        clickListeners()
        viewPager.setOnPageChangeListener(this)
        // Returns at once when offline, leaving the pager without an adapter and cardLists empty,
        // so pay does nothing until cards load.
        fetchCards()
        getInfo()
        viewPager.setCurrentItem(0)
        setupObservers()
        // getInfo has already filled plan_type and plan_charge; in item mode getInventoryInfo then
        // replaces only the charge text and sets itemId, while plan_type and planId keep whatever
        // the plan extras held.
        isItem = intent.getBooleanExtra("item_payment", false)
        if (isItem) {
            getInventoryInfo()
        } else {
            getInfo()
        }
    }

    /**
     * Connects the view model's LiveData to the UI; both observers ignore null values and are
     * bound to this activity's lifecycle.
     */
    private fun setupObservers() {
        purchaseViewModel.message.observe(this, Observer {
            it?.let { message ->
                val alertDialog = AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("OKAY") { dialog, _ ->
                        startActivity(Intent(this, InventoryActivity::class.java))
                        dialog.dismiss()
                        finish()
                    }
                    .create()
                // Skipped while the activity is finishing, since showing a dialog window on a
                // finishing activity can fail.
                if (!isFinishing) {
                    alertDialog.show()
                }
            }
        })

        // Mirrors the view model's loading flag onto the same loader the Fuel requests use, so the
        // isAdded checks keep the two sources from stacking dialogs.
        purchaseViewModel.loading.observe(this, Observer {
            it?.let { loading ->
                when (loading) {
                    true -> {
                        if (!loadingDialogFragment.isAdded) {
                            loadingDialogFragment.show(supportFragmentManager, "Loading")
                        }
                    }

                    false -> {
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        })

    }

    /**
     * The price extra defaults to 1000, so an intent without item_price shows ₦1000; itemId
     * defaults to 0.
     */
    private fun getInventoryInfo() {
        plan_charge.text = "₦${intent?.getIntExtra("item_price", 1000)}"
        itemId = getIntent().getIntExtra("item_id", 0)
    }

    /**
     * String concatenation with a null amount extra yields the text ₦null, and a missing gym_id
     * leaves planId null.
     */
    private fun getInfo() {
        planId = intent?.getStringExtra("gym_id")
        plan_type.text = intent?.getStringExtra("plan_name")
        plan_charge.text = "₦" + intent?.getStringExtra("amount")
    }

    /**
     * Takes the list parsed by fetchCards and appends one all-empty Cards as the add-card page, so
     * two server cards give three pages and three dots, with the third page showing new_card.
     */
    private fun getCards(cardList: MutableList<Cards>) {
        if (Utilities.getCards(applicationContext) == null ||
            Utilities.getCards(applicationContext).size == 0
        ) {
            cardList.add(Cards("", "", "", "", "", "", "", ""))
        } else {
            Log.e("choose card", "$cardList")
            Log.d("####", Utilities.getCards(this).size.toString())
            cardList.add(Cards("", "", "", "", "", "", "", ""))
        }
        // The delete callback closes over cardList and hands it to deleteCard together with the
        // chosen card.
        cardsAdapter = CardsAdapter(this, cardList, object : CardsAdapter.DeleteCallBack {
            override fun delete(addCard: Cards) {
                deleteCard(addCard, cardList)
            }
        })
        viewPager.adapter = cardsAdapter
        cardsAdapter.setList(cardList)
        // Index 0 always exists because the blank entry was just appended; with no saved cards it
        // is that blank entry, built from eight empty strings.
        val year: String = cardList[0].year
        val date: String = cardList[0].date
        this.date.text = "${date}/${year}"
        // Must run after the adapter is set, because it sizes the dots from the same list and
        // assigns it to cardLists for later page events.
        setUiPageViewController(cardList)
    }

    /**
     * Each listener reads isItem, so the intent extras must already be read before any click can
     * happen.
     */
    private fun clickListeners() {
        // Leaves for the screen matching the flow, InventoryActivity for items and Dashboard for
        // plans, and finishes this activity in both cases.
        cancel.setOnClickListener {
            if (isItem) {
                startActivity(Intent(this, InventoryActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, Dashboard::class.java))
                finish()
            }
        }
        pay.setOnClickListener {
            // Nothing happens when the list is empty or the current page is the trailing blank
            // page; only a real card opens the confirmation dialog.
            if (cardLists.isNullOrEmpty() || cardLists.size == 0) {
            } else if (viewPager.currentItem == cardLists.size - 1) {
            } else {
                // The card index is read from viewPager.currentItem both when building the message
                // and again when YES is pressed, and the message masks all but last4.
                val alertDialog = AlertDialog.Builder(this)
                    .setMessage(
                        "Do you want to make payment for ${plan_type.text} with this card " +
                                "xxxxxxxxxxxx${cardLists[viewPager.currentItem].last4}"
                    )
                    .setNegativeButton("NO") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton("YES") { dialog, _ ->
                        when {
                            // toInt throws NumberFormatException if the stored card id is not
                            // numeric; the view model then reports its outcome through the message
                            // and loading observers.
                            isItem && itemId != 0 -> {
                                purchaseViewModel.makePaymentForInventoryItem(
                                    cardLists[viewPager.currentItem].id.toInt(),
                                    itemId
                                )
                            }
                            else -> {
                                // The plan path needs a non-null planId, and the !! throws a
                                // NullPointerException if getToken returns null.
                                planId?.let { planId ->
                                    val cardId: String = cardLists[viewPager.currentItem].id
                                    val token = Utilities.getToken(this)
                                    processCard(cardId, planId, token!!)
                                }
                            }
                        }
                        dialog.dismiss()
                    }
                    .create()
                alertDialog.show()
            }
        }
        // Registering a new card is only offered in plan mode; in item mode a dialog explains that
        // an existing card is required.
        add_card.setOnClickListener {
            if (isItem) {
                Utilities.showDialog(
                    this,
                    "Sorry, You can only pay for inventory items with existing cards"
                )
            } else {
                planId?.let { planId ->
                    val token = Utilities.getToken(this)
                    // An empty cardId is the signal processCard uses to start new-card
                    // authorization instead of charging a saved card.
                    processCard("", planId, token!!)
                }
            }
        }
    }

    /**
     * Posts the token, the optional saved card id and the plan id as form parameters, then
     * branches on the server's status flag and on whether cardId was empty. A saved card ends in a
     * message dialog that leads to Dashboard, while a new card expects data.authorization_url and
     * opens it in WebUrlActivity for a result.
     */
    fun processCard(cardId: String, gymPlanId: String, token: String) {
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "Loading")
        }

        val params = mutableListOf<Pair<String, String>>()
        params.add("token" to token)
        // Leaving gym_member_card_id out of the request entirely is what marks the new-card case
        // for the server.
        if (cardId != "") {
            params.add("gym_member_card_id" to cardId)
        }
        params.add("gym_plan_id" to gymPlanId)

        Log.d("USERID", "$cardId###### $gymPlanId")
        Fuel.post("https://gymapp.example/api/gym-plan-payment", params)
            .responseString(object : Handler<String> {
                override fun success(
                    request: com.github.kittinunf.fuel.core.Request,
                    response: com.github.kittinunf.fuel.core.Response,
                    value: String
                ) {

                    // The loader is dismissed before any result UI so the dialog or toast is not
                    // left behind it.
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    try {
                        val responseData = JSONObject(value)
                        Log.d("RESPONSE", responseData.toString())
                        val status = responseData.getBoolean("status")
                        if (status) {
                            if (cardId != "") {
                                // An empty or missing message from the server is replaced by a
                                // default success text.
                                var message: String? =
                                    responseData.optString("message")
                                if (message == null || message.equals(""))
                                    message = "Payment was successful"

                                // OKAY opens Dashboard and dismisses the dialog, but this activity
                                // stays on the back stack.
                                val alertDialog = AlertDialog.Builder(this@ChooseCard)
                                    .setMessage(message)
                                    .setPositiveButton("OKAY") { dialog, _ ->
                                        startActivity(Intent(this@ChooseCard, Dashboard::class.java))
                                        dialog.dismiss()
                                    }
                                    .create()
                                alertDialog.show()
                            } else {

                                // getJSONObject and getString throw JSONException if data or
                                // authorization_url is missing, which lands in the catch and shows
                                // Unable to retrieve data.
                                val intent =
                                    Intent(this@ChooseCard, WebUrlActivity::class.java)

                                val data = responseData.getJSONObject("data");

                                val authorizationUrl = data.getString("authorization_url");

                                intent.putExtra("url", authorizationUrl)

                                // The outcome comes back through onActivityResult under
                                // URLACTIVITY_REQUEST_CODE.
                                this@ChooseCard.startActivityForResult(
                                    intent,
                                    URLACTIVITY_REQUEST_CODE
                                );
                            }
                        } else {
                            // With a null fallback, optString returns null only when the key is
                            // absent, so a present but empty message still shows an empty toast,
                            // and a missing one gives the generic text.
                            if (responseData.optString("message", null) != null) {
                                Toast.makeText(
                                    this@ChooseCard,
                                    responseData.getString("message"),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@ChooseCard,
                                    "Cannot redirect to Paystack",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } catch (e: JSONException) {
                        // Reached for malformed JSON or a missing status key, since getBoolean
                        // throws rather than defaulting.
                        e.printStackTrace()
                        Log.d("RESPONSE", e.message.toString())
                        Utilities.showDialog(this@ChooseCard, "Unable to retrieve data")
                    }
                }


                // Any FuelError lands here, so every request failure is reported as a connectivity
                // problem.
                override fun failure(
                    request: com.github.kittinunf.fuel.core.Request,
                    response: com.github.kittinunf.fuel.core.Response,
                    error: FuelError
                ) {
                    Toast.makeText(
                        this@ChooseCard,
                        "Please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                }

            })
    }

    /**
     * Opens a picker set to today; the listener adds 1 to the zero-based month and round-trips the
     * text through dd/MM/yyyy so single-digit day and month values come back zero-padded.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(this, { _, year, month, dayOfMonth ->
            val input = "$dayOfMonth/${month + 1}/$year"
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
            try {
                val d = simpleDateFormat.parse(input)
                val formatted = simpleDateFormat.format(d);
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }, year, month, day)
        datePickerDialog.show()
    }

    /**
     * Registers a card from raw details, then, when planId is set, pays for the plan with the
     * newest card. On success the loader is deliberately left up, and processPayment's isAdded
     * check keeps it from being shown twice, so a single loader spans both requests.
     */
    private fun payWithCard(
        cardNumber: String,
        expiryDate: String,
        expiryYear: String,
        cvv: String
    ) {
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "Loading")
        }
        val params = mutableListOf<Pair<String, String>>()
        params.add("token" to Utilities.getToken(this))
        params.add("number" to cardNumber)
        params.add("cvv" to cvv)
        params.add("expiry_month" to expiryDate)
        params.add("expiry_year" to expiryYear)
        Fuel.post(
            "https://gymapp.example/api/add-member-card",
            params
        ).responseString(object : Handler<String> {
            override fun success(
                request: com.github.kittinunf.fuel.core.Request,
                response: com.github.kittinunf.fuel.core.Response,
                value: String
            ) {
                try {
                    val jsonObject = JSONObject(value)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        cardLists.clear()
                        val dataObject = jsonObject.getJSONObject("data")
                        val cardList = mutableListOf<Cards>()
                        val cArray = dataObject.getJSONArray("cards")
                        for (i in 0 until cArray.length()) {
                            val cards = cArray.getJSONObject(i)
                            val cardID = cards.optString("id")
                            val gymId = cards.optString("gym_id")
                            val last4 = cards.optString("last4")
                            val type = cards.optString("type")
                            // Each parsed card gets the expiry just entered rather than a value
                            // from the response.
                            cardList.add(
                                Cards(
                                    cardID, gymId, last4,
                                    type, expiryDate, expiryYear, "", ""
                                )
                            )
                        }

                        // Persists the new list so Utilities.getCards reflects the server state.
                        Utilities.saveCard(this@ChooseCard, cardList)
                        planId?.let {
                            val user = Utilities.getCurrentUser(this@ChooseCard)
                            processPayment(
                                user.token!!,
                                cardNumber,
                                cvv,
                                expiryDate, expiryYear,
                                cArray.getJSONObject(cArray.length() - 1).optString("id"),
                                it
                            )
                        }
                    } else {
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                        Toast.makeText(
                            this@ChooseCard, "There's a problem validating your entries",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    Utilities.showDialog(this@ChooseCard, "Please try again")
                }
            }


            override fun failure(
                request: com.github.kittinunf.fuel.core.Request,
                response: com.github.kittinunf.fuel.core.Response,
                error: FuelError
            ) {

                // Opens Payment with a failed status, but this activity is not finished here.
                startActivity(
                    Intent(this@ChooseCard, Payment::class.java)
                        .putExtra("status", "failed")
                )
                if (loadingDialogFragment.isAdded) {
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
            }

        })
    }

    /**
     * Sends the card details together with the saved card id and plan id, and decides the outcome
     * from data.success rather than a top-level status. Both outcomes close the loader, open
     * Payment with a status extra and finish, while a parse error opens the failed screen without
     * finishing.
     */
    private fun processPayment(
        token: String, card: String,
        cvv: String, expDate: String, expYear: String, cardId: String, gymPlanId: String
    ) {
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "loading")
        }
        val params = mutableListOf<Pair<String, String>>()
        params.add("token" to token)
        params.add("number" to card)
        params.add("cvv" to cvv)
        params.add("expiry_month" to expDate)
        params.add("expiry_year" to expYear)
        params.add("gym_member_card_id" to cardId)
        params.add("gym_plan_id" to gymPlanId)
        Fuel.post(
            "https://gymapp.example/api/gym-plan-payment",
            params
        ).responseString(object : Handler<String> {
            override fun success(
                request: com.github.kittinunf.fuel.core.Request,
                response: com.github.kittinunf.fuel.core.Response,
                value: String
            ) {
                try {
                    val jsonObject = JSONObject(value)
                    val dataObject = jsonObject.getJSONObject("data")
                    // getBoolean throws when data or success is missing, which routes to the
                    // failed Payment screen in the catch.
                    val status = dataObject.getBoolean("success")

                    if (status) {
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                        startActivity(
                            Intent(this@ChooseCard, Payment::class.java)
                                .putExtra("status", "success")
                        )
                        finish()
                    } else {
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                        startActivity(
                            Intent(this@ChooseCard, Payment::class.java)
                                .putExtra("status", "failed")
                        )
                        finish()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    startActivity(
                        Intent(this@ChooseCard, Payment::class.java)
                            .putExtra("status", "failed")
                    )
                }
            }


            override fun failure(
                request: com.github.kittinunf.fuel.core.Request,
                response: com.github.kittinunf.fuel.core.Response,
                error: FuelError
            ) {
                startActivity(
                    Intent(this@ChooseCard, Payment::class.java)
                        .putExtra("status", "failed")
                )
                if (loadingDialogFragment.isAdded) {
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
            }

        })
    }

    /**
     * Clears and rebuilds one dot per page with 10-pixel side margins and marks the first as
     * selected to match the pager's starting page. A count of 1 means only the blank add-card page
     * exists, so the new-card view replaces the saved-card view and the pay button.
     */
    private fun setUiPageViewController(cardList: MutableList<Cards>) {
        dotsLayout.removeAllViews()
        dotsCount = cardList.size
        dots = Array(dotsCount, { ImageView(this) })
        for (i in 0 until dotsCount) {
            dots[i].setImageDrawable(resources.getDrawable(R.drawable.nonselecteditem_dot))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(10, 0, 10, 0)
            dotsLayout.addView(dots[i], params)
        }
        if (dots.isNotEmpty()) {
            dots[0].setImageDrawable(resources.getDrawable(R.drawable.selected_white_dot))
        }
        if (dotsCount == 1) {
            new_card.visibility = View.VISIBLE
            old_card.visibility = View.GONE
            payment_btn.visibility = View.GONE
        } else {
            new_card.visibility = View.GONE
            old_card.visibility = View.VISIBLE
            payment_btn.visibility = View.VISIBLE
        }
        // Assigned last so cardLists and dots always hold the same number of entries, which
        // onPageSelected depends on when it loops and indexes.
        cardLists = cardList
    }

    /**
     * Reloads the cards from the server and rebuilds the pager; it is called from onCreate, after
     * a delete and after a successful WebUrlActivity return. When offline it returns silently
     * without showing the loader.
     */
    fun fetchCards() {
        if (!Utilities.isOnline(this)) {
            return
        }
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "loading")
        }
        val params = mutableListOf<Pair<String, String>>()
        params.add("token" to Utilities.getToken(this))
        Fuel.post(
            "https://gymapp.example/api/get-member-cards",
            params
        ).responseString(object : Handler<String> {
            override fun success(
                request: com.github.kittinunf.fuel.core.Request,
                response: com.github.kittinunf.fuel.core.Response,
                value: String
            ) {
                // The loader is hidden before parsing, so a parse error dialog is never covered by
                // it.
                if (loadingDialogFragment.isAdded) {
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
                try {
                    val jsonObject = JSONObject(value)
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        cardLists.clear()
                        val dataObject = jsonObject.getJSONObject("data")
                        val cArray = dataObject.getJSONArray("cards")
                        val cardList = mutableListOf<Cards>()
                        for (i in 0 until cArray.length()) {
                            val cardsJsonObject = cArray.getJSONObject(i)
                            val cardId = cardsJsonObject.optString("id")
                            val gymId = cardsJsonObject.optString("gym_id")
                            val last4 = cardsJsonObject.optString("last4")
                            val type = cardsJsonObject.optString("type")
                            // Unlike the add-card path, the expiry here comes from the server's
                            // exp_month and exp_year fields.
                            val expMonth = cardsJsonObject.optString("exp_month")
                            val expYear = cardsJsonObject.optString("exp_year")
                            cardList.add(
                                Cards(
                                    cardId, gymId, last4,
                                    type, expMonth, expYear, "", ""
                                )
                            )
                        }

                        // An empty server list stores null, which getCards also treats as having
                        // no saved cards.
                        if (cardList.size > 0) {
                            Utilities.saveCard(this@ChooseCard, cardList)
                        } else {
                            Utilities.saveCard(applicationContext, null)
                        }
                        // Only the success path rebuilds the pager; on status false or a parse
                        // error the previous pages stay as they were.
                        getCards(cardList)
                    } else {
                        Toast.makeText(
                            this@ChooseCard, "There's a problem validating your entries",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Utilities.showDialog(this@ChooseCard, "Unable to retrieve data")
                }
            }


            override fun failure(
                request: com.github.kittinunf.fuel.core.Request,
                response: com.github.kittinunf.fuel.core.Response,
                error: FuelError
            ) {
                Toast.makeText(this@ChooseCard, "Please connect to the internet", Toast.LENGTH_SHORT)
                    .show()
                if (loadingDialogFragment.isAdded) {
                    loadingDialogFragment.dismissAllowingStateLoss()
                }
            }

        })
    }

    /**
     * Required by ViewPager.OnPageChangeListener but not needed here.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Resets every dot to unselected and highlights the new position; this relies on dots having
     * at least cardLists.size entries. Landing on the last page switches to the add-card view, and
     * any other page shows that card's date and year, for example moving from page 0 to page 1 of
     * three shows the second card's expiry.
     */
    override fun onPageSelected(position: Int) {
        cardPosition = position
        for (i in 0 until cardLists.size) {
            dots[i].setImageDrawable(resources.getDrawable(R.drawable.nonselecteditem_dot))
        }
        dots[position].setImageDrawable(resources.getDrawable(R.drawable.selected_white_dot))

        if (position == cardLists.size - 1) {
            new_card.visibility = View.VISIBLE
            old_card.visibility = View.GONE
            payment_btn.visibility = View.GONE
        } else {
            new_card.visibility = View.GONE
            old_card.visibility = View.VISIBLE
            payment_btn.visibility = View.VISIBLE
            val year: String = cardLists[position].year
            val date: String = cardLists[position].date
            this.date.text = "${date}/${year}"
        }
    }

    /**
     * Replaces the default title with a centered custom view labelled Payment and shows a back
     * arrow in place of the home icon.
     */
    private fun setActionBar() {
        setSupportActionBar(payment_toolbar)
        val view = layoutInflater.inflate(R.layout.actionbar_background, null)
        val layoutParams =
            ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        view.actionbar_tv.text = "Payment"
        supportActionBar?.setCustomView(view, layoutParams)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * The back arrow finishes this activity without opening another screen, unlike the cancel
     * button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks the fields in a fixed order, card number, connectivity, expiry and cvv, and returns
     * false at the first failure. Only the connectivity check fails without setting an error on a
     * field.
     */
    private fun validateField(
        cardnum: EditText,
        expiryDate: EditText,
        cvv: EditText
    ): Boolean {
        if (TextUtils.isEmpty(cardnum.text.toString())) {
            cardnum.error = "Please enter card number"
            return false
        } else if (!Utilities.isOnline(this@ChooseCard)) {
            return false
        } else if (TextUtils.isEmpty(expiryDate.text.toString()) || expiryDate.text == null) {
            expiry_date.error = "Please enter Expiry date"
            return false
        } else if (TextUtils.isEmpty(cvv.text.toString())) {
            cvv.error = "Please enter cvv"
            return false
        }
        return true
    }

    /**
     * Asks for confirmation, then posts the card id with the token. On success it shows a toast
     * and calls fetchCards to rebuild the pages from the server rather than removing the card
     * locally.
     */
    private fun deleteCard(addCard: Cards, cardList: List<Cards>) {
        val alertDialog = AlertDialog.Builder(this)
            .setMessage("Do you want to delete this card?")
            .setNegativeButton("NO") { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton("YES") { dialog, _ ->
                dialog.dismiss()
                if (!loadingDialogFragment.isAdded) {
                    loadingDialogFragment.show(supportFragmentManager, "loading")
                }
                val params = mutableListOf<Pair<String, String>>()
                params.add("token" to Utilities.getToken(this))
                params.add("card_id" to addCard.id)
                Fuel.post(
                    "https://gymapp.example/api/delete-member-card",
                    params
                ).responseString(object : Handler<String> {
                    override fun success(
                        request: com.github.kittinunf.fuel.core.Request,
                        response: com.github.kittinunf.fuel.core.Response,
                        value: String
                    ) {
                        try {
                            val jsonObject = JSONObject(value)
                            val status = jsonObject.getBoolean("status")
                            if (status) {
                                Toast.makeText(
                                    this@ChooseCard,
                                    "Card successfully deleted",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // fetchCards checks isAdded, so while the loader is still up it
                                // does not show a second one, and the dismiss below follows right
                                // after.
                                fetchCards()
                                if (loadingDialogFragment.isAdded) {
                                    loadingDialogFragment.dismissAllowingStateLoss()
                                }
                            } else {
                                if (loadingDialogFragment.isAdded) {
                                    loadingDialogFragment.dismissAllowingStateLoss()
                                }
                                Toast.makeText(
                                    this@ChooseCard,
                                    "There's a problem validating your request", Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (loadingDialogFragment.isAdded) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                            }
                            Utilities.showDialog(
                                this@ChooseCard, "Unable to delete card. " +
                                        "Please try again"
                            )
                        }
                    }


                    override fun failure(
                        request: com.github.kittinunf.fuel.core.Request,
                        response: com.github.kittinunf.fuel.core.Response,
                        error: FuelError
                    ) {
                        // Shows Fuel's own error message rather than a fixed text.
                        Toast.makeText(this@ChooseCard, error.message, Toast.LENGTH_SHORT).show()
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                    }

                })
            }
            .create()
        alertDialog.show()
    }


    /**
     * Only results for URLACTIVITY_REQUEST_CODE are handled: RESULT_OK reloads the cards so the
     * newly authorized one appears, RESULT_CANCELED shows a toast, and any other result code is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == URLACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                fetchCards();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(
                    applicationContext,
                    "Payment verification was not successful.",
                    Toast.LENGTH_LONG
                ).show();
            }
        }
    }
}
