/*
 * Checks the Profile screen against the logged-in fixture member: every shown field, copying the
 * referral code, logging out through the menu, and editing the phone number. Logging out is
 * expected to clear the token and stored user while keeping the cached locations and referral
 * options. openProfile returns a controller, so the edit test can stop Profile while EditProfile
 * is on top and restart it afterwards, replaying the return.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.beltador.fitnesscentral.reusables.Utilities;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.EditProfile;
import com.beltador.fitnesscentral.ui.Login;
import com.beltador.fitnesscentral.ui.Profile;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;


/** The member's Profile: its fields, the referral code, logging out, and editing the profile. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsMemberCopiesReferralCodeAndLogsOut() {
        Profile profile = openProfile().get();
        // Both cached lists must be present before they are copied; the copies are compared after
        // logout to show they survive it.
        await(() -> Utilities.getLocations(profile) != null && Utilities.getReferral(profile) != null);
        Map<String, String> locations = Utilities.getLocations(profile);
        List<String> referrals = Utilities.getReferral(profile);
        assertEquals("Ada Obi", text(profile, R.id.profile_name));
        assertEquals(ADA, text(profile, R.id.profile_email));
        assertEquals("FC100001", text(profile, R.id.profile_referral_code));
        assertEquals("1990-05-14", text(profile, R.id.dob));
        assertEquals("08031234567", text(profile, R.id.profile_phone));
        assertEquals("Female", text(profile, R.id.profile_gender));
        assertEquals("12 Allen Avenue, Ikeja", text(profile, R.id.profile_address));
        assertEquals("Ikeja", text(profile, R.id.mainLocation));

        profile.findViewById(R.id.copy_box).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy box puts the referral code in the first item of the primary clip.
        assertEquals("FC100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(profile).clickMenuItem(R.id.action_logout);
        assertEquals("Are you sure you want to log out?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the logout dialog starts Login with FLAG_ACTIVITY_CLEAR_TASK. Masking with
        // that flag tests that bit alone, so other flags on the intent don't affect the check.
        Login login = next(profile, Login.class);
        int flags = login.getIntent().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, flags & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Logout removes the session token and user, but locations and referrals still equal the
        // earlier copies.
        assertNull(Utilities.getToken(login));
        assertNull(Utilities.getCurrentUser(login));
        assertEquals(locations, Utilities.getLocations(login));
        assertEquals(referrals, Utilities.getReferral(login));
    }

    @Test
    public void editProfileSavesPhoneShownOnProfile() {
        ActivityController<Profile> profileScreen = openProfile();
        Profile profile = profileScreen.get();
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        EditProfile edit = next(profile, EditProfile.class);
        // Profile is paused and stopped by hand, as when EditProfile covers it, so the restart
        // below follows the same path as returning from the edit screen.
        profileScreen.pause().stop();
        assertEquals("08031234567", text(edit, R.id.edit_phone));
        type(edit, R.id.edit_phone, "08039998877");
        edit.findViewById(R.id.save_btn).performClick();

        // Waiting for EditProfile to finish ensures the save completed before the stored user is
        // read.
        await(edit::isFinishing);
        assertEquals("08039998877", Utilities.getCurrentUser(edit).getPhone());
        // The phone check after restart passes only if Profile refills its fields from the stored
        // user on return, not just at creation.
        profileScreen.restart().start().resume();
        assertEquals("08039998877", text(profile, R.id.profile_phone));
    }

    /** Logs Ada in and opens Profile from the Dashboard, keeping its lifecycle in the test's hands. */
    private static ActivityController<Profile> openProfile() {
        Dashboard dashboard = next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        dashboard.findViewById(R.id.profile_btn).performClick();
        return nextController(dashboard, Profile.class);
    }
}
