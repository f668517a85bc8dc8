/*
 * Exercises the slot screen's two ViewPager2 pages, available slots at index 0 and reserved ones
 * at index 1, for the logged-in fixture member. The morning slot is unreserved until the reserved
 * page shows its empty view, then the lunch slot is reserved and found on that page. A second test
 * captures the OkHttpClient logger's output while the screen loads and checks that the member's
 * token never appears in it.
 */
package com.beltador.fitnesscentral;

import static com.beltador.fitnesscentral.PaymentTest.ok;
import static com.beltador.fitnesscentral.PaymentTest.row;
import static com.beltador.fitnesscentral.PaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.beltador.fitnesscentral.slot.SlotReservationActivity;
import com.beltador.fitnesscentral.ui.Dashboard;

import okhttp3.OkHttpClient;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/** Job 9: the available and reserved slots, reserving and unreserving one. */
public class SlotsTest extends AppTest {

    @Test
    public void listsThenUnreserveAndReserveASlot() {
        Dashboard dashboard = next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        dashboard.findViewById(R.id.slot_btn).performClick();
        SlotReservationActivity slots = next(dashboard, SlotReservationActivity.class);
        ViewPager2 pages = slots.findViewById(R.id.view_pager);
        await(() -> row(slots, R.id.available_list, R.id.name, "Evening gym floor") != null);
        // An available row's date field shows a count pair; the Evening slot reads 1/1.
        assertEquals("1/1", text(row(slots, R.id.available_list, R.id.name, "Evening gym floor"), R.id.date));

        // Passing false for smoothScroll switches pages at once, so the reserved list can be
        // queried without waiting for an animation.
        pages.setCurrentItem(1, false);
        await(() -> row(slots, R.id.reserved_list, R.id.name, "Morning gym floor") != null);
        View morning = row(slots, R.id.reserved_list, R.id.name, "Morning gym floor");
        assertEquals("06:00 - 08:00", text(morning, R.id.time));
        ((SwitchCompat) morning.findViewById(R.id.active)).setChecked(false);
        // Turning the switch off sends the unreserve request, and the confirmation names the slot.
        assertEquals("Morning gym floor has been unreserved", ok());
        await(() -> row(slots, R.id.reserved_list, R.id.name, "Morning gym floor") == null);
        // With its only reservation gone, the reserved page falls back to its empty view.
        assertEquals(View.VISIBLE, slots.findViewById(R.id.reserved_empty_view).getVisibility());

        pages.setCurrentItem(0, false);
        // Waiting for Morning to read 0/10 on the available page shows the release was applied
        // before Lunch is reserved.
        await(() -> "0/10".equals(text(row(slots, R.id.available_list, R.id.name, "Morning gym floor"), R.id.date)));
        ((SwitchCompat) row(slots, R.id.available_list, R.id.name, "Lunch gym floor").findViewById(R.id.active)).setChecked(true);
        assertEquals("Lunch gym floor has been reserved", ok());
        pages.setCurrentItem(1, false);
        // On the reserved page, Lunch then reads 1/5.
        await(() -> "1/5".equals(text(row(slots, R.id.reserved_list, R.id.name, "Lunch gym floor"), R.id.date)));
    }

    /** The slot screen's requests carry the member's token; a release build writes none of them to the log. */
    @Test
    public void requestsAreNotLogged() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The handler writes formatted records into an in-memory buffer that is read once the flow
        // ends.
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        // Only records logged under the logger named after OkHttpClient's class reach this
        // handler.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        try {
            Dashboard dashboard = next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
            dashboard.findViewById(R.id.slot_btn).performClick();
            SlotReservationActivity slots = next(dashboard, SlotReservationActivity.class);
            await(() -> row(slots, R.id.available_list, R.id.name, "Evening gym floor") != null);
        } finally {
            // Removing the handler in finally stops it from capturing output in later tests, even
            // when the flow throws.
            Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        }
        // StreamHandler buffers its output, so flushing is needed before the bytes are read.
        handler.flush();
        assertFalse(log.toString().contains("ada-token"));
    }
}
