/*
 * Tests choosing and paying a plan, adding a card through the authorisation page, NewCard and the
 * Payment result screen, and holds helpers the other test classes import. http sends requests
 * straight to the local backend, for changes made outside the app. authorise plays the WebView's
 * part: it fetches the loaded URL, finds the Android.showToast call in the page, invokes it on the
 * screen's JavascriptInterface, and hands the finished WebUrlActivity's result to the caller.
 * pages reads a ViewPager adapter's count, row scans a RecyclerView position by position, layout
 * idles the main looper, and ok answers the newest showing alert dialog.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltador.fitnesscentral.reusables.Utilities;
import com.beltador.fitnesscentral.ui.ChooseCard;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.NewCard;
import com.beltador.fitnesscentral.ui.Payment;
import com.beltador.fitnesscentral.ui.Plans;
import com.beltador.fitnesscentral.ui.PlansList;
import com.beltador.fitnesscentral.ui.SetUpPlan;
import com.beltador.fitnesscentral.ui.TermsActivity;
import com.beltador.fitnesscentral.ui.WebUrlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 11 and 16: choosing and paying a plan, adding a card on the authorisation page, NewCard and Payment. */
public class PaymentTest extends AppTest {

    /**
     * Tunde's log-in email, used by the tests and tundeWithACard.
     */
    static final String TUNDE = "tunde@fitnesscentral.example";

    @Test
    public void choosePlanAndPayWithSavedCard() throws Exception {
        approveCharges();
        tundeWithACard();
        SetUpPlan setUp = Robolectric.buildActivity(SetUpPlan.class).setup().get();
        setUp.findViewById(R.id.new_plan).performClick();
        PlansList plans = next(setUp, PlansList.class);
        // Plans load asynchronously. The Day pass row is awaited, and its amount is shown with two
        // decimals.
        await(() -> row(plans, R.id.recyclerView, R.id.plan_name, "Day pass") != null);
        View dayPass = row(plans, R.id.recyclerView, R.id.plan_name, "Day pass");
        assertEquals("₦2500.00", text(dayPass, R.id.plan_amount));
        dayPass.performClick();

        ChooseCard choose = next(plans, ChooseCard.class);
        // Tunde's one card from the backend and the last page make two pages, as in CardsTest,
        // where the last page holds the add button.
        await(() -> pages(choose) == 2);
        choose.findViewById(R.id.pay).performClick();
        // The confirmation masks the card down to its last four digits, 1111 from the card
        // tundeWithACard added.
        assertEquals("Do you want to make payment for Day pass with this card xxxxxxxxxxxx1111", ok());
        assertEquals("Payment of ₦2500 for the Day pass plan was successful", ok());
        // After success, ChooseCard starts the Dashboard, and with a plan now bought the plan
        // button opens Plans.
        Dashboard dashboard = next(choose, Dashboard.class);
        dashboard.findViewById(R.id.plan_btn).performClick();
        next(dashboard, Plans.class);
    }

