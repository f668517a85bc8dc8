/*
 * Lets a user request a password reset link by email and then returns them to the login screen.
 * Tapping reset checks the email field, shows the shared loading dialog, and sends the email with
 * the tenant name from a string resource in a GET request. Both request callbacks dismiss that
 * dialog. On success, the reply's "message" is shown in a dialog whose OK button reads the reply's
 * "success" flag: true opens Login and finishes this screen, false clears the email field. Back
 * must be pressed twice within two seconds to close the app.
 */
package com.beltador.fitnesscentral.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    Context context;
    Button login_btn, reset_btn;
    EditText email;
    LoadingDialogFragment loadingDialogFragment;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable, so a second
     * press only exits while it is still true.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        context = this;

        login_btn = findViewById(R.id.login_btn);
        reset_btn = findViewById(R.id.reset_btn);
        email = findViewById(R.id.email);
        // One fragment per activity instance is reused for every reset attempt, and the isAdded
        // checks around it stop a second show or a dismiss when it is not shown.
        loadingDialogFragment = LoadingDialogFragment.Companion.newInstance("title");

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, Login.class));
                // Finishing removes this screen from the back stack, so back from Login does not
                // return here.
                finish();
            }
        });

        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(email.getText().toString()) || email.getText().toString().trim().length() == 0
                        || !email.getText().toString().contains("@") || !Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                    // Shows an inline error on the field and sends no request.
                    email.setError("Please enter a valid email address");
                } else {

                    // Pop up the loading screen
                    if(!loadingDialogFragment.isAdded()) {
                        loadingDialogFragment.show(getSupportFragmentManager(), "loading");
                    }

                    // Fuel sends these pairs as query parameters on the GET request.
                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("tenant_name", getString(R.string.tenant_name)));
                    params.add(new Pair<>("email", email.getText().toString()));

                    Fuel.get("https://app.example/api/send-reset-link", params).responseString(new Handler<String>() {
                        @Override
                        public void failure(Request request, Response response, FuelError fuelError) {

                            // Stop the loading screen
                            if(loadingDialogFragment.isAdded()) {
                                // dismissAllowingStateLoss still closes the dialog after the
                                // activity has saved its state, where a normal commit would throw.
                                loadingDialogFragment.dismissAllowingStateLoss();
                            }

                            // Same message for every failure Fuel reports; the FuelError is not
                            // inspected.
                            Utilities.showDialog(context,"Unfortunately, the request could not be completed. Please try again");
                        }

                        @Override
                        public void success(Request request, Response response, String s) {

                            // Stop the loading screen
                            if(loadingDialogFragment.isAdded()) {
                                loadingDialogFragment.dismissAllowingStateLoss();
                            }

                            try {
                                // A body that is not JSON or has no "message" key throws here; the
                                // catch below only prints the trace, so no dialog appears, but the
                                // loading dialog is already gone.
                                JSONObject baseObject = new JSONObject(s);
                                new AlertDialog.Builder(context)
                                        .setMessage(baseObject.getString("message"))
                                        .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                               try {
                                                   // "success" is read only when OK is tapped; if it is
                                                   // missing the exception is only printed and neither
                                                   // branch runs.
                                                   if (baseObject.getBoolean("success")) {
                                                       dialog.dismiss();
                                                       startActivity(new Intent(context, Login.class));
                                                       finish();
                                                   } else {
                                                       dialog.dismiss();
                                                       // Clearing the field leaves the user on this screen
                                                       // to enter another address.
                                                       email.setText("");
                                                   }
                                               } catch (JSONException jsonException) {
                                                   jsonException.printStackTrace();
                                               }
                                            }
                                        }).create().show();
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }

                        }
                    });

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

        // The Handler is created on the UI thread, so the reset runs there after the 2000 ms
        // window.
        new android.os.Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
