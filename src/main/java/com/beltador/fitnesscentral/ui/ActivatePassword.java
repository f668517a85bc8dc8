/*
 * Lets a user set up an account password, then signs them in and opens the dashboard. A tap on the
 * setup button runs validate() first, and only if it passes does setUpAccount() post the email,
 * the password, the tenant name and a set_up_account flag. On success the token and user details
 * are stored, the login is recorded and Dashboard starts with the counts as a serializable extra.
 * A server error, a malformed reply or a network failure each show a dialog instead. A loading
 * dialog stays up while the request runs, and BACK has to be pressed twice within two seconds to
 * close the app.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.DashboardData;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivatePassword extends AppCompatActivity {

    /**
     * Holds the activity itself so that the anonymous click listeners and Fuel callbacks can reach
     * it.
     */
    Context context;
    Button setup_btn, login_btn;
    EditText email, password, confirm_password;
    /**
     * Created once in onCreate and reused for every attempt; the isAdded() checks around show and
     * dismiss stop it being shown twice or dismissed when it isn't showing.
     */
    LoadingDialogFragment loadingDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_password);

        context = this;
        setup_btn = findViewById(R.id.setup_btn);
        login_btn = findViewById(R.id.login_btn);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.confirm_password);

        loadingDialogFragment  = LoadingDialogFragment.Companion.newInstance("Title");

        clickEvents();
    }

    private void clickEvents() {
        setup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() marks the first failing field with an error and returns false, so the
                // request goes out only when every check passes, connectivity included.
                if (validate(email,password,confirm_password)) {
                    setUpAccount(
                            email.getText()
                                    .toString(),
                            password.getText().toString(),
                            getString(R.string.tenant_name));
                }
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen, so BACK on Login doesn't return here.
                startActivity(new Intent(context, Login.class));
                finish();
            }
        });
    }

    private void setUpAccount(String email, String password, String tenant_name) {

        // A second tap while a request is still running finds the dialog already added and doesn't
        // show it again.
        if(!loadingDialogFragment.isAdded()) loadingDialogFragment.show(getSupportFragmentManager(), "Loading");
        List<Pair<String,String>> params = new ArrayList<>();
        params.add(new Pair<>("email",email));
        params.add(new Pair<>("password",password));
        params.add(new Pair<>("tenant_name",tenant_name));
        // The value "1" for set_up_account is what separates this request from a plain login to
        // the same endpoint.
        params.add(new Pair<>("set_up_account","1"));
        String url ="https://gym-api.example/api/authenticate";
        Fuel.post(url, params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);

                    // getBoolean throws JSONException when "success" is missing, and control
                    // passes to the catch block's generic dialog.
                    if (resultObject.getBoolean("success")) {
                        JSONObject userObject = resultObject.getJSONObject("user");
                        // Only "token" and "waiver_has_been_signed" are read with get*, so only
                        // they are required. Every other field uses opt*, so a missing id becomes
                        // 0 and a missing name becomes "".
                        UserDetails userDetails = new UserDetails(
                                resultObject.getString("token"),
                                userObject.optLong("id"),
                                userObject.optLong("gym_id"),
                                userObject.optLong("gym_member_no"),
                                userObject.optString("full_name"),
                                userObject.optString("email"),
                                userObject.optString("activate_membership"),
                                userObject.optString("phone"),
                                userObject.optString("gender"),
                                userObject.optString("dob"),
                                userObject.optString("address"),
                                userObject.optString("picture_url"),
                                userObject.optString("referral_code"),
                                userObject.optString("first_name"),
                                userObject.optString("last_name"),
                                userObject.getBoolean("waiver_has_been_signed")
                        );
                        // The token is stored on its own as well as inside userDetails.
                        Utilities.saveToken(context, resultObject.getString("token"));
                        Utilities.saveUser(context, userDetails);

                        // dashboardData is required here. If it is missing, the catch runs after
                        // the token and user have already been saved.
                        JSONObject dash_data = resultObject.getJSONObject("dashboardData");
                        // Counts become strings for DashboardData. For example,
                        // checkins_this_month 3 becomes "3", and a missing count becomes "0".
                        // Missing member_inventory_counts gives "", as a missing total_count does.
                        JSONObject inventoryCounts = dash_data.optJSONObject("member_inventory_counts");
                        DashboardData dashobj = new DashboardData(dash_data.optInt("checkins_this_month") + "", dash_data.optInt("available_classes") + "", dash_data.optInt("reserved_classes_count") + "", inventoryCounts == null ? "" : inventoryCounts.optString("total_count"));

                        // Login is recorded before Dashboard is started, and this screen then
                        // finishes so it is left off the back stack.
                        Utilities.login(context);
                        Intent intent = new Intent(context, Dashboard.class);
                        Bundle bundle = new Bundle();
                        // The counts travel under the key "dashboard_data", which is why
                        // DashboardData has to be Serializable.
                        bundle.putSerializable("dashboard_data", dashobj);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server's message is shown as is; a reply with success false but no
                        // "error" key throws and falls through to the generic dialog.
                        Utilities.showDialog(ActivatePassword.this.context, resultObject.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Covers a body that isn't JSON and any missing required key.
                    Utilities.showDialog(ActivatePassword.this.context, "There was an exception somewhere. Please try again");

                }
                // Runs after both the success and error branches. dismissAllowingStateLoss lets it
                // run even after finish() or after the activity state has been saved.
                if(loadingDialogFragment.isAdded()) loadingDialogFragment.dismissAllowingStateLoss();
            }
            @Override
            public void failure(Request request, Response response, FuelError error) {
                // Fuel calls this for transport errors and for replies its validation rejects. No
                // body is parsed, so a fixed message is shown.
                if(loadingDialogFragment.isAdded()) loadingDialogFragment.dismissAllowingStateLoss();
                Utilities.showDialog(ActivatePassword.this.context, "Account setup unsuccessful. Please check the credentials.");
            }
        });
    }

    private boolean validate(EditText email, EditText password, EditText confirm_password) {
        if (!TextUtils.isEmpty(email.getText().toString()) && (email.getText().toString().trim().length() != 0) && (email.getText().toString().contains("@"))) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                email.setError("Please enter a valid email address");
                return false;
            }
        } else {
            email.setError("Please enter a valid email address");
            return false;
        }

        // The password is only checked for being non-empty; there is no length or content rule.
        if (TextUtils.isEmpty(password.getText().toString())) {
            password.setError("Please enter password");
            return false;
        } if (TextUtils.isEmpty(confirm_password.getText().toString())) {
            confirm_password.setError("Please enter password");
            return false;
        } else if(!confirm_password.getText().toString().equals(password.getText().toString())){
            confirm_password.setError("Passwords don't match");
            return false;
        }

        // Connectivity is checked last, so field errors are reported before the offline toast.
        if (!Utilities.isOnline(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * True only during the two seconds after the first BACK press.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press inside that window closes the app through Utilities.closeApp instead of
        // the default back behaviour.
        if (doubleBackToExitPressedOnce) {
            Utilities.closeApp(context);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Reset the exit flag if the second BACK press doesn't come within two seconds
        new android.os.Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread via Handler, so the flag is reset on the same thread
                // that reads it.
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
