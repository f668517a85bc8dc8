/*
 * Shows the member's saved payment cards in a swipeable pager with one dot per page, and lets the
 * member delete a card or start adding a new one. On creation the screen builds its action bar and
 * click listeners, then fetchCards posts the stored token, parses the returned cards into
 * cardList, saves them through Utilities and hands them to getCards, which appends a blank page,
 * binds the adapter and rebuilds the dots. Deleting goes from the adapter's callback to
 * deleteCard, whose success reply carries the remaining cards and runs the same rebuild path.
 * Adding a card requests an authorization URL, opens it in WebUrlActivity for a result, and
 * onActivityResult refetches the cards when that activity reports success. The shared loading
 * dialog is shown before the fetch, delete and add requests and dismissed in each of their
 * response branches.
 */
package com.beltador.fitnesscentral.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.adapters.CardsAdapter
import com.beltador.fitnesscentral.models.Cards
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import com.beltador.fitnesscentral.reusables.Utilities

import kotlinx.android.synthetic.main.activity_view_cards.*

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is also the listener for its own pager's page changes, so the dot indicator and the
 * expiry panel follow the selected page.
 */
class ViewCards : AppCompatActivity(), ViewPager.OnPageChangeListener {
    /**
     * Assigned in fetchCards and refilled by deleteCard; after getCards runs it holds the fetched
     * cards plus one blank trailing page, so its size equals both the pager's page count and the
     * number of dots.
     */
    private lateinit var cardList: MutableList<Cards>
    private lateinit var cardsAdapter: CardsAdapter
    /**
     * One indicator view per pager page, indexed by page position and rebuilt by
     * setUiPageViewController.
     */
    private lateinit var dots: Array<ImageView?>
    private var dotsCount: Int = 0
    /**
     * Passed to startActivityForResult for the authorization page and matched again in
     * onActivityResult to recognise that result.
     */
    private val URLACTIVITY_REQUEST_CODE = 1234
    private var planId = ""
    private var working = ""
    /**
     * Created on first use and shared by the fetch, delete and add flows; the isAdded checks
     * around show and dismiss keep it from being shown twice or dismissed while not attached.
     */
    val loadingDialogFragment: LoadingDialogFragment by lazy {
        LoadingDialogFragment.newInstance()
    }
    private var enteredYear = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_cards)

        setActionBar()
        clickListeners()
        // Registered before the fetch so that page selections update the dots and panels once
        // pages exist.
        viewPager.setOnPageChangeListener(this)
        // The request completes in a network callback, so the pages appear later through getCards
        // rather than before the next line runs.
        fetchCards()
        viewPager.currentItem = 0
    }

    /**
     * Appends the blank page to the given list, attaches a new adapter whose delete callback
     * routes to deleteCard, and shows the first page's expiry; setUiPageViewController then sets
     * the panels again from the page count. Example: two fetched cards give three pages and three
     * dots, so the existing-card panel shows with the first card's month and year.
     */
    fun getCards(cardList: MutableList<Cards>) {
        // The trailing empty card is the "add new card" page
        if (Utilities.getCards(this) != null && Utilities.getCards(this).size != 0) {
            cardList.add(Cards("", "", "", "", "", "", "", ""))
            view_old_card.visibility = View.VISIBLE
            view_new_card.visibility = View.GONE
            addCard.visibility = View.GONE
        } else {
            cardList.add(Cards("", "", "", "", "", "", "", ""))
            addCard.visibility = View.VISIBLE
            view_new_card.visibility = View.VISIBLE
            view_old_card.visibility = View.GONE
            Log.d("####", cardList.size.toString())
        }

        cardsAdapter = CardsAdapter(this, cardList, object : CardsAdapter.DeleteCallBack {
            override fun delete(addCard: Cards) {
                deleteCard(addCard)
            }
        })
        viewPager.adapter = cardsAdapter
        cardsAdapter.setList(cardList)
        // Page 0 is the first fetched card; when none were fetched it is the blank page, whose
        // empty month and year make the text just "/".
        val year = cardList[0].year
        val month = cardList[0].date
        old_expiry.text = "$month/$year"
        setUiPageViewController(cardList)
    }

    private fun clickListeners() {
        addCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Adding a card first asks for confirmation; only the positive button goes on to
                // processCard.
                val dialog = AlertDialog.Builder(this@ViewCards)
                    .setMessage("You will be debited ₦50 to validate your card \nthis will be refunded to you immediately \nPlease click OK to confirm")
                    .setNegativeButton("NO") { dialog, which ->
                        dialog.dismiss()
                    }
                    .setPositiveButton("OKAY") { dialog, which ->
                        dialog.dismiss()
                        processCard()
                    }.create()
                // Avoids showing a dialog over an activity that is already closing.
                if (!isFinishing) dialog.show()
            }
        })

    }

    /**
     * Posts the card details, card id and plan id as form fields with the session token, and opens
     * Payment with a status extra of "success" or "failed" taken from data.success in the reply. A
     * network failure or unparsable body also reports "failed", but the screen finishes only when
     * the body parses, so in those two cases it stays open beneath Payment.
     */
    private fun processPayment(
        token: String, cardNumber: String, cvv: String, expDate: String,
        expYear: String, cardId: String, gymPlanId: String
    ) {
        val list = ArrayList<Pair<String, String>>()
        list.add(Pair("token", token))
        list.add(Pair("number", cardNumber))
        list.add(Pair("cvv", cvv))
        list.add(Pair("expiry_month", expDate))
        list.add(Pair("expiry_year", expYear))
        list.add(Pair("gym_member_card_id", cardId))
        list.add(Pair("gym_plan_id", gymPlanId))
        Fuel.post("https://gym-api.example/api/gym-plan-payment", list)
            .responseString(object : Handler<String> {
                override fun failure(request: Request, response: Response, error: FuelError) {
                    startActivity(
                        Intent(this@ViewCards, Payment::class.java).putExtra("status", "failed")
                    )
                }

                override fun success(request: Request, response: Response, value: String) {
                    try {
                        val success = JSONObject(value).getJSONObject("data").getBoolean("success")
                        if (success) {
                            startActivity(
                                Intent(this@ViewCards, Payment::class.java).putExtra("status", "success")
                            )
                            finish()
                        } else {
                            startActivity(
                                Intent(this@ViewCards, Payment::class.java).putExtra("status", "failed")
                            )
                            finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        startActivity(
                            Intent(this@ViewCards, Payment::class.java).putExtra("status", "failed")
                        )
                    }
                }
            })
    }

    private fun payWithCard(
        cardNumber: String, expiryDate: String,
        expiryYear: String, cvv: String
    ) {
    }


    /**
     * Required by ViewPager.OnPageChangeListener; only page selection is acted on.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }


    /**
     * Rebuilds the indicator row with one dot per page, highlights dot 0 to match the first page,
     * and picks the panels from the page count. A count of one means the list holds only the blank
     * page, so the add button and new-card panel show; more pages mean a real card sits at
     * position 0, so the existing-card panel shows.
     */
    private fun setUiPageViewController(cardList: List<Cards>) {
        // Clearing first keeps dots from piling up when getCards runs again after a delete or a
        // refetch.
        cards_dotsLayout.removeAllViews()
        dotsCount = cardList.size
        dots = arrayOfNulls(dotsCount)

        for (i in 0 until dotsCount) {
            dots[i] = ImageView(this)
            dots[i]?.setImageDrawable(resources.getDrawable(R.drawable.nonselecteditem_dot))
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Margins here are raw pixels, 10 on each side, not scaled for screen density.
            params.setMargins(10, 0, 10, 0)
            cards_dotsLayout.addView(dots[i], params)
        }

        // getCards always passes at least the blank page, so from there the array is never empty.
        if (dots.isNotEmpty())
            dots[0]?.setImageDrawable(resources.getDrawable(R.drawable.selected_white_dot))

        if (dotsCount == 1) {
            addCard.visibility = View.VISIBLE
            view_new_card.visibility = View.VISIBLE
            view_old_card.visibility = View.GONE
        } else {
            addCard.visibility = View.GONE
            view_new_card.visibility = View.GONE
            view_old_card.visibility = View.VISIBLE
        }

    }

    /**
     * Loads the member's cards with the stored token and feeds them to getCards. When offline it
     * hides the add button and returns before cardList is assigned, which is why onPageSelected
     * checks isInitialized.
     */
    private fun fetchCards() {
        if (!Utilities.isOnline(this@ViewCards)) {
            addCard.visibility = View.GONE
            Toast.makeText(
                this@ViewCards,
                "Please check your internet connection",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Assigned here, before the request starts, so the callback below always has a list to
        // fill.
        cardList = mutableListOf()
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "loading")
        }

        val list = ArrayList<Pair<String, String>>()
        list.add(Pair("token", Utilities.getToken(this@ViewCards)))
        Fuel.post("https://gym-api.example/api/get-member-cards", list)
            .responseString(object : Handler<String> {
                override fun success(request: Request, response: Response, value: String) {

                    try {
                        val jsonObject = JSONObject(value)
                        // The top-level status flag decides the outcome; a missing status key
                        // makes getBoolean throw JSONException, which lands in the catch below.
                        val success = jsonObject.getBoolean("status")
                        if (success) {
                            // Clears whatever the field holds when the reply arrives, so cards
                            // from an earlier reply are not kept.
                            cardList.clear()
                            val data = jsonObject.getJSONObject("data")
                            val cards = data.getJSONArray("cards")
                            for (i in 0 until cards.length()) {
                                val cardObject = cards.getJSONObject(i)
                                // optString gives an empty string for a missing field, so a card
                                // with absent fields is still added instead of failing the whole
                                // parse.
                                val id = cardObject.optString("id")
                                val gymId = cardObject.optString("gym_id")
                                val last4 = cardObject.optString("last4")
                                val type = cardObject.optString("type")
                                // exp_month goes into the Cards field read back as date, which the
                                // expiry text shows before the year.
                                val expiryDate = cardObject.optString("exp_month")
                                val expiryYear = cardObject.optString("exp_year")
                                val card = Cards(
                                    id,
                                    gymId,
                                    last4,
                                    type,
                                    expiryDate,
                                    expiryYear,
                                    "",
                                    ""
                                )
                                cardList.add(card)
                            }
                            // An empty response clears the saved cards with null. getCards checks
                            // the saved cards.
                            if (cardList.size > 0) {
                                Utilities.saveCard(this@ViewCards, cardList)
                            } else {
                                Utilities.saveCard(this@ViewCards, null)
                            }

                            // The list is passed before the blank page exists; getCards appends
                            // that page to this same list, so cardList grows by one.
                            getCards(cardList)

                            // dismissAllowingStateLoss avoids an exception if the reply arrives
                            // after the activity has saved its state.
                            if (loadingDialogFragment.isAdded) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                            }
                        } else {
                            if (loadingDialogFragment.isAdded) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                            }
                            Toast.makeText(
                                this@ViewCards,
                                "Error loading cards",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                        Utilities.showDialog(
                            this@ViewCards,
                            "Unable to fetch cards. Please try again"
                        )
                    }


                }

                // A network or HTTP error only shows a toast; the pager keeps whatever it showed
                // before.
                override fun failure(request: Request, response: Response, error: FuelError) {

                    Toast.makeText(
                        this@ViewCards,
                        "Error loading Cards",
                        Toast.LENGTH_SHORT
                    ).show()
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                }

            })
    }

    /**
     * Moves the highlight to the selected dot and switches panels: the last page, or a one-page
     * list, is the blank page, so the add button shows; any other position is a real card whose
     * month and year fill old_expiry. Example: with three pages, position 1 shows card 1's expiry
     * and position 2 shows the add button.
     */
    override fun onPageSelected(position: Int) {
        // cardList is unassigned if fetchCards returned while offline, and empty before the first
        // reply arrives.
        if (this::cardList.isInitialized && !cardList.isEmpty()) {

            // Loops to cardList.size, which equals the dot count because getCards builds both from
            // the same list.
            for (i in 0 until cardList.size) {
                dots[i]?.setImageDrawable(resources.getDrawable(R.drawable.nonselecteditem_dot))
            }
            dots[position]?.setImageDrawable(resources.getDrawable(R.drawable.selected_white_dot))

            if (position == cardList.size - 1 || cardList.size ==1) {
                view_old_card.visibility = View.GONE
                view_new_card.visibility = View.VISIBLE
                addCard.visibility = View.VISIBLE

            } else {
                addCard.visibility = View.GONE
                view_new_card.visibility = View.GONE
                view_old_card.visibility = View.VISIBLE
                val year = cardList[position].year
                val month = cardList[position].date
                old_expiry.text = "$month/$year"
            }

        }

    }

    /**
     * Uses the layout's toolbar as the action bar and puts a centered custom view reading Cards in
     * place of the title; the default title is hidden so the text does not appear twice.
     */
    private fun setActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.payment_toolbar))
        val view = layoutInflater.inflate(R.layout.actionbar_background, null)
        val lp = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )

        val titleView = view.findViewById<TextView>(R.id.actionbar_tv)

        titleView.setText("Cards")

        supportActionBar?.setCustomView(view, lp)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Presses on this up icon arrive in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button closes this screen instead of navigating to a declared parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showDatePicker() {
    }

    /**
     * Checks in order and stops at the first failure: card number, then connectivity, then expiry,
     * then CVV. Only the field checks set an error on their EditText; being offline returns false
     * with no message.
     */
    private fun validateField(
        cardNumber: EditText,
        expiryDate: EditText,
        cvv: EditText
    ): Boolean {
        if (TextUtils.isEmpty(cardNumber.text.toString())) {
            cardNumber.error = "Please enter card number"
            return false
        }
        if (!Utilities.isOnline(this)) {
            return false
        }
        if (TextUtils.isEmpty(expiryDate.text.toString()) || expiryDate.text == null) {
            expiryDate.error = "Please enter Expiry date"
            return false
        }
        if (TextUtils.isEmpty(cvv.text.toString())) {
            cvv.error = "Please enter cvv"
            return false
        }
        return true

    }


    /**
     * Confirms, then posts the card id with the token; the server's reply holds the remaining
     * cards, which are parsed, saved and passed to getCards in the same way fetchCards does. The
     * adapter calls this through the DeleteCallBack set up in getCards.
     */
    private fun deleteCard(addCard: Cards) {
        val dialog: AlertDialog = AlertDialog.Builder(this)
            .setMessage("Do you want to delete this card?")
            .setNegativeButton("NO") { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton("YES") { dialog, which ->
                dialog.dismiss()
                if (!loadingDialogFragment.isAdded) {
                    loadingDialogFragment.show(supportFragmentManager, "loading")
                }
                val id = addCard.id

                val list = ArrayList<Pair<String, String>>()
                list.add(Pair("token", Utilities.getToken(this)))
                list.add(Pair("card_id", id))
                Fuel.post("https://gym-api.example/api/delete-member-card", list)
                    .responseString(object : Handler<String> {
                        override fun failure(request: Request, response: Response, error: FuelError) {

                            Toast.makeText(
                                this@ViewCards,
                                "Please check your internet connection",
                                Toast.LENGTH_SHORT
                            ).show()
                            if (loadingDialogFragment.isAdded) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                            }

                        }

                        override fun success(request: Request, response: Response, value: String) {

                            try {
                                val jsonObject = JSONObject(value)
                                Log.d("Request", value)
                                val success = jsonObject.getBoolean("status")
                                if (success) {
                                    // Clearing also drops the old blank page, so getCards appends
                                    // exactly one new one.
                                    cardList.clear()
                                    val data = jsonObject.getJSONObject("data")
                                    val cards = data.getJSONArray("cards")
                                    for (i in 0 until cards.length()) {
                                        val cardObject = cards.getJSONObject(i)
                                        val id = cardObject.optString("id")
                                        val gymId = cardObject.optString("gym_id")
                                        val last4 = cardObject.optString("last4")
                                        val type = cardObject.optString("type")
                                        val expiryDate = cardObject.optString("exp_month")
                                        val expiryYear = cardObject.optString("exp_year")
                                        val card = Cards(
                                            id,
                                            gymId,
                                            last4,
                                            type,
                                            expiryDate,
                                            expiryYear,
                                            "",
                                            ""
                                        )
                                        cardList.add(card)
                                    }
                                    // Saved before getCards for the same reason as in fetchCards.
                                    if (cardList.size > 0) {
                                        Utilities.saveCard(this@ViewCards, cardList)
                                    } else {
                                        Utilities.saveCard(this@ViewCards, null)
                                    }
                                    Toast.makeText(
                                        this@ViewCards,
                                        "Card successfully deleted",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    getCards(cardList)

                                    if (loadingDialogFragment.isAdded) {
                                        loadingDialogFragment.dismissAllowingStateLoss()
                                    }
                                } else {
                                    // A false status leaves cardList and the pager as they were,
                                    // since the list is cleared only on success.
                                    if (loadingDialogFragment.isAdded) {
                                        loadingDialogFragment.dismissAllowingStateLoss()
                                    }

                                    Toast.makeText(
                                        this@ViewCards,
                                        "There's a problem validating your request",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                if (loadingDialogFragment.isAdded) {
                                    loadingDialogFragment.dismissAllowingStateLoss()
                                }
                                Utilities.showDialog(
                                    this@ViewCards,
                                    "Unable to delete card. Please try again"
                                )
                            }
                        }
                    })
            }.create()
        dialog.show()

    }

    /**
     * Asks the server for an authorization URL using only the token and opens it in WebUrlActivity
     * for a result. The loading dialog is dismissed as soon as any reply arrives, before the body
     * is parsed.
     */
    fun processCard() {
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "loading")
        }
        val list = ArrayList<Pair<String, String>>()
        list.add(Pair("token", Utilities.getToken(this)))
        Fuel.post("https://gym-api.example/api/add-member-card", list)
            .responseString(object : Handler<String> {
                override fun failure(request: Request, response: Response, error: FuelError) {
                    Toast.makeText(
                        this@ViewCards,
                        "Please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }

                }

                override fun success(request: Request, response: Response, value: String) {
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    try {
                        val jsonObject = JSONObject(value)
                        val success = jsonObject.getBoolean("status")
                        if (success) {
                            val data = jsonObject.getJSONObject("data")
                            val intent = Intent(this@ViewCards, WebUrlActivity::class.java)
                            // getString throws if authorization_url is missing, and the catch
                            // turns that into the retry dialog.
                            intent.putExtra("url", data.getString("authorization_url"))
                            startActivityForResult(intent, URLACTIVITY_REQUEST_CODE);
                        } else
                            Toast.makeText(
                                this@ViewCards,
                                "Cannot redirect to Paystack",
                                Toast.LENGTH_SHORT
                            ).show()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Utilities.showDialog(
                            this@ViewCards,
                            "Unable to retrieve data. Please try again"
                        )
                    }

                }
            })
    }

    /**
     * Handles only the authorization page's result. RESULT_OK starts a refetch and also opens
     * Profile; this activity is not finished, so it stays in the back stack and receives the
     * refetched cards. RESULT_CANCELED, which an activity also returns when closed without setting
     * a result, shows a failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == URLACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                fetchCards()
                startActivity(Intent(this@ViewCards, Profile::class.java))
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(applicationContext, "Card addition was not successful.", Toast.LENGTH_LONG).show()
            }
        }
    }
}
