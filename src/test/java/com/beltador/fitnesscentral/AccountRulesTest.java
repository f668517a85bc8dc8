/*
 * Checks the rules under the account screens: what Utilities stores and what clearData keeps, the
 * order in which the activation, sign-up and profile forms report bad or empty fields, how those
 * screens take backend replies that lack keys or refuse the request, and the tag checks of
 * DataBinderMapperImpl. Each test runs against the local backend that AppTest resets first, drives
 * forms by setting text and clicking, and reads a refused step as no started activity.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.Utilities;
import com.beltador.fitnesscentral.ui.ActivatePassword;
import com.beltador.fitnesscentral.ui.CompleteProfile;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.Login;
import com.beltador.fitnesscentral.ui.SignUp;
import com.beltador.fitnesscentral.ui.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;


/** The storage, validations, data-binding mapper and refusals that the account screens rest on. */
public class AccountRulesTest extends AppTest {

    @Test
    public void storageRoundTripsAndClearDataKeepsOnlyLocationsAndReferrals() {
        Context app = RuntimeEnvironment.getApplication();
        // Before anything is saved, the dashboard data is a default whose check-in count reads
        // "-".
        assertEquals("-", Utilities.getDashboardData(app).getCheckins());
        // The locations and referral options are fetched as the Application starts, so both are
        // awaited before being read.
        await(() -> Utilities.getLocations(app) != null && Utilities.getReferral(app) != null);
        Map<String, String> locations = Utilities.getLocations(app);
        List<String> referrals = Utilities.getReferral(app);
        assertEquals("2", locations.get("Lekki"));
        Utilities.saveToken(app, "tok");
        // The fourth argument comes back as the gym member number and the last as the waiver flag,
        // as the next asserts show.
        Utilities.saveUser(app, new UserDetails("tok", 7, 1, 100007L, "Eve Ola", "eve@x.example", "1", "080", "Female",
                "1990-01-02", "Yaba", "", "FC100007", "Eve", "Ola", true));
        Utilities.login(app);
        Utilities.saveProfileStatus(app, true);
        assertEquals(Long.valueOf(100007L), Utilities.getCurrentUser(app).getGym_member_no());
        assertTrue(Utilities.getCurrentUser(app).getWaiver_checked());

        // Clearing removes the token, user, login flag and profile status but keeps the fetched
        // locations and referrals.
        Utilities.clearData(app);
        assertNull(Utilities.getToken(app));
        assertNull(Utilities.getCurrentUser(app));
        assertFalse(Utilities.isLoggedIn(app));
        assertFalse(Utilities.getProfileStatus(app));
        assertEquals(locations, Utilities.getLocations(app));
        assertEquals(referrals, Utilities.getReferral(app));
        // The Login intent is read from the Application's shadow, not an activity's, since
        // clearData was given the application context.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly: NEW_TASK and CLEAR_TASK together, and any further flag
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void activatePasswordValidatesInOrder() {
        ActivatePassword screen = Robolectric.buildActivity(ActivatePassword.class).setup().get();
        // Each assertError clicks and expects the first failing field; filling that field moves
        // the error to the next one. An address with no "@" fails first.
        type(screen, R.id.email, "kemi.example");
        assertError(screen, R.id.setup_btn, R.id.email, "Please enter a valid email address");
        type(screen, R.id.email, "kemi@fitnesscentral.example");
        assertError(screen, R.id.setup_btn, R.id.password, "Please enter password");
        type(screen, R.id.password, "kemi-pass-3");
        // An empty confirmation gets the same message as an empty password, but on its own field.
        assertError(screen, R.id.setup_btn, R.id.confirm_password, "Please enter password");
        type(screen, R.id.confirm_password, "kemi-pass-X");
        // With both fields filled but different, the mismatch is reported on the confirmation
        // field.
        assertError(screen, R.id.setup_btn, R.id.confirm_password, "Passwords don't match");
    }

    @Test
    public void signUpValidatesInOrder() {
        SignUp screen = signUp();
        // A "@" with nothing after it is still rejected.
        type(screen, R.id.et_email, "bola@");
        assertError(screen, R.id.sign_up_btn, R.id.et_email, "Please enter a valid email address");
        type(screen, R.id.et_email, "bola@fitnesscentral.example");
        assertError(screen, R.id.sign_up_btn, R.id.et_password, "Please enter password");
        type(screen, R.id.et_password, "bola-pass-4");
        // Last name is checked before first name.
        assertError(screen, R.id.sign_up_btn, R.id.l_name, "Please enter Last Name");
        type(screen, R.id.l_name, "Ade");
        assertError(screen, R.id.sign_up_btn, R.id.f_name, "Please enter First Name");
    }

    @Test
    public void completeProfileValidatesInOrderAndNeedsAPicture() {
        CompleteProfile screen = Robolectric.buildActivity(CompleteProfile.class).setup().get();
        // On this screen the phone comes first, and an empty phone gets the valid-phone-number
        // message.
        assertError(screen, R.id.btn_save, R.id.phone, "Please enter a valid phone number");
        type(screen, R.id.phone, "08025550100");
        assertError(screen, R.id.btn_save, R.id.tv_dob, "Please enter Date of Birth");
        ((TextView) screen.findViewById(R.id.tv_dob)).setText("1995-07-09");
        assertError(screen, R.id.btn_save, R.id.last_name, "Please enter Last Name");
        type(screen, R.id.last_name, "Ade");
        assertError(screen, R.id.btn_save, R.id.first_name, "Please enter First Name");
        type(screen, R.id.first_name, "Bola");
        assertError(screen, R.id.btn_save, R.id.tv_address, "Please enter address");
        type(screen, R.id.tv_address, "4 Admiralty Way");
        // With every field valid, the missing picture is reported by a toast rather than a field
        // error, and no screen starts.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Please upload a picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aPhotoTheMediaStoreCannotKeepClosesTheLoadingDialog() {
        CompleteProfile screen = Robolectric.buildActivity(CompleteProfile.class).setup().get();
        // No media store streams are registered here, unlike in the sign-up flow, so keeping the
        // captured photo fails; idling lets the screen react, and the loading dialog fragment must
        // then be gone.
        AccountTest.takePhoto(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    /** setSelection(int) hands the listener no view, as a selection restored with the screen may. */
    @Test
    public void choosingOthersShowsTheFreeTextField() {
        SignUp screen = signUp();
        Spinner question = screen.findViewById(R.id.question_sp);
        // Options are found by label, not by index, so the test does not rest on their order.
        for (int i = 0; i < question.getCount(); i++) {
            if ("Others".equals(question.getItemAtPosition(i).toString())) question.setSelection(i);
        }
        // Idling runs the posted item-selected callback before the field's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.others_txt).getVisibility());
    }

    @Test
    public void setUpAndSignUpRepliesWithoutInventoryCountsGoOn() throws Exception {
        // From here on, authenticate and sign-up replies lack member_inventory_counts inside
        // dashboardData; both flows must still reach their next screen.
        omit("authenticate", "dashboardData.member_inventory_counts");
        omit("sign-up", "dashboardData.member_inventory_counts");
        ActivatePassword activate = Robolectric.buildActivity(ActivatePassword.class).setup().get();
        type(activate, R.id.email, "kemi@fitnesscentral.example");
        type(activate, R.id.password, "kemi-pass-3");
        type(activate, R.id.confirm_password, "kemi-pass-3");
        activate.findViewById(R.id.setup_btn).performClick();
        // nextController also sets up the Dashboard with the activation intent, so its start runs
        // on data without the counts.
        nextController(activate, Dashboard.class);

        SignUp signUp = signUp();
        type(signUp, R.id.f_name, "Bola");
        type(signUp, R.id.l_name, "Ade");
        type(signUp, R.id.et_email, "bola@fitnesscentral.example");
        type(signUp, R.id.et_password, "bola-pass-4");
        signUp.findViewById(R.id.sign_up_btn).performClick();
        // A new sign-up goes to the terms screen rather than the Dashboard.
        nextController(signUp, TermsActivity.class);
    }

    @Test
    public void dataBinderMapperChecksTags() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View root = new View(RuntimeEnvironment.getApplication());
        root.setTag("layout/activity_dashboard_0");
        // A tag naming another layout is refused, and the message names the expected layout and
        // the tag received.
        IllegalArgumentException wrong = assertThrows(IllegalArgumentException.class,
                () -> mapper.getDataBinder(null, root, R.layout.activity_profile));
        assertEquals("The tag for activity_profile is invalid. Received: layout/activity_dashboard_0", wrong.getMessage());
        root.setTag(null);
        // A view with no tag fails with a plain RuntimeException for a bound layout.
        assertEquals("view must have a tag", assertThrows(RuntimeException.class,
                () -> mapper.getDataBinder(null, root, R.layout.activity_edit_profile)).getMessage());
        // For the login layout the mapper returns null even with no tag, so the layout is looked
        // up before the tag is read.
        assertNull(mapper.getDataBinder(null, root, R.layout.activity_login));
        // getLayoutId turns the "_0" tag of a bound layout back into its id; the login tag and
        // null both give 0.
        assertEquals(R.layout.activity_edit_profile, mapper.getLayoutId("layout/activity_edit_profile_0"));
        assertEquals(0, mapper.getLayoutId("layout/activity_login_0"));
        assertEquals(0, mapper.getLayoutId(null));
    }

    @Test
    public void signUpWithTakenEmailShowsTheBackendsMessage() {
        SignUp screen = signUp();
        type(screen, R.id.f_name, "Ada");
        type(screen, R.id.l_name, "Obi");
        // ADA already has an account on the local backend, so this sign-up is refused.
        type(screen, R.id.et_email, ADA);
        type(screen, R.id.et_password, "another-pass");
        screen.findViewById(R.id.sign_up_btn).performClick();
        // The reply arrives asynchronously, so the test waits for any toast before reading it.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("An account with this e-mail address already exists", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(Utilities.getToken(screen));
    }

    @Test
    public void activatingAnActiveAccountShowsTheBackendsError() {
        ActivatePassword screen = Robolectric.buildActivity(ActivatePassword.class).setup().get();
        type(screen, R.id.email, ADA);
        type(screen, R.id.password, "new-pass");
        type(screen, R.id.confirm_password, "new-pass");
        screen.findViewById(R.id.setup_btn).performClick();
        // The refusal is shown as an alert dialog whose message is the backend's text.
        assertEquals("This account has already been set up. Please log in", dialogMessage());
        assertNull(Utilities.getToken(screen));
        assertFalse(screen.isFinishing());
    }

    private static SignUp signUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds SignUp only once the locations and referrals are stored, so the screen starts
        // with both.
        await(() -> Utilities.getLocations(app) != null && Utilities.getReferral(app) != null);
        return Robolectric.buildActivity(SignUp.class).setup().get();
    }

    /** Taps the button, then expects that error on that field and no next screen. */
    private static void assertError(Activity screen, int button, int field, String message) {
        screen.findViewById(button).performClick();
        CharSequence error = ((TextView) screen.findViewById(field)).getError();
        // A missing error is compared as null, so the assert reports a mismatch instead of
        // throwing.
        assertEquals(message, error == null ? null : error.toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
