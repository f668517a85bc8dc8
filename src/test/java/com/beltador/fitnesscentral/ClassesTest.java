package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beltador.fitnesscentral.fragmnets.ReservedClassFragment;
import com.beltador.fitnesscentral.fragmnets.TodayClassFragment;
import com.beltador.fitnesscentral.ui.ClassActivity;
import com.beltador.fitnesscentral.ui.Dashboard;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Today's and the reserved classes; reserving and unreserving one with its switch. */
@Config(qualifiers = "h1000dp", shadows = ClassesTest.RegisteringContext.class) // h: every row of a list shows
public class ClassesTest extends AppTest {

    /**
     * On a device a receiver registered through an activity gets that activity in onReceive (the class pages
     * register theirs through getActivity() and build their lists, whose dialogs need an activity, with it);
     * Robolectric passes the sender's base context instead.
     */
    @Implements(BroadcastReceiver.class)
    public static class RegisteringContext extends ShadowBroadcastReceiver {
        @RealObject BroadcastReceiver self;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            try {
                Field owner = self.getClass().getDeclaredField("this$0");
                owner.setAccessible(true);
                if (owner.get(self) instanceof Fragment) context = ((Fragment) owner.get(self)).requireActivity();
            } catch (ReflectiveOperationException notAFragmentsReceiver) {
                // left as Robolectric passes it
            }
            super.onReceive(context, intent, abort);
        }
    }

    static final Class<TodayClassFragment> TODAY = TodayClassFragment.class;
    static final Class<ReservedClassFragment> RESERVED = ReservedClassFragment.class;

    /** Ada's class screen, opened from the dashboard, once both pages show their lists. */
    static ClassActivity classes() {
        Dashboard dashboard = DashboardTest.ada();
        dashboard.findViewById(R.id.class_btn).performClick();
        ClassActivity screen = next(dashboard, ClassActivity.class);
        await(() -> rows(screen, TODAY).size() == 3 && rows(screen, RESERVED).size() == 1);
        return screen;
    }

    /** The rows a page shows, by class name. */
    static Map<String, View> rows(ClassActivity screen, Class<? extends Fragment> page) {
        Map<String, View> rows = new LinkedHashMap<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (!page.isInstance(f)) continue;
            ListView list = f.getView().findViewById(R.id.class_list);
            for (int i = 0; i < list.getChildCount(); i++) rows.put(text(list.getChildAt(i), R.id.name), list.getChildAt(i));
        }
        return rows;
    }

    static SwitchCompat switchOf(ClassActivity screen, Class<? extends Fragment> page, String name) {
        return rows(screen, page).get(name).findViewById(R.id.active);
    }

    /** The message of the dialog that follows the progress dialog shown while the request runs. */
    static String reply() {
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return dialogMessage();
    }

    @Test
    public void reserveAndUnreserveAClassRefreshesBothLists() {
        ClassActivity screen = classes();
        View yoga = rows(screen, TODAY).get("Yoga");
        assertEquals("Daily 7:00 AM", text(yoga, R.id.time));
        assertEquals("0/10", text(yoga, R.id.date));
        assertTrue(switchOf(screen, TODAY, "Spinning").isChecked());

        SwitchCompat reserve = yoga.findViewById(R.id.active);
        reserve.performClick();
        assertEquals("Yoga has been reserved.", reply());
        assertTrue(reserve.isChecked());
        await(() -> rows(screen, RESERVED).keySet().containsAll(Arrays.asList("Spinning", "Yoga")));
        assertEquals("1/10", text(rows(screen, TODAY).get("Yoga"), R.id.date));

        SwitchCompat unreserve = switchOf(screen, RESERVED, "Spinning");
        unreserve.performClick();
        assertEquals("Spinning has been unreserved.", reply());
        assertFalse(unreserve.isChecked());
        await(() -> rows(screen, RESERVED).keySet().equals(Collections.singleton("Yoga")));
        assertFalse(switchOf(screen, TODAY, "Spinning").isChecked());
    }

    /** A row scrolled out of view is bound to another class; that sends no request. */
    @Test
    @Config(qualifiers = "h300dp")
    public void scrollingTheListSendsNoRequest() {
        Dashboard dashboard = DashboardTest.ada();
        dashboard.findViewById(R.id.class_btn).performClick();
        ClassActivity screen = next(dashboard, ClassActivity.class);
        ListView today = screen.getSupportFragmentManager().getFragments().stream().filter(TODAY::isInstance)
                .findFirst().get().getView().findViewById(R.id.class_list);
        await(() -> today.getChildCount() > 0 && today.getAdapter().getCount() == 3);
        today.scrollListBy(today.getHeight());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** The reply of a request comes while the screen is in the background: the next tap still sends one. */
    @Test
    public void aTapAfterARepliedRequestInTheBackgroundIsSent() {
        Dashboard dashboard = DashboardTest.ada();
        dashboard.findViewById(R.id.class_btn).performClick();
        ActivityController<ClassActivity> controller = nextController(dashboard, ClassActivity.class);
        ClassActivity screen = controller.get();
        await(() -> rows(screen, TODAY).size() == 3 && rows(screen, RESERVED).size() == 1);
        switchOf(screen, TODAY, "Yoga").performClick();
        controller.pause().stop();
        assertEquals("Yoga has been reserved.", reply());
        controller.restart().resume();
        switchOf(screen, TODAY, "HIIT").performClick();
        assertEquals("HIIT is full", reply());

        switchOf(screen, RESERVED, "Spinning").performClick();
        controller.pause().stop();
        assertEquals("Spinning has been unreserved.", reply());
        controller.restart().resume();
        switchOf(screen, RESERVED, "Spinning").performClick();
        assertEquals("You have not reserved Spinning", reply());
    }

    /** A list whose refresh comes back empty shows no rows. */
    @Test
    public void emptiedListsShowNoRows() {
        ClassActivity screen = classes();
        switchOf(screen, RESERVED, "Spinning").performClick();
        assertEquals("Spinning has been unreserved.", reply());
        await(() -> rows(screen, RESERVED).isEmpty());

        screen.sendBroadcast(new Intent("TodayTransfer").putExtra("data", "[]")); // no class today
        await(() -> rows(screen, TODAY).isEmpty());
    }

    /** The reserved page's view made again, as a pager does for a page out of its reach, lists each class once. */
    @Test
    public void recreatedReservedPageListsEachClassOnce() {
        ClassActivity screen = classes();
        FragmentManager pages = screen.getSupportFragmentManager();
        Fragment reserved = pages.getFragments().stream().filter(RESERVED::isInstance).findFirst().get();
        pages.beginTransaction().detach(reserved).commitNow();
        pages.beginTransaction().attach(reserved).commitNow();
        ListView list = reserved.getView().findViewById(R.id.class_list);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }
}
