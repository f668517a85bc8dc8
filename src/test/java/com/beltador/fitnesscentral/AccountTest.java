/*
 * Drives whole flows from the Login screen against the local backend: account activation to the
 * Dashboard, the password reset back to Login, and sign-up through the terms and profile screens
 * to the Dashboard. Each step clicks a control, and next() waits for the intent the screen starts,
 * checks its class and sets up that screen with it, so screens chain as on a device. The helpers
 * play the device parts a flow needs: the media store, the camera, the job scheduler that runs the
 * photo upload, and a user's spinner pick.
 */
package com.beltador.fitnesscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.Utilities;
import com.beltador.fitnesscentral.ui.ActivatePassword;
import com.beltador.fitnesscentral.ui.CompleteProfile;
import com.beltador.fitnesscentral.ui.Dashboard;
import com.beltador.fitnesscentral.ui.ForgotPassword;
import com.beltador.fitnesscentral.ui.Login;
import com.beltador.fitnesscentral.ui.SignUp;
import com.beltador.fitnesscentral.ui.TermsActivity;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;


/** Activating an account, the password reset, and signing up through to the Dashboard. */
public class AccountTest extends AppTest {

    @Test
    public void activateAccountLandsOnDashboardWithStoredToken() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.set_up_account).performClick();
        // The set-up link must start the activation screen.
        ActivatePassword activate = next(login, ActivatePassword.class);
        type(activate, R.id.email, "kemi@fitnesscentral.example");
        type(activate, R.id.password, "kemi-pass-3");
        type(activate, R.id.confirm_password, "kemi-pass-3");
        activate.findViewById(R.id.setup_btn).performClick();

        Dashboard dashboard = next(activate, Dashboard.class);
        UserDetails kemi = Utilities.getCurrentUser(dashboard);
        assertEquals("Kemi Adeyemi", kemi.getFull_name());
        // The user's token must be present and equal to the token Utilities keeps on its own.
        assertFalse(kemi.getToken().isEmpty());
        assertEquals(kemi.getToken(), Utilities.getToken(dashboard));
        // The Dashboard is handed the dashboard data in its intent.
        assertNotNull(dashboard.getIntent().getSerializableExtra("dashboard_data"));
    }

    @Test
    public void forgotPasswordShowsResetMessageThenLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPassword forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.email, ADA);
        forgot.findViewById(R.id.reset_btn).performClick();

        // The message names the address the reset was asked for.
        assertEquals("A password reset link has been sent to " + ADA, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK starts Login and finishes the reset screen.
        next(forgot, Login.class);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void signUpSignsWaiverCompletesProfileWithPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The sign-up options are fetched as the Application starts, and the spinners below pick
        // from them.
        await(() -> Utilities.getLocations(app) != null && Utilities.getReferral(app) != null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        SignUp signUp = next(login, SignUp.class);
        type(signUp, R.id.f_name, "Bola");
        type(signUp, R.id.l_name, "Ade");
        type(signUp, R.id.et_email, "bola@fitnesscentral.example");
        type(signUp, R.id.et_password, "bola-pass-4");
        // Lekki is checked at the end as the saved default gym location.
        select(signUp.findViewById(R.id.location_sp), "Lekki");
        select(signUp.findViewById(R.id.question_sp), "A friend");
        signUp.findViewById(R.id.sign_up_btn).performClick();

        TermsActivity terms = next(signUp, TermsActivity.class);
        // The terms text loads asynchronously, so the test waits for it.
        await(() -> ((TextView) terms.findViewById(R.id.terms)).getText().toString().startsWith("By using"));
        // Agreeing is disabled at first; idleFor advances the paused main looper's clock by 16
        // seconds without real waiting, after which the button is enabled.
        assertFalse(terms.findViewById(R.id.btn_agree).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(terms.findViewById(R.id.btn_agree).isEnabled());
        terms.findViewById(R.id.btn_agree).performClick();

        CompleteProfile profile = next(terms, CompleteProfile.class);
        // The first name typed at sign-up is carried into the profile form.
        assertEquals("Bola", ((TextView) profile.findViewById(R.id.first_name)).getText().toString());
        // Order matters: the media store streams must be registered before the photo is taken, and
        // the upload job is run only after the photo result has queued it.
        keepInMediaStore(profile);
        takePhoto(profile);
        runScheduledUpload();
        // The uploaded image's URL arrives asynchronously and must point at the backend's upload
        // location.
        await(() -> profile.getImageUrl().startsWith("https://media.example/uploads/"));
        // Glide shows the uploaded picture (its error image would be a plain BitmapDrawable).
        await(() -> ((ImageView) profile.findViewById(R.id.profile_image)).getDrawable() instanceof GlideDrawable);

        type(profile, R.id.phone, "08025550100");
        profile.findViewById(R.id.tv_dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 is July and the stored date reads 1995-07-09.
        date.updateDate(1995, 6, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(profile, R.id.tv_address, "4 Admiralty Way, Lekki");
        select(profile.findViewById(R.id.gender), "Male");
        profile.findViewById(R.id.btn_save).performClick();

        Dashboard dashboard = next(profile, Dashboard.class);
        // The "sign_up" extra marks a Dashboard reached from sign-up.
        assertEquals("sign_up", dashboard.getIntent().getStringExtra("sign_up"));
        UserDetails bola = Utilities.getCurrentUser(dashboard);
        // The saved user carries the uploaded picture URL and the picked date and gender.
        assertEquals(profile.getImageUrl(), bola.getPicture_url());
        assertEquals("1995-07-09", bola.getDob());
        assertEquals("Male", bola.getGender());
        assertEquals("Lekki", Utilities.getSavedLoginData(dashboard).getMemberDefaultGymLocation().getName());
        assertTrue(Utilities.getProfileStatus(dashboard));
    }

    /** Plays the device's media store, which keeps the JPEG the app inserts and serves it back to the uploader. */
    private static void keepInMediaStore(CompleteProfile profile) {
        // One content URI is registered for writing and reading: the app's JPEG goes into the
        // buffer, and each read gets a new stream over the bytes written so far.
        Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shadowOf(profile.getContentResolver()).registerOutputStream(stored, jpeg);
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(stored,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
    }

    /** Plays the camera: a result bitmap in "data". */
    static void takePhoto(CompleteProfile profile) {
        // Both permissions are granted up front so the screen's permission checks pass without a
        // prompt.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity for the capture action so the screen finds one to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        profile.findViewById(R.id.upload_image_btn).performClick();
        // The screen must have started the capture intent, which is then answered by hand.
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The captured photo is a 40 by 40 bitmap filled with one opaque colour.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // RESULT_OK with the bitmap under "data" is how a camera returns a thumbnail.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /**
     * Cloudinary's dispatch() hands the upload to android-job, which schedules it with JobScheduler
     * (PlatformJobService); Robolectric keeps scheduled jobs pending, so the test starts the job
     * the way the system does. JobManager is a process-wide singleton: it schedules with the
     * JobScheduler of the Application that created it, which need not be this test's.
     */
    private static void runScheduledUpload() throws Exception {
        // JobManager keeps its context in a private field, read by reflection to reach that
        // context's JobScheduler.
        Field jobContext = JobManager.class.getDeclaredField("mContext");
        jobContext.setAccessible(true);
        JobScheduler scheduler = (JobScheduler) ((Context) jobContext.get(JobManager.instance()))
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo upload = null;
        // If several PlatformJobService jobs are pending, the last one listed is taken.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(PlatformJobService.class.getName())) upload = job;
        }
        assertNotNull("no upload job was scheduled", upload);
        // The job is cancelled before being started by hand, so it is not left pending.
        scheduler.cancel(upload.getId());
        // The service is created and sent onStartJob with the job's id and extras; the other
        // parameters are left empty.
        Robolectric.setupService(PlatformJobService.class).onStartJob(new JobParameters(null, null, upload.getId(),
                upload.getExtras(), upload.getTransientExtras(), null, 0, false, false, false, null, null, null));
    }

    /** A user's pick: Robolectric's setSelection(int) would call the listener without a view. */
    private static void select(Spinner spinner, String item) {
        // Idling first lets pending main-looper work run before the items are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < spinner.getCount(); i++) {
            // setSelection(i, false) selects without animating; if labels repeat, the last match
            // wins.
            if (item.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i, false);
        }
        // Idling again delivers the item-selected callback before the pick is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem().toString());
    }
}
