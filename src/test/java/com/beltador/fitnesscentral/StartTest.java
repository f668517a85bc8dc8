/*
 * Covers app start-up and the first screens. It checks that the application started Koin and
 * Cloudinary's MediaManager and cached location and referral options, and that sign-up's location
 * spinner reflects those locations. It also checks that OnBoarding's pages and Skip lead to Login,
 * and covers the login outcomes for a valid member, a member sent to terms, a wrong password and
 * invalid fields.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beltador.fitnesscentral.reusables.Utilities;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.Login;
import com.beltador.fitnesscentral.ui.OnBoarding;
import com.beltador.fitnesscentral.ui.SignUp;
import com.beltador.fitnesscentral.ui.TermsActivity;
import com.cloudinary.android.MediaManager;

import org.junit.Test;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start, OnBoarding, and logging in. */
public class StartTest extends AppTest {

    @Test
    public void appStartsKoinCloudinaryAndFetchesSignUpOptions() {
        // GlobalContext gives null until Koin is started, so a non-null value shows the
        // application started it before any activity.
        assertNotNull(GlobalContext.INSTANCE.getOrNull());
        assertNotNull(MediaManager.get());
        // Both lists are read from the application context and must be stored before the referral
        // list is checked for Others.
        await(() -> Utilities.getLocations(RuntimeEnvironment.getApplication()) != null
                && Utilities.getReferral(RuntimeEnvironment.getApplication()) != null);
        assertTrue(Utilities.getReferral(RuntimeEnvironment.getApplication()).contains("Others"));

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        SignUp signUp = next(login, SignUp.class);
        android.widget.Spinner locations = signUp.findViewById(R.id.location_sp);
        // The spinner holds exactly one entry per cached location.
        assertEquals(Utilities.getLocations(signUp).size(), locations.getCount());
    }

    @Test
    public void onBoardingPagesThenSkipToLogin() {
        OnBoarding onBoarding = Robolectric.buildActivity(OnBoarding.class).setup().get();
        ViewPager pager = onBoarding.findViewById(R.id.onBoard_pager);
        TextView action = onBoarding.findViewById(R.id.action_text);
        // Three pages match three indicator dots.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) onBoarding.findViewById(R.id.viewPagerCountDots)).getChildCount());
        // The action text reads Skip until the last page, index 2, where it becomes Continue.
        assertEquals("Skip", action.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Continue", action.getText().toString());

        onBoarding.findViewById(R.id.skip_btn).performClick();
        next(onBoarding, Login.class);
    }

    @Test
    public void logInLandsOnDashboardWithStoredMember() {
        Login login = logIn(ADA, ADA_PASSWORD);
        Dashboard dashboard = next(login, Dashboard.class);
        // Login stores the token, the user and the profile status that later screens read.
        assertEquals("ada-token", Utilities.getToken(dashboard));
        assertEquals("Ada Obi", Utilities.getCurrentUser(dashboard).getFull_name());
        assertTrue(Utilities.getProfileStatus(dashboard));
    }

    @Test
    public void memberWithoutWaiverGoesToTerms() {
        // This member's login lands on TermsActivity instead of Dashboard.
        next(logIn("tunde@fitnesscentral.example", "tunde-pass-2"), TermsActivity.class);
    }

    @Test
    public void wrongPasswordGetsTheDialogAndStays() {
        Login login = logIn(ADA, "wrong");
        // A rejected login shows the dialog, stores no token and leaves Login open.
        assertEquals("Login unsuccessful. Please check the credentials.", dialogMessage());
        assertNull(Utilities.getToken(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginValidatesFieldsBeforeSending() {
        Login login = logIn("not-an-email", "x");
        // Errors appear on the field itself. An invalid email is flagged on the email field, and
        // with a valid email an empty password gets its own error.
        assertEquals("Please enter a valid email address",
                ((TextView) login.findViewById(R.id.email)).getError().toString());
        login = logIn(ADA, "");
        assertEquals("Please enter password", ((TextView) login.findViewById(R.id.password)).getError().toString());
    }
}
