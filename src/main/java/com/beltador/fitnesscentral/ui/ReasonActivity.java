/*
 * Cancels a member's gym plan after the member gives a reason. onCreate reads the token and plan
 * identifiers from the intent extras; each onResume fetches the list of reasons into the spinner.
 * Choosing "Others" shows a text field and makes the cancel button send the typed text instead of
 * the spinner item. sendReason posts the token, member_id, today's date and the reason, and on a
 * reply carrying a message opens Dashboard and finishes. One loading dialog covers both requests
 * and is dismissed on every outcome.
 */
package com.beltador.fitnesscentral.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReasonActivity extends AppCompatActivity {


    /**
     * Backing list for the spinner adapter; cleared and refilled on each fetch.
     */
    List<String> reasons = new ArrayList<>();
    Spinner reasonSpinner;
    String gym_plan_id, token;
    /**
     * Sent to the server as gym_member_plan_id.
     */
    long member_id;
    Button cancel_btn;
    Context context;
    EditText other_text;
    /**
     * True while "Others" is selected; decides whether the button sends the typed text or the
     * spinner item.
     */
    boolean other_set=false;

    LoadingDialogFragment loadingDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason);

        context=this;

        // One dialog instance serves both requests; the isAdded checks around it avoid showing it
        // twice or dismissing it when it is not shown.
        loadingDialogFragment = LoadingDialogFragment.Companion.newInstance("title");
        reasonSpinner =findViewById(R.id.reasonSpinner);
        cancel_btn = findViewById(R.id.cancel_btn);
        other_text = findViewById(R.id.other_text);
        // requireNonNull throws if the activity was started without extras; the next two lines
        // reuse the same extras.
        token=Objects.requireNonNull(getIntent().getExtras()).getString("token");
        gym_plan_id=getIntent().getExtras().getString("gym_plan_id");
        // Bundle.getLong yields 0 when the key is absent.
        member_id=getIntent().getExtras().getLong("member_id");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running on each resume refreshes the reason list whenever the screen comes back.
        getReasons();

        // Validation: with "Others" chosen an empty text box blocks sending; otherwise a missing
        // spinner selection blocks it.
        cancel_btn.setOnClickListener(v->{
            if (other_set)
            {
                if (TextUtils.isEmpty(other_text.getText()))
                    Toast.makeText(context, "Please state your reason", Toast.LENGTH_SHORT).show();
                 else
                    sendReason(other_text.getText().toString());
            }
            else if (reasonSpinner.getSelectedItem() == null)
                Toast.makeText(context, "Please state your reason", Toast.LENGTH_SHORT).show();
            else  sendReason(reasonSpinner.getSelectedItem().toString());

        });
    }

    /**
     * Shows the loading dialog, posts the cancellation form and closes the dialog on both success
     * and failure before reporting.
     */
    private void sendReason(String reason)
    {
        if (!loadingDialogFragment.isAdded())
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");

        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<>("token", token));
        params.add(new Pair<>("gym_member_plan_id", member_id));
        // Today's date from getDate, in year-month-day form.
        params.add(new Pair<>("cancel_date", getDate()));
        params.add(new Pair<>("reason", reason));

        Fuel.post("https://gymportal.example/api/cancel-member-plan", params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {

                if (loadingDialogFragment.isAdded()) loadingDialogFragment.dismissAllowingStateLoss();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any reply that has a "message" counts as done. A reply without one throws
                    // here, and the screen stays open with an error.
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(context, Dashboard.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to cancel plan. Please try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {

                if (loadingDialogFragment.isAdded()) loadingDialogFragment.dismissAllowingStateLoss();
                Toast.makeText(context, "Unable to cancel plan. Please try again", Toast.LENGTH_LONG).show();

            }
        });

    }

    private void getReasons() {

        if (!loadingDialogFragment.isAdded())
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");

        Fuel.get("https://gymportal.example/api/get-cancellation-reasons").responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {
                // Reasons are fetched again on every resume
                reasons.clear();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray array = jsonObject.getJSONArray("reasons");

                    for (int i = 0; i < array.length(); i++) {
                        reasons.add(array.getString(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to fetch reasons. Please try again", Toast.LENGTH_LONG).show();
                }

                // Dismissed after parsing, and the adapter is built even after a JSON error, so
                // the spinner then holds whatever was read before the error, possibly nothing.
                if (loadingDialogFragment.isAdded()) loadingDialogFragment.dismissAllowingStateLoss();

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, reasons);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                reasonSpinner.setAdapter(dataAdapter);

                reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Exact, case-sensitive match on the text "Others".
                        if (parent.getSelectedItem().toString().equals("Others"))
                        {
                            other_text.setVisibility(View.VISIBLE);
                            other_set=true;
                        }
                        else {
                                other_text.setVisibility(View.GONE);
                                other_set=false;

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                if (loadingDialogFragment.isAdded()) loadingDialogFragment.dismissAllowingStateLoss();
                // Any transport failure is reported as a missing connection.
                Toast.makeText(context, "Please connect to the internet", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Formats the current time in the device's default time zone as four-digit year, two-digit
     * month and two-digit day joined by hyphens.
     */
    private String getDate()
    {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);

        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

}