    @Test
    public void addCardThroughTheAuthorisationPage() throws Exception {
        approveCharges();
        // Tunde stops at the waiver screen, so ChooseCard is built directly with the extras its
        // caller would send.
        next(logIn(TUNDE, "tunde-pass-2"), TermsActivity.class);
        // The extras PlansList sends for the Quarterly plan.
        ChooseCard choose = Robolectric.buildActivity(ChooseCard.class, new Intent()
                .putExtra("plan_name", "Quarterly").putExtra("amount", "45000.00").putExtra("gym_id", "2")).setup().get();
        // With no saved card there is a single page, and the new-card view shows on it.
        await(() -> pages(choose) == 1);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.new_card).getVisibility());
        choose.findViewById(R.id.add_card).performClick();

        // authorise checks that the page reports the payment and that the web screen finishes. The
        // result it delivers makes ChooseCard toast and reload with the new card as a second page.
        String page = authorise(choose, next(choose, WebUrlActivity.class));
        assertTrue(page, page.contains("Payment of ₦45000 for the Quarterly plan was successful."));
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        await(() -> pages(choose) == 2);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.payment_btn).getVisibility());
    }

    @Test
    public void newCardAddsTheCardThenChooseCard() {
        next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        NewCard newCard = Robolectric.buildActivity(NewCard.class, new Intent()
                .putExtra("plan_name", "Monthly").putExtra("amount", "20000.00")).setup().get();
        type(newCard, R.id.et_cardNumber, "5399830000000008");
        type(newCard, R.id.enter_cvv, "123");
        newCard.findViewById(R.id.et_expiryDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 5 is June, which the field shows as 15/06/2031.
        picker.updateDate(2031, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the picked date reach the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/06/2031", text(newCard, R.id.et_expiryDate));
        newCard.findViewById(R.id.add_new_card).performClick();
        await(() -> Utilities.getCards(newCard) != null);
        assertEquals("12", Utilities.getCards(newCard).get(0).getDate()); // Ada's first card keeps its expiry

        ChooseCard choose = next(newCard, ChooseCard.class);
        assertEquals("₦20000.00", text(choose, R.id.plan_charge));
        // Ada's two cards, the new one and the last page make four pages; the added card is third,
        // index 2, ending 0008.
        await(() -> pages(choose) == 4);
        assertEquals("0008", Utilities.getCards(choose).get(2).getLast4());
    }

    /** A card deleted on a later page: the list reloads at page 0, and the confirmation names the card charged. */
    @Test
    public void confirmationNamesTheCardShownAfterADelete() {
        next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        ChooseCard choose = Robolectric.buildActivity(ChooseCard.class, new Intent()
                .putExtra("plan_name", "Day pass").putExtra("amount", "2500.00").putExtra("gym_id", "3")).setup().get();
        await(() -> pages(choose) == 3);
        ((ViewPager) choose.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Deleting the card ending 5531 from page 1 leaves two pages. The confirmation then names
        // 4081, the card shown after the reload.
        CardsTest.page(choose, "XXXX XXXX XXXX 5531").findViewById(R.id.delete_card).performClick();
        assertEquals("Do you want to delete this card?", ok());
        await(() -> pages(choose) == 2);
        choose.findViewById(R.id.pay).performClick();
        assertEquals("Do you want to make payment for Day pass with this card xxxxxxxxxxxx4081", ok());
    }

    /** A page reached from the authorisation page (a link or a redirect) cannot report the result. */
    @Test
    public void onlyTheAuthorisationPageReportsTheResult() throws Exception {
        WebUrlActivity web = Robolectric.buildActivity(WebUrlActivity.class,
                new Intent().putExtra("url", "https://gymapp.example/authorize/1")).setup().get();
        WebView view = web.findViewById(R.id.authWebView);
        // Loading another URL takes the WebView off the authorisation page before the interface is
        // called, so the activity must not finish.
        view.loadUrl("https://elsewhere.example/");
        Object android = shadowOf(view).getJavascriptInterface("Android");
        Method showToast = android.getClass().getMethod("showToast", String.class);
        // getMethod finds the public method, and setAccessible lets it run even when the
        // interface's own class is not public.
        showToast.setAccessible(true);
        showToast.invoke(android, "Payment successful");
        assertFalse(web.isFinishing());
    }

    @Test
    public void paymentResultLeadsToDashboardOrPlans() {
        next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        // The status extra picks the view shown: success shows success_payment and failed shows
        // no_payment. The same try_again button leads to the Dashboard after success and to Plans
        // after failure.
        Payment paid = Robolectric.buildActivity(Payment.class, new Intent().putExtra("status", "success")).setup().get();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.success_payment).getVisibility());
        paid.findViewById(R.id.try_again).performClick();
        next(paid, Dashboard.class);

        Payment failed = Robolectric.buildActivity(Payment.class, new Intent().putExtra("status", "failed")).setup().get();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.no_payment).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.success_payment).getVisibility());
        failed.findViewById(R.id.try_again).performClick();
        next(failed, Plans.class);
    }

    /** Tunde logged in through the app (it stores his session, then asks for the waiver), with a card he added elsewhere (on the backend). */
    static void tundeWithACard() throws IOException {
        next(logIn(TUNDE, "tunde-pass-2"), TermsActivity.class);
        // The card number ends in 1111, the digits the payment confirmation later names.
        http("https://backend.example/api/add-member-card", "token=tunde-token&number=4111111111111111&cvv=123&expiry_month=12&expiry_year=30");
    }

    static int pages(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The count is 0 while no adapter is set, so await can poll before the cards load without
        // a null dereference.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /**
     * Plays the WebView's part: the page loaded is fetched from the local backend, its
     * Android.showToast call is made on the screen's JavascriptInterface, and the result goes back
     * to the screen that asked for it. Returns the page.
     */
    static String authorise(Activity from, WebUrlActivity web) throws Exception {
        WebView view = web.findViewById(R.id.authWebView);
        // Robolectric's WebView renders nothing and runs no script, so the last loaded URL is
        // fetched with a GET and the page text is read.
        String page = http(shadowOf(view).getLastLoadedUrl(), null);
        // The pattern captures the first string literal passed to Android.showToast; a message
        // containing a double quote would not match, and the assert below then fails with the
        // page.
        Matcher call = Pattern.compile("Android\\.showToast\\(\"([^\"]*)\"\\)").matcher(page);
        assertTrue(page, call.find());
        Object android = shadowOf(view).getJavascriptInterface("Android");
        Method showToast = android.getClass().getMethod("showToast", String.class);
        showToast.setAccessible(true);
        showToast.invoke(android, call.group(1));
        // The interface call must finish WebUrlActivity. Its result code and intent are then
        // passed to the caller by hand, because Robolectric does not deliver activity results by
        // itself.
        assertTrue(web.isFinishing());
        shadowOf(from).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return page;
    }

    /** A request to the local backend from outside the app (another device, or the browser); form null for GET. */
    static String http(String url, String form) throws IOException {
        // setDoOutput makes the request a POST carrying the form. getInputStream throws
        // IOException on an error status, so a failed request fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs a frame, so pagers and lists bind their pages and rows. */
    static void layout(Activity screen) {
        // idle runs every task due now on the main looper without moving the clock on, unlike
        // GymRulesTest.nextFrame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose field reads text, scrolled into view; null when none. */
    static View row(Activity screen, int list, int field, String text) {
        layout(screen);
        RecyclerView rows = screen.findViewById(list);
        // Each position is scrolled into view in turn because a RecyclerView only holds views for
        // rows near the screen. A missing list or adapter, or a scan that finds nothing, yields
        // null.
        for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            layout(screen);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && text.equals(text(row.itemView, field))) return row.itemView;
        }
        return null;
    }

    /** Waits for a showing alert dialog (loading dialogs may open after it), presses its positive button and returns its message. */
    static String ok() {
        // The one-element array lets the lambda keep the dialog it found. A later showing
        // AlertDialog in the list overwrites an earlier one, so the last one shown is answered.
        AlertDialog[] shown = new AlertDialog[1];
        await(() -> {
            shown[0] = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) shown[0] = (AlertDialog) d;
            return shown[0] != null;
        });
        // The message is read before the click, because pressing the button dismisses the dialog;
        // the idle then runs the work the click posted.
        String message = text(shown[0].getWindow().getDecorView(), android.R.id.message);
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
