/*
 * Shows the stored member in an editable form through the data binding, then reads the edited
 * phone, date, address and gender back from the same views. On save it checks the fields and the
 * connection, then posts them together with the stored token, picture URL and a chosen location
 * id. When the reply succeeds it rebuilds the member from the reply, saves it in several stored
 * forms, and closes. When the server refuses, the reply cannot be parsed or the request fails, the
 * member sees a message and the screen stays open.
 */
package com.beltador.fitnesscentral.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.databinding.ActivityEditProfileBinding;
import com.beltador.fitnesscentral.models.ProfileModel;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.models.authmodel.AuthModel;
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the member change phone, date of birth, address and gender. The location and picture are
 * sent as stored. A saved profile is stored the way CompleteProfile stores it, and the screen
 * closes so Profile shows the new values.
 */
public class EditProfile extends AppCompatActivity {

    /**
     * Set to the activity in onCreate so the dialogs, toasts and storage calls inside the lambdas
     * and the Fuel handler can use it.
     */
    Context context;
    /**
     * Read once in onCreate. Its token and picture URL go unchanged into every update request.
     */
    UserDetails profile;
    EditText phone, address;
    TextView dob;
    Spinner gender;
    Button save_btn;
    LoadingDialogFragment loadingDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout and returns its binding. Setting the profile on the next line fills
        // the name, phone, date and address views.
        ActivityEditProfileBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_profile);

        context = this;
        profile = Utilities.getCurrentUser(this);
        binding.setProfile(profile);

        // These are the same view objects the binding filled, so the values sent on save are
        // whatever the member left in them.
        phone = findViewById(R.id.edit_phone);
        dob = findViewById(R.id.edit_dob);
        address = findViewById(R.id.edit_address);
        gender = findViewById(R.id.edit_gender);
        save_btn = findViewById(R.id.save_btn);
        // Created once and reused. The isAdded checks below keep it from being shown twice or
        // dismissed when it is not showing.
        loadingDialogFragment = LoadingDialogFragment.Companion.newInstance("title");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // update-profile takes "1" for male and "0" otherwise; the stored value may be either form.
        gender.setSelection("1".equals(profile.getGender()) || "Male".equalsIgnoreCase(profile.getGender()) ? 0 : 1);

        // The picker opens on today's date, not on the stored birth date.
        dob.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            // DatePickerDialog gives a month counted from 0, hence month + 1: picking 5 March 1990
            // gives year 1990, month 2, day 5, which becomes "1990-03-05". Locale.ENGLISH keeps
            // the digits ASCII.
            new DatePickerDialog(context, (view, year, month, day) ->
                    dob.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)),
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        });

        // The request is sent only when validateFields returns true.
        save_btn.setOnClickListener(v -> {
            if (validateFields()) updateProfile();
        });
    }

    /**
     * Stops at the first empty field, then requires a connection.
     */
    private boolean validateFields() {
        // The checks run in the order phone, date of birth, address, and each marks only its own
        // field. So with phone and address both empty, only phone shows an error.
        if (TextUtils.isEmpty(phone.getText().toString())) {
            phone.setError("Please enter a valid phone number");
            return false;
        }
        if (TextUtils.isEmpty(dob.getText().toString())) {
            dob.setError("Please enter Date of Birth");
            return false;
        }
        if (TextUtils.isEmpty(address.getText().toString())) {
            address.setError("Please enter address");
            return false;
        }
        // Once every field is filled, the result is simply whether the device is online, so an
        // offline tap sends nothing.
        return Utilities.isOnline(context);
    }

    private void updateProfile() {
        // Showing a DialogFragment that is already added would throw, so a second tap while a
        // request is running leaves the dialog as it is.
        if (!loadingDialogFragment.isAdded()) {
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");
        }

        // The location is the member's default gym location from the saved login data, or the
        // one chosen at sign-up.
        AuthModel model = Utilities.getSavedLoginData(context);
        // For example, saved login data whose default location has id 12 gives "12". Without saved
        // data or that location, the id stored at sign-up is used.
        String locationId = model != null && model.getMemberDefaultGymLocation() != null
                ? String.valueOf(model.getMemberDefaultGymLocation().getId()) : Utilities.getLocationId(context);

        // Fuel.post sends these pairs as form fields of the request body.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("token", profile.getToken()));
        params.add(new Pair<>("dob", dob.getText().toString()));
        params.add(new Pair<>("address", address.getText().toString()));
        params.add(new Pair<>("phone", phone.getText().toString()));
        // Only the spinner text "Male" maps to "1"; any other choice, such as "Female", is sent as
        // "0".
        params.add(new Pair<>("gender", gender.getSelectedItem().toString().equals("Male") ? "1" : "0"));
        params.add(new Pair<>("location_id", locationId));
        // The stored picture URL is sent back unchanged, because this screen does not pick a
        // picture.
        params.add(new Pair<>("image_url", profile.getPicture_url()));

        Fuel.post("https://api.example/api/update-profile", params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {
                // Dismissed before parsing, so the dialog closes even when the reply is not valid
                // JSON. dismissAllowingStateLoss also works after the activity has saved its
                // state.
                if (loadingDialogFragment.isAdded()) {
                    loadingDialogFragment.dismissAllowingStateLoss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        // Missing number keys become 0 through optLong and missing strings become
                        // "" through optString. A missing "waiver_has_been_signed" throws from
                        // getBoolean and ends in the error dialog below.
                        JSONObject user = jsonObject.getJSONObject("user");
                        UserDetails userDetails = new UserDetails(profile.getToken(), user.optLong("id"),
                                user.optLong("gym_id"), user.optLong("gym_member_no"), user.optString("full_name"),
                                user.optString("email"), user.optString("activate_membership"), user.optString("phone"),
                                user.optString("gender"), user.optString("dob"), user.optString("address"),
                                user.optString("picture_url"), user.optString("referral_code"), user.optString("first_name"),
                                user.optString("last_name"), user.getBoolean("waiver_has_been_signed"));
                        // The member is saved three ways: as UserDetails, as ProfileModel, and as
                        // the raw reply string, which later becomes the login data
                        // getSavedLoginData reads.
                        Utilities.saveUser(context, userDetails);

                        Utilities.saveProfile(context, new ProfileModel(user.optString("phone"), user.optString("gender"),
                                user.optString("dob"), user.optString("address"), user.optString("picture_url")));

                        Utilities.saveLoginData(context, s);

                        // The profile status is only ever set to true here. An empty picture URL
                        // leaves the stored status as it was.
                        if (!user.optString("picture_url").isEmpty()) {
                            Utilities.saveProfileStatus(context, true);
                        }

                        Toast.makeText(context, "Profile updated", Toast.LENGTH_SHORT).show();
                        // Closing returns to the previous screen, which then reads the freshly
                        // saved member.
                        finish();
                    } else {
                        // With "success": false the server's "message" is shown and the form stays
                        // open for another try.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Covers invalid JSON, a missing "user", and a missing "message" or waiver
                    // flag. Nothing is saved in this case unless the exception comes after the
                    // saves.
                    e.printStackTrace();
                    Utilities.showDialog(context, "Unable to update profile. Please try again");
                }
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                if (loadingDialogFragment.isAdded()) {
                    loadingDialogFragment.dismissAllowingStateLoss();
                }
                // The dialog is already closed when this toast appears, and the form keeps what
                // the member typed.
                Toast.makeText(context, "Unable to Update Profile. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
