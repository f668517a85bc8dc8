/*
 * Drives one member's plan through its whole life under Robolectric: the plan screen is opened
 * from the dashboard and its details are checked, then the plan is paused for three days through
 * PausePlanActivity, re-activated, and cancelled with a reason. The static helpers plans,
 * showsStatus and clickPositive are package-private, so other test classes in this package can
 * call them. Plans is held as a controller. It is paused before each child screen is driven and
 * resumed after that screen finishes, so the test decides when Plans comes back and shows the new
 * status.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.PausePlanActivity;
import com.beltador.fitnesscentral.ui.Plans;
import com.beltador.fitnesscentral.ui.ReasonActivity;
import com.beltador.fitnesscentral.ui.customView.Stepper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The member's plan: viewing, pausing, re-activating and cancelling it. */
public class PlanTest extends AppTest {

    /** Ada's plan screen, opened from the dashboard, once it shows her plan. */
    static ActivityController<Plans> plans() {
        Dashboard dashboard = DashboardTest.ada();
        dashboard.findViewById(R.id.plan_btn).performClick();
        // A controller rather than the activity is kept, so the test can pause and resume Plans
        // around the child screens it opens.
        ActivityController<Plans> plans = nextController(dashboard, Plans.class);
        // Waiting for Active here means every caller starts from a loaded, active plan.
        showsStatus(plans.get(), "Active");
        return plans;
    }

    static void showsStatus(Plans plans, String status) {
        // The condition needs both the expected status text and a visible progress layout, so a
        // matching status text alone does not satisfy it.
        await(() -> status.equals(text(plans, R.id.plan_status_text))
                && plans.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE);
    }

    static void clickPositive() {
        DialogInterface dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an AppCompat AlertDialog or the framework one, which
        // DatePickerDialog extends. Both casts are tried, and any other dialog type fails with
        // ClassCastException.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the dialog's result is applied
        // before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewPauseReactivateAndCancelThePlan() {
        ActivityController<Plans> controller = plans();
        Plans plans = controller.get();
        LocalDate today = LocalDate.now();
        assertEquals("Monthly", text(plans, R.id.plan_title));
        assertEquals("₦ 15000", text(plans, R.id.plan_amount));
        // The active plan is expected to expire and next bill on the same day, 20 days from today.
        assertEquals(today.plusDays(20).toString(), text(plans, R.id.expiry_date));
        assertEquals(today.plusDays(20).toString(), text(plans, R.id.next_billing));

        plans.findViewById(R.id.pause_btn).performClick();
        // Plans is paused here as it would be when PausePlanActivity covers it, so the later
        // resume replays the return to it.
        controller.pause();
        PausePlanActivity pause = next(plans, PausePlanActivity.class);
        Stepper stepper = pause.findViewById(R.id.stepper);
        await(() -> stepper.getChildAt(2).isEnabled());
        // Three clicks on the stepper's third child, once it is enabled, lead to the 3 day(s)
        // checked in the confirmation below.
        for (int i = 0; i < 3; i++) stepper.getChildAt(2).performClick();
        pause.findViewById(R.id.start_date).performClick();
        assertEquals(DatePickerDialog.class, ShadowDialog.getLatestDialog().getClass());
        clickPositive(); // today, where the picker opens
        pause.findViewById(R.id.pause_btn).performClick();
        // The confirmation joins the chosen start date, today, with the stepper's count.
        assertEquals("Your plan will be paused from " + today + " for 3 day(s)", dialogMessage());
        clickPositive();
        assertTrue(pause.isFinishing());

        controller.resume();
        showsStatus(plans, "Paused");
        // The 3-day pause moves expiry from today+20 to today+23.
        assertEquals(today.plusDays(23).toString(), text(plans, R.id.expiry_date));
        assertEquals("RE-ACTIVATE", text(plans, R.id.pause_btn));
        // While the plan is paused, the same button reads RE-ACTIVATE. Clicking it restores Active
        // and the today+20 expiry without any confirmation dialog.
        plans.findViewById(R.id.pause_btn).performClick();
        showsStatus(plans, "Active");
        assertEquals(today.plusDays(20).toString(), text(plans, R.id.expiry_date));

        plans.findViewById(R.id.cancel_btn).performClick();
        // Cancelling first asks for confirmation; accepting it is what opens ReasonActivity.
        clickPositive();
        controller.pause();
        ReasonActivity reason = next(plans, ReasonActivity.class);
        Spinner reasons = reason.findViewById(R.id.reasonSpinner);
        // Waiting for all five reasons before selecting index 1 keeps the selection from landing
        // on a list that is not yet filled.
        await(() -> reasons.getCount() == 5);
        reasons.setSelection(1);
        reason.findViewById(R.id.cancel_btn).performClick();
        next(reason, Dashboard.class);
        assertEquals("Your Monthly plan has been cancelled", ShadowToast.getTextOfLatestToast());
        controller.resume();
        // A cancelled plan shows the cancelled text and plan selection and hides the action box
        // that holds the pause and cancel buttons.
        showsStatus(plans, "Cancelled");
        assertEquals(View.VISIBLE, plans.findViewById(R.id.cancelled_text).getVisibility());
        assertEquals(View.VISIBLE, plans.findViewById(R.id.select_plan).getVisibility());
        assertEquals(View.GONE, plans.findViewById(R.id.action_box).getVisibility());
    }
}
