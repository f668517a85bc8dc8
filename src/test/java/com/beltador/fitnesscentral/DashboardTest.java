/*
 * Exercises the Dashboard after log-in, the screens its buttons start, and the CheckIn history
 * filtered by two spinners. ada logs in and waits for the dashboard layout to show; the other
 * tests here and ClassesTest start from it. open taps a button and follows the activity it started
 * with next. The check-in tests pick a year and month by spinner index, then wait until both the
 * count text and the list rows match. One of them runs the screen inside withoutNetwork to check
 * the failure path.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.beltador.fitnesscentral.inventory.InventoryActivity;
import com.beltador.fitnesscentral.slot.SlotReservationActivity;
import com.beltador.fitnesscentral.ui.CheckIn;
import com.beltador.fitnesscentral.ui.ClassActivity;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.Login;
import com.beltador.fitnesscentral.ui.Plans;
import com.beltador.fitnesscentral.ui.Profile;
import com.beltador.fitnesscentral.ui.SetUpPlan;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dashboard (its counts, barcode and buttons) and the check-in history. */
public class DashboardTest extends AppTest {

    /**
     * It returns only once dashboard_layout is VISIBLE, so callers read counts and press buttons
     * on the shown layout rather than while it is hidden.
     */
    static Dashboard ada() {
        Dashboard dashboard = next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        await(() -> dashboard.findViewById(R.id.dashboard_layout).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    /** Taps a button and follows the screen it starts. */
    private static <T extends Activity> T open(Dashboard dashboard, int button, Class<T> screen) {
        // next follows the activity the click started, so each call has to come straight after the
        // tap that starts that screen.
        dashboard.findViewById(button).performClick();
        return next(dashboard, screen);
    }

    @Test
    public void dashboardShowsBarcodeAndOpensEveryScreen() {
        Dashboard dashboard = ada();
        ImageView barcode = dashboard.findViewById(R.id.bc_img);
        // The barcode is drawn as a bitmap. Tapping barcode_box hides it and shows the member code
        // as text, and a second tap shows the barcode again.
        assertNotNull(((BitmapDrawable) barcode.getDrawable()).getBitmap());
        dashboard.findViewById(R.id.barcode_box).performClick();
        assertEquals(View.INVISIBLE, barcode.getVisibility());
        assertEquals("100001", text(dashboard, R.id.code));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.code).getVisibility());
        dashboard.findViewById(R.id.barcode_box).performClick();
        assertEquals(View.VISIBLE, barcode.getVisibility());

        // Both buttons open ClassActivity and differ only in the position extra: 0 for today's
        // page, 1 for the reserved page.
        assertEquals(0, open(dashboard, R.id.class_btn, ClassActivity.class).getIntent().getIntExtra("position", 0));
        assertEquals(1, open(dashboard, R.id.reserved_box, ClassActivity.class).getIntent().getIntExtra("position", 0));
        open(dashboard, R.id.check_in_box, CheckIn.class);
        open(dashboard, R.id.slot_btn, SlotReservationActivity.class);
        open(dashboard, R.id.profile_btn, Profile.class);
        open(dashboard, R.id.water_box, InventoryActivity.class);
        open(dashboard, R.id.plan_btn, Plans.class);
    }

    /** Tunde, stored by the log-in and sent on to the waiver, has no counts yet: dashboard-data gives them. */
    @Test
    public void dashboardDataFillsTheCountsAndNoPlanOpensSetUpPlan() {
        // Tunde's log-in starts a screen other than the dashboard, so the test only waits for some
        // activity to be started and then builds the Dashboard itself.
        Login login = logIn("tunde@fitnesscentral.example", "tunde-pass-2");
        await(() -> shadowOf(login).getNextStartedActivity() != null);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        await(() -> dashboard.findViewById(R.id.dashboard_layout).getVisibility() == View.VISIBLE);
        assertEquals("0", text(dashboard, R.id.checkins_count));
        assertEquals("2", text(dashboard, R.id.available_count));
        assertEquals("1", text(dashboard, R.id.reserved_count));
        assertEquals("0", text(dashboard, R.id.inventory_count));
        // Without a plan, the plan button opens SetUpPlan, where Ada's dashboard opens Plans.
        open(dashboard, R.id.plan_btn, SetUpPlan.class);
    }

    @Test
    public void checkInsOfAChosenMonthAndYear() {
        CheckIn checkIn = open(ada(), R.id.check_in_box, CheckIn.class);
        Spinner year = checkIn.findViewById(R.id.yearSpinner);
        // The year spinner counts from 2016, so index 2021 - 2016 = 5 is 2021. Month indexes start
        // at January, so 2 is March, which matches the Mar 1 and Mar 3 rows.
        year.setSelection(2021 - 2016);
        ((Spinner) checkIn.findViewById(R.id.monthSpinner)).setSelection(2);
        ListView list = checkIn.findViewById(R.id.checkin_list);
        // The count and the number of rows are awaited together, so the rows read below belong to
        // the chosen month.
        await(() -> "2".equals(text(checkIn, R.id.check_in_count)) && list.getChildCount() == 2);
        assertEquals("Monday, Mar 1", text(list.getChildAt(0), R.id.date));
        assertEquals("7:15 AM", text(list.getChildAt(0), R.id.time));
        assertEquals("Wednesday, Mar 3", text(list.getChildAt(1), R.id.date));
        assertEquals("12:30 PM", text(list.getChildAt(1), R.id.time));
    }

    @Test
    public void checkInsThatFailToLoadStopTheLoadingBar() throws Exception {
        Dashboard dashboard = ada();
        // With no network the check-in request fails; the loading bar must still end GONE and the
        // list stay visible instead of the screen waiting forever.
        withoutNetwork(() -> {
            CheckIn checkIn = open(dashboard, R.id.check_in_box, CheckIn.class);
            await(() -> checkIn.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, checkIn.findViewById(R.id.checkin_list).getVisibility());
        });
    }

    /** A check-in time in a form the list does not read is shown as it came. */
    @Test
    public void checkInInAnotherFormIsShownAsItCame() {
        CheckIn checkIn = open(ada(), R.id.check_in_box, CheckIn.class);
        ((Spinner) checkIn.findViewById(R.id.yearSpinner)).setSelection(2021 - 2016);
        ((Spinner) checkIn.findViewById(R.id.monthSpinner)).setSelection(4);
        ListView list = checkIn.findViewById(R.id.checkin_list);
        await(() -> "1".equals(text(checkIn, R.id.check_in_count)) && list.getChildCount() == 1);
        assertEquals("2021-05-03T07:30:00.000000Z", text(list.getChildAt(0), R.id.date));
    }
}
