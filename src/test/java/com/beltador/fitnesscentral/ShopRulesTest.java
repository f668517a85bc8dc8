/*
 * Pins the edge rules under the slot, plan and shop flows. One test feeds raw JSON through a Moshi
 * built with KotlinJsonAdapterFactory to fix how response models treat unknown keys, missing keys
 * and explicit nulls. The others drive real screens against LocalBackend: a full slot's refused
 * reservation, a plans list requested after the backend forgets the session, a plan payment
 * confirmed without a message, and declined charges for a plan and a shop item. Several helpers
 * come from PaymentTest.
 */
package com.beltador.fitnesscentral;

import static com.beltador.fitnesscentral.PaymentTest.http;
import static com.beltador.fitnesscentral.PaymentTest.ok;
import static com.beltador.fitnesscentral.PaymentTest.pages;
import static com.beltador.fitnesscentral.PaymentTest.row;
import static com.beltador.fitnesscentral.PaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beltador.fitnesscentral.inventory.InventoryActivity;
import com.beltador.fitnesscentral.network.models.DisplayAvailableSlotsResponse;
import com.beltador.fitnesscentral.network.models.DisplayReservedSlotResponse;
import com.beltador.fitnesscentral.network.models.InventoryListFetchResponse;
import com.beltador.fitnesscentral.network.models.InventoryPurchaseHistoryResponse;
import com.beltador.fitnesscentral.network.models.PurchaseItemResponse;
import com.beltador.fitnesscentral.network.models.Slot;
import com.beltador.fitnesscentral.slot.SlotReservationActivity;
import com.beltador.fitnesscentral.ui.ActivatePassword;
import com.beltador.fitnesscentral.ui.ChooseCard;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.PlansList;
import com.beltador.fitnesscentral.ui.SetUpPlan;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import localbackend.LocalBackend;

/** Rules the slot, plan and shop jobs rest on: JSON adapters, refusals, a lost session, declined charges. */
public class ShopRulesTest extends AppTest {

    /** Built as RetrofitClient builds it. */
    private final Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();

    @Test
    public void jsonAdaptersTakeDefaultsForMissingKeysAndRefuseNullForNonNullFields() throws Exception {
        // The unknown key extra is skipped. The keys left out (message, startTime, reserved) take
        // their Kotlin defaults, an empty string or 0.
        DisplayAvailableSlotsResponse slots = moshi.adapter(DisplayAvailableSlotsResponse.class)
                .fromJson("{\"success\":true,\"data\":[{\"id\":3,\"name\":\"Evening\",\"capacity\":1}],\"extra\":1}");
        assertTrue(slots.getSuccess());
        assertEquals("", slots.getMessage());
        Slot slot = slots.getData().get(0);
        assertEquals(3, slot.getId());
        assertEquals(1, slot.getCapacity());
        assertEquals("", slot.getStartTime());
        assertEquals(0, slot.getReserved());
        // An empty object yields an empty, non-null data list, so a missing list reads as no
        // items.
        assertEquals(0, moshi.adapter(InventoryListFetchResponse.class).fromJson("{}").getData().size());

        DisplayReservedSlotResponse none = moshi.adapter(DisplayReservedSlotResponse.class)
                .fromJson("{\"data\":null,\"success\":true,\"message\":\"none\"}");
        // An explicit null for data is accepted by these models, and message still reads normally
        // alongside it.
        assertNull(none.getData());
        assertEquals("none", none.getMessage());
        // Unlike the missing key above, an explicit null leaves data null instead of the default
        // empty list, so readers of data must handle both cases.
        assertNull(moshi.adapter(InventoryListFetchResponse.class).fromJson("{\"data\":null}").getData());

        // For non-null fields an explicit null is refused with JsonDataException rather than
        // replaced by the default. The capacity case shows this holds for a field nested inside a
        // slot too.
        assertThrows(JsonDataException.class, () -> moshi.adapter(PurchaseItemResponse.class).fromJson("{\"message\":null}"));
        assertThrows(JsonDataException.class, () -> moshi.adapter(InventoryPurchaseHistoryResponse.class).fromJson("{\"data\":null}"));
        assertThrows(JsonDataException.class, () -> moshi.adapter(DisplayAvailableSlotsResponse.class)
                .fromJson("{\"data\":[{\"id\":1,\"capacity\":null}]}"));
    }

