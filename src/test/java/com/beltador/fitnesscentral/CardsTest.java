/*
 * Drives ViewCards against the local backend once Ada is logged in. The tests read her cards in
 * the pager, delete one through its confirm dialog, and add one by replaying the authorisation
 * page, using PaymentTest's helpers for pager size, dialogs and direct HTTP calls. The second test
 * changes cards on the backend behind the screen and expects no card list to stay saved once the
 * server lists none. page runs a layout pass before it searches the pager's child views, so that
 * bound pages can be found.
 */
package com.beltador.fitnesscentral;

import static com.beltador.fitnesscentral.PaymentTest.authorise;
import static com.beltador.fitnesscentral.PaymentTest.http;
import static com.beltador.fitnesscentral.PaymentTest.layout;
import static com.beltador.fitnesscentral.PaymentTest.ok;
import static com.beltador.fitnesscentral.PaymentTest.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beltador.fitnesscentral.reusables.Utilities;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.ViewCards;
import com.beltador.fitnesscentral.ui.WebUrlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the member's cards on ViewCards; deleting one and adding one through the authorisation page. */
public class CardsTest extends AppTest {

    @Test
    public void listDeleteAndAddCards() throws Exception {
        // The log-in is followed to the Dashboard before ViewCards is built, so the screen starts
        // with Ada's session in place.
        next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        ViewCards cards = Robolectric.buildActivity(ViewCards.class).setup().get();
        // Cards load asynchronously, so the test waits for the adapter count; the dots row then
        // holds one dot per page.
        await(() -> pages(cards) == 3);
        assertEquals(3, ((LinearLayout) cards.findViewById(R.id.cards_dotsLayout)).getChildCount());
        assertEquals("12/30", ((TextView) cards.findViewById(R.id.old_expiry)).getText().toString());

        // The delete asks for confirmation, ok presses its positive button, and the pager then
        // shrinks from three pages to two.
        page(cards, "XXXX XXXX XXXX 4081").findViewById(R.id.delete_card).performClick();
        assertEquals("Do you want to delete this card?", ok());
        await(() -> pages(cards) == 2);
        assertEquals("Card successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page(cards, "XXXX XXXX XXXX 5531").findViewById(R.id.delete_card).getVisibility());

        ((ViewPager) cards.findViewById(R.id.viewPager)).setCurrentItem(1);
        // After the delete, the second page carries the add button. Its confirm leads to
        // WebUrlActivity, and authorise hands that result back so the list reloads to three pages.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.addCard).getVisibility());
        cards.findViewById(R.id.addCard).performClick();
        ok();
        authorise(cards, next(cards, WebUrlActivity.class));
        await(() -> pages(cards) == 3);
    }

    /** Cards removed on another device: when the server lists none, none stay saved. */
    @Test
    public void noCardStaysSavedWhenTheServerListsNone() throws Exception {
        next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        ViewCards cards = Robolectric.buildActivity(ViewCards.class).setup().get();
        await(() -> pages(cards) == 3);
        // Going by the first test, the last page holds the add button, so three pages are two
        // cards plus that page. One card goes on the backend and the one ending 4081 in the app,
        // leaving one page and no saved cards.
        http("https://gym-api.example/api/delete-member-card", "token=ada-token&card_id=2");
        page(cards, "XXXX XXXX XXXX 4081").findViewById(R.id.delete_card).performClick();
        ok();
        await(() -> pages(cards) == 1);
        assertNull(Utilities.getCards(cards));

        // A card added on the backend appears in a freshly built ViewCards as a second page.
        // Removing it on the backend must again leave getCards null after the next load.
        http("https://backend.example/api/add-member-card", "token=ada-token&number=4111111111111111&cvv=123&expiry_month=12&expiry_year=30");
        ViewCards again = Robolectric.buildActivity(ViewCards.class).setup().get();
        await(() -> pages(again) == 2);
        http("https://gym-api.example/api/delete-member-card", "token=ada-token&card_id=1000");
        ViewCards last = Robolectric.buildActivity(ViewCards.class).setup().get();
        await(() -> pages(last) == 1);
        assertNull(Utilities.getCards(last));
    }

    /** The card page showing that number, after a layout pass. */
    static View page(Activity screen, String number) {
        // Only pages the pager has already created are children, so a number on an unbound page
        // ends in the AssertionError.
        layout(screen);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.card_number)).getText().toString().equals(number)) return page;
        }
        throw new AssertionError("no page shows " + number);
    }
}
