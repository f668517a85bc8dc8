/*
 * Covers edge rules under the plan and class screens. These are the pause Stepper's bounds and the
 * toasts that refuse a pause, a full class the backend refuses, a plan reply missing color_scheme,
 * the Plans menu switching between pause and reactivate, and a cancel flow whose reasons fetch
 * fails offline. Plans screens come from PlanTest.plans and the class screen from
 * ClassesTest.classes; the class test has to repeat ClassesTest's Config, receiver shadow
 * included. nextFrame moves the main looper on by one frame so that an invalidated menu is rebuilt
 * before its items are read.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.beltador.fitnesscentral.ui.ClassActivity;
import com.beltador.fitnesscentral.ui.PausePlanActivity;
import com.beltador.fitnesscentral.ui.Plans;
import com.beltador.fitnesscentral.ui.ReasonActivity;
import com.beltador.fitnesscentral.ui.customView.Stepper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Rules and error paths under the classes and plan jobs. */
public class GymRulesTest extends AppTest {

    /** The Stepper's minus, number and plus, in that order. */
    static View stepperPart(PausePlanActivity screen, int index) {
        // The Stepper's children are read by index: 0 is minus, 1 the number TextView, 2 plus.
        return ((Stepper) screen.findViewById(R.id.stepper)).getChildAt(index);
    }

    @Test
    public void pauseStepperStaysWithinTheDaysLeftAndZeroIsRefused() {
        Plans plans = PlanTest.plans().get();
        plans.findViewById(R.id.pause_btn).performClick();
        PausePlanActivity pause = next(plans, PausePlanActivity.class);
        View minus = stepperPart(pause, 0), plus = stepperPart(pause, 2);
        TextView number = (TextView) stepperPart(pause, 1);
        // Waiting for plus to become enabled lets the screen finish loading. At 0 minus stays
        // disabled, and a click on it leaves the number at 0.
        await(plus::isEnabled);
        assertFalse(minus.isEnabled());
        minus.performClick();
        assertEquals("0", number.getText().toString());

        pause.findViewById(R.id.pause_btn).performClick();
        assertEquals("Please enter a duration", ShadowToast.getTextOfLatestToast());

        // 25 clicks go past the 20 days left, so the number stops at 20 and plus turns disabled.
        // Pausing then fails on the missing start date rather than the duration.
        for (int i = 0; i < 25; i++) plus.performClick();
        assertEquals("20", number.getText().toString()); // the days left of Ada's plan
        assertFalse(plus.isEnabled());
        pause.findViewById(R.id.pause_btn).performClick();
        assertEquals("Please choose a start date", ShadowToast.getTextOfLatestToast());
        minus.performClick();
        assertEquals("19", number.getText().toString());
        assertTrue(plus.isEnabled());
    }

    @Test
    @Config(qualifiers = "h1000dp", shadows = ClassesTest.RegisteringContext.class)
    public void fullClassIsRefusedWithTheBackendsMessage() {
        ClassActivity screen = ClassesTest.classes();
        SwitchCompat hiit = ClassesTest.switchOf(screen, ClassesTest.TODAY, "HIIT"); // Tunde holds its one place
        hiit.performClick();
        assertEquals("HIIT is full", ClassesTest.reply());
        // A refused reserve turns the switch back off and leaves the reserved list holding only
        // Spinning.
        assertFalse(hiit.isChecked());
        assertEquals(Collections.singleton("Spinning"), ClassesTest.rows(screen, ClassesTest.RESERVED).keySet());
    }

    static Menu menu(Plans plans) {
        // The Plans toolbar is found through appcompat's action_bar id; its menu holds the items
        // from the last time it was built.
        return ((Toolbar) plans.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** Runs the next frame, where a menu invalidated before is built again. */
    static void nextFrame() {
        // 17 ms is about one frame at 60 Hz, enough for the looper to run the frame work that
        // rebuilds an invalidated menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** A plan reply without color_scheme still shows the plan. */
    @Test
    public void planWithoutAColourSchemeIsShown() throws Exception {
        // omit removes member_plan.color_scheme from the get-member-plan reply. The only check is
        // that plans() still completes with that field missing.
        omit("get-member-plan", "member_plan.color_scheme");
        PlanTest.plans();
    }

    /** The menu is built again at the next frame, before the reply of a pause comes (as it does on a device). */
    @Test
    public void plansMenuOffersPauseOrReactivateByStatus() {
        Plans plans = PlanTest.plans().get();
        nextFrame();
        assertTrue(menu(plans).findItem(R.id.action_pause).isVisible());
        assertFalse(menu(plans).findItem(R.id.action_reactivate).isVisible());

        // Pausing sets the status to Paused. The next frame then rebuilds the menu, so reactivate
        // shows in place of pause, and the reverse holds after reactivating.
        menu(plans).performIdentifierAction(R.id.action_pause, 0);
        nextFrame();
        PlanTest.showsStatus(plans, "Paused");
        nextFrame();
        assertTrue(menu(plans).findItem(R.id.action_reactivate).isVisible());
        assertFalse(menu(plans).findItem(R.id.action_pause).isVisible());

        menu(plans).performIdentifierAction(R.id.action_reactivate, 0);
        PlanTest.showsStatus(plans, "Active");
        nextFrame();
        assertTrue(menu(plans).findItem(R.id.action_pause).isVisible());
    }

    @Test
    public void failedReasonsFetchDismissesTheLoadingDialogAndCancelAsksForAReason() throws Exception {
        ActivityController<Plans> plans = PlanTest.plans();
        plans.get().findViewById(R.id.cancel_btn).performClick();
        // clickPositive confirms the cancel; ReasonActivity is followed inside withoutNetwork, so
        // its reasons fetch fails.
        PlanTest.clickPositive();
        withoutNetwork(() -> {
            ReasonActivity reason = next(plans.get(), ReasonActivity.class);
            await(() -> "Please connect to the internet".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure toast the fragment tagged loading must be gone. Cancelling without
            // a reason is then refused with its own toast.
            assertNull(reason.getSupportFragmentManager().findFragmentByTag("loading"));
            reason.findViewById(R.id.cancel_btn).performClick();
            assertEquals("Please state your reason", ShadowToast.getTextOfLatestToast());
        });
    }
}
