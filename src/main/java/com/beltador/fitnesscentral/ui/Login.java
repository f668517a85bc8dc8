/*
 * Signs a member in. It checks the email, the password and connectivity, then posts the
 * credentials with the tenant name to an authenticate endpoint. On a successful reply it stores
 * the token, user details, raw login data, locations and profile through Utilities, then routes on
 * the stored waiver flag and picture URL. With no signed waiver the user goes to Terms, with a
 * waiver but no picture to CompleteProfile, otherwise to Dashboard with counters in the intent.
 * Other buttons open ActivatePassword, ForgotPassword or SignUp, and back needs a double press to
 * exit.
 */
package com.beltador.fitnesscentral.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.DashboardData;
import com.beltador.fitnesscentral.models.ProfileModel;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

    Context context;
    Button login_btn;
    EditText email, password;
    TextView setUpBtn;
    Button forgotBtn, signUpBtn;
    LoadingDialogFragment loadingDialogFragment;
    /**
     * True only within 2000 ms of a first back press; a second press in that time closes the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;

        login_btn = findViewById(R.id.login_btn);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        setUpBtn = findViewById(R.id.set_up_account);
        forgotBtn = findViewById(R.id.forgot_password);
        signUpBtn = findViewById(R.id.sign_up);
        loadingDialogFragment = LoadingDialogFragment.Companion.newInstance("title");

        // Listeners are attached only after every view field is looked up, since clickEvents
        // dereferences them.
        clickEvents();
    }

    private void clickEvents() {
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when every check in validateFields passes.
                if (validateFields(email, password)) {
                    logIn(email.getText().toString(), password.getText().toString(), getString(R.string.tenant_name));
                }
            }
        });

        setUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, ActivatePassword.class));
            }
        });

        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, ForgotPassword.class));
            }
        });

        signUpBtn.setOnClickListener(view -> {
                // SignUp opens only when both cached locations and referral data are non-null;
                // otherwise a dialog asks the user to reconnect and restart.
                if(Utilities.getLocations(context) != null && Utilities.getReferral(context) != null) {
                        startActivity(new Intent(this, SignUp.class));
                }
                else {
                    Utilities.showDialog(context , "Please connect to the internet and restart application to fetch Locations ");
                }
        });
    }

    /**
     * Checks stop at the first failure: the email (same rules as ForgotPassword), then a non-empty
     * password, then connectivity. For example, an empty password with a valid email gets an error
     * only on the password field.
     */
    private boolean validateFields(EditText username, EditText passwordField) {
        // Username field validation
        if (TextUtils.isEmpty(username.getText().toString()) || username.getText().toString().trim().length() == 0
                || !username.getText().toString().contains("@") || !Patterns.EMAIL_ADDRESS.matcher(username.getText()).matches()) {
            username.setError("Please enter a valid email address");
            return false;
        }

        // Password field validation
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError("Please enter password");
            return false;
        }

        // Connectivity is checked last, so it only runs once both fields are valid, and this
        // method sets no field error for it.
        if (!Utilities.isOnline(context))
            return false;

        return true;
    }

    private void logIn(String email, String password, String gymName) {
        // Pop up the loading screen
        if(!loadingDialogFragment.isAdded()) {
            // The dialog is dismissed either in failure or at the end of success, whichever
            // callback Fuel calls.
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");
        }

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("email", email));
        params.add(new Pair<>("password", password));
        params.add(new Pair<>("tenant_name", gymName));
        params.add(new Pair<>("set_up_account", "0"));

        // Fuel sends these pairs as a form body on the POST.
        Fuel.post("https://app.example/api/authenticate", params).responseString(new Handler<String>() {

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {

                // Stop the loading screen
                if(loadingDialogFragment.isAdded()) {
                    loadingDialogFragment.dismissAllowingStateLoss();
                }

                // Every Fuel failure shows this credentials message, the same text as a reply
                // whose "success" flag is false.
                Utilities.showDialog(context,"Login unsuccessful. Please check the credentials.");
            }

            @Override
            public void success(Request request, Response response, String s) {
                try {
                    // Missing required keys ("success", "token", "user", "dashboardData" and its
                    // "member_inventory_counts", "waiver_has_been_signed", "picture_url") throw
                    // JSONException and end in the generic error dialog below.
                    JSONObject jsonObject = new JSONObject(s);

                    if (jsonObject.getBoolean("success")) {

                        // The token is stored before the user object is parsed, so it stays saved
                        // even if a later required key is missing.
                        Utilities.saveToken(context, jsonObject.getString("token"));

                        JSONObject user = jsonObject.getJSONObject("user");

                        // The opt getters fall back to 0 or an empty string for absent keys, but
                        // getBoolean makes the waiver flag required.
                        UserDetails userDetails = new UserDetails(jsonObject.getString("token"), user.optLong("id"),
                                user.optLong("gym_id"), user.optLong("gym_member_no"), user.optString("full_name"),
                                user.optString("email"), user.optString("activate_membership"), user.optString("phone"),
                                user.optString("gender"), user.optString("dob"), user.optString("address"),
                                user.optString("picture_url"), user.optString("referral_code"), user.optString("first_name"),
                                user.optString("last_name"), user.getBoolean("waiver_has_been_signed"));
                        // Save user details
                        Utilities.saveUser(context, userDetails);

                        JSONObject dashboardDataItem = jsonObject.getJSONObject("dashboardData");
                        // Integer counts become strings by concatenation, so a missing count
                        // becomes "0", while a missing total_count becomes an empty string.
                        DashboardData dashboardData = new DashboardData(""+dashboardDataItem.optInt("checkins_this_month"), ""+dashboardDataItem.optInt("available_classes"), ""+dashboardDataItem.optInt("reserved_classes_count"), ""+dashboardDataItem.getJSONObject("member_inventory_counts").optString("total_count"));

                        // Change login status
                        Utilities.login(context);

                        // Save the login response for getting other fields
                        Utilities.saveLoginData(context, s);
                        // Reads back the response saved on the line above, so saveLoginData must
                        // run before this call.
                        Utilities.saveLoginLocation(context , Utilities.getSavedLoginData(context).getLocations());

                        ProfileModel profileModel = new ProfileModel(user.optString("phone"), user.optString("gender"),
                                user.optString("dob"),
                                user.optString("address"), user.optString("picture_url"));

                        Utilities.saveProfile(context, profileModel);

                        // getString throws if "picture_url" is absent, which ends in the catch
                        // below before any navigation.
                        String pictureUrl = user.getString("picture_url");

                        // The waiver flag comes from the user just saved. For example, waiver true
                        // with an empty picture goes to CompleteProfile, and waiver false goes to
                        // Terms whatever the picture is.
                        if (Utilities.getCurrentUser(context).getWaiver_checked()) {
                            if (pictureUrl != null && !pictureUrl.isEmpty() && !user.isNull("picture_url")) {
                                // Mark as complete so it avoids coming to this code and jump to dashboard
                                Utilities.setWaiverChecked(Login.this, true);
                                // The profile is marked complete only when the waiver check passes
                                // and the picture URL is non-empty and not JSON null.
                                Utilities.saveProfileStatus(context, true);
                                Intent intent = new Intent(context, Dashboard.class);
                                Bundle args = new Bundle();
                                // The counters built above travel to Dashboard under the
                                // "dashboard_data" key.
                                args.putSerializable("dashboard_data", dashboardData);
                                intent.putExtras(args);
                                startActivity(intent);
                                finish();
                            } else {
                                // Mark as incomplete
                                Utilities.saveProfileStatus(context, false);
                                startActivity(new Intent(context, CompleteProfile.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(context, TermsActivity.class));
                            finish();
                        }
                    } else {
                        // Reached when the reply parses but its "success" flag is false; nothing
                        // is saved on this path.
                        Utilities.showDialog(context,"Login unsuccessful. Please check the credentials.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing or mistyped key lands here, possibly after some values were
                    // already saved.
                    Utilities.showDialog(context,"There was an exception error somewhere. Please try again");
                }

                // Stop the loading screen
                if(loadingDialogFragment.isAdded()) {
                    // The dismiss sits after the try, so it runs on every success path, including
                    // after an exception or after finish() was called.
                    loadingDialogFragment.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Utilities.closeApp(context);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Created on the UI thread, so the flag reset runs there once the 2000 ms window ends.
        new android.os.Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