    @Test
    public void refusedReservationOfAFullSlotShowsTheBackendMessage() throws Exception {
        next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        // Releasing slot 1 through a direct request leaves the member with no reservation, which
        // the screen reports once it is built.
        http("https://backend.example/api/unreserve-a-slot", "token=ada-token&slot_id=1");
        SlotReservationActivity slots = Robolectric.buildActivity(SlotReservationActivity.class).setup().get();
        assertEquals("You have not reserved a slot yet", ok());
        await(() -> row(slots, R.id.available_list, R.id.name, "Evening gym floor") != null);
        ((SwitchCompat) row(slots, R.id.available_list, R.id.name, "Evening gym floor").findViewById(R.id.active)).setChecked(true);
        // Checking the switch on the full Evening slot makes the backend refuse, and its message
        // is shown as sent.
        assertEquals("Evening gym floor is full", ok());
        // After the refusal the switch must fall back to unchecked and the row's count must still
        // read 1/1.
        await(() -> {
            View evening = row(slots, R.id.available_list, R.id.name, "Evening gym floor");
            return !((SwitchCompat) evening.findViewById(R.id.active)).isChecked() && "1/1".equals(text(evening, R.id.date));
        });
    }

    @Test
    public void plansListRefusedForALostSessionSaysSoAndClosesItsLoading() {
        // Activating a fresh account and reaching Dashboard leaves the app holding a stored
        // session.
        ActivatePassword activate = Robolectric.buildActivity(ActivatePassword.class).setup().get();
        type(activate, R.id.email, "kemi@fitnesscentral.example");
        type(activate, R.id.password, "kemi-pass-3");
        type(activate, R.id.confirm_password, "kemi-pass-3");
        activate.findViewById(R.id.setup_btn).performClick();
        next(activate, Dashboard.class);
        LocalBackend.reset(); // the backend forgets the session the app stored

        PlansList plans = Robolectric.buildActivity(PlansList.class).setup().get();
        // Even on refusal the fragment tagged loading must be removed. The adapter stays unset,
        // the session-expired toast shows and the progress bar is hidden.
        await(() -> plans.getSupportFragmentManager().findFragmentByTag("loading") == null);
        assertNull(((RecyclerView) plans.findViewById(R.id.recyclerView)).getAdapter());
        assertEquals("Your session has expired. Please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, plans.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void planPaymentConfirmedWithoutAMessageShowsTheDefaultText() throws Exception {
        // Charges are approved and the gym-plan-payment response loses its message key, so the
        // expected text comes from the app, not the backend.
        approveCharges();
        omit("gym-plan-payment", "message");
        PaymentTest.tundeWithACard();
        ChooseCard plan = Robolectric.buildActivity(ChooseCard.class, new Intent()
                .putExtra("plan_name", "Day pass").putExtra("amount", "2500.00").putExtra("gym_id", "3")).setup().get();
        // A plan payment is expected to show two pages before Pay is pressed; the item payment
        // below shows three.
        await(() -> pages(plan) == 2);
        plan.findViewById(R.id.pay).performClick();
        // The first ok() result is not checked; the second must carry the success text.
        ok();
        assertEquals("Payment was successful", ok());
    }

    @Test
    public void declinedChargesLeaveNoPlanAndNoPurchase() throws Exception {
        PaymentTest.tundeWithACard();
        ChooseCard plan = Robolectric.buildActivity(ChooseCard.class, new Intent()
                .putExtra("plan_name", "Day pass").putExtra("amount", "2500.00").putExtra("gym_id", "3")).setup().get();
        await(() -> pages(plan) == 2);
        plan.findViewById(R.id.pay).performClick();
        ok();
        await(() -> "The card processor declined the payment".equals(ShadowToast.getTextOfLatestToast()));
        // After the decline, cancelling returns to Dashboard, and its plan button opens SetUpPlan,
        // so no plan was created.
        plan.findViewById(R.id.cancel).performClick();
        Dashboard dashboard = next(plan, Dashboard.class);
        dashboard.findViewById(R.id.plan_btn).performClick();
        next(dashboard, SetUpPlan.class);

        next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        // The shop leg logs the other member in and pays for item 1 at price 200 with item_payment
        // set.
        ChooseCard item = Robolectric.buildActivity(ChooseCard.class, new Intent()
                .putExtra("item_id", 1).putExtra("item_price", 200).putExtra("item_payment", true)).setup().get();
        await(() -> pages(item) == 3);
        item.findViewById(R.id.pay).performClick();
        ok();
        assertEquals("The card processor declined the payment", ok());
        // Even on decline the flow moves to InventoryActivity, where Water must still report 24
        // Pieces left.
        InventoryActivity inventory = next(item, InventoryActivity.class);
        await(() -> "24 Pieces left".equals(text(row(inventory, R.id.inventory_list, R.id.item_title, "Water"), R.id.item_quantity)));
    }
}
