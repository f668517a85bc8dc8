/*
 * Lets a member pause a gym plan for a chosen number of days starting on a chosen date. Each time
 * the screen resumes, getDaysLeft posts the token and member plan id and then caps the stepper at
 * the returned number of days. The user picks a start date in a date-picker dialog and a duration
 * on the stepper. The pause button then posts token, plan id, duration, a fixed period_type and
 * the date, shows the server's message, and closes the screen on OKAY. One loading dialog fragment
 * is shown before each request and dismissed in its callbacks, and the days request is kept so
 * onPause can cancel it.
 */
package com.beltador.fitnesscentral.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.beltador.fitnesscentral.ui.customView.Stepper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class PausePlanActivity extends AppCompatActivity {

    /**
     * Holds the pause duration; its maximum is the day count from getDaysLeft, and 0 means no
     * duration chosen.
     */
    Stepper stepper;
    String token;
    /**
     * Read from the launching extras; Plans puts the plan's id under this key.
     */
    long member_plan_id;
    /**
     * Handle to the days-left request; onResume assigns it through getDaysLeft before onPause can
     * cancel it.
     */
    Request daysRequest;

    /**
     * Today's date, used only as the date picker's initial selection.
     */
    private int mYear, mMonth, mDay;
    TextView start_date;
    /**
     * Stays null until a date is picked, and the pause button refuses to post while it is null.
     */
    String newDate;
    Button pause_btn;

    Context context;
    LoadingDialogFragment loadingDialogFragment;
    RelativeLayout loadingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause_plan);

        context = this;
        // Expects extras holding token and member_plan_id, as Plans supplies them.
        token = getIntent().getExtras().getString("token");
        member_plan_id = getIntent().getExtras().getLong("member_plan_id");

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // One fragment instance is reused for every request, so each show is guarded by isAdded.
        loadingDialogFragment = LoadingDialogFragment.Companion.newInstance("title");

        loadingScreen = findViewById(R.id.loadingScreen);
        stepper = findViewById(R.id.stepper);
        pause_btn = findViewById(R.id.pause_btn);
        start_date = findViewById(R.id.start_date);

        // An empty listener still makes the overlay clickable, so it consumes taps instead of
        // letting them reach the views beneath.
        loadingScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity's managed-dialog mechanism builds the dialog through onCreateDialog(0)
                // on first use and reuses it afterwards, so a reopened picker keeps its last
                // selection.
                showDialog(0);
            }
        });

        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stepper value of 0 falls through to the "enter a duration" toast, and only
                // after that is the date checked.
                if(stepper.getCurrentNumber() > 0) {

                    if (newDate == null) {
                        Toast.makeText(context, "Please choose a start date", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    /*
                    * HTTP POST METHOD
                    * */

                    if(!loadingDialogFragment.isAdded()) {
                        // Showing a fragment that is already added would fail, so a repeated tap
                        // while waiting does not show it again.
                        loadingDialogFragment.show(getSupportFragmentManager(), "loading");
                    }

                    String url = "https://portal.example/api/pause-gym-member-plan";

                    final List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("token", token));
                    params.add(new Pair<>("gym_member_plan_id", String.valueOf(member_plan_id)));
                    params.add(new Pair<>("duration", String.valueOf(stepper.getCurrentNumber())));
                    // period_type is always sent as "0"; only duration varies with the stepper.
                    params.add(new Pair<>("period_type", "0"));
                    params.add(new Pair<>("start_date", newDate));

                    Fuel.post(url, params).responseString(new Handler<String>() {
                        @Override
                        public void success(Request request, Response response, String s) {

                            // The response can arrive after the activity's state was saved, so the
                            // state-loss variant avoids an exception on dismiss.
                            if(loadingDialogFragment.isAdded()) {
                                loadingDialogFragment.dismissAllowingStateLoss();
                            }

                            Log.d("RESPONSE", s);

                            try {
                                JSONObject object = new JSONObject(s);

                                    // The reply's "message" field is shown whatever it says; a
                                    // missing field throws and lands in the parse-error branch.
                                    new AlertDialog.Builder(context)
                                            .setMessage(object.getString("message"))
                                            .setPositiveButton("OKAY",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                            // Closing returns to the previous screen; Plans
                                                            // refetches the plan in its onResume.
                                                            PausePlanActivity.this.finish();
                                                        }
                                                    })
                                            .create().show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utilities.showDialog(context, "Parse error");
                            }

                        }

                        @Override
                        public void failure(Request request, Response response, FuelError fuelError) {

                            if(loadingDialogFragment.isAdded()) {
                                loadingDialogFragment.dismissAllowingStateLoss();
                            }

                            Log.d("RESPONSE", response.toString());

                            // The dialog shows the response's string form after "ERROR: ".
                            Utilities.showDialog(context,
                                    "ERROR: "+response.toString());
                        }
                    });

                } else {
                    Toast.makeText(context, "Please enter a duration", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume follows onCreate and every return to the screen, so the day count and stepper
        // are refreshed each time.
        super.onResume();

        /*
         * HTTP POST METHOD
         * */
        getDaysLeft();
    }

    /**
     * member_plan_id is passed as a Long object here, while the pause request sends it as a
     * string.
     */
    private void getDaysLeft() {
        if(!loadingDialogFragment.isAdded()) {
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");
        }

        String url = "https://portal.example/api/get_number_days";

        final List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<>("token", token));
        params.add(new Pair<>("gym_member_plan_id", member_plan_id));

        daysRequest = Fuel.post(url, params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {

                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject data = object.getJSONObject("data");
                    int days_left = data.getInt("no_of_days");

                    // Resetting to 0 first means a count chosen earlier cannot stay above a
                    // smaller new maximum.
                    stepper.setCurrentNumber(0);
                    stepper.setMaxNumber(days_left);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utilities.showDialog(context, "Parse error");
                }

                // Runs after both a good parse and a parse error, so the loading dialog never
                // stays up on a success callback.
                if(loadingDialogFragment.isAdded()) {
                    loadingDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {

                // Any failure shows the error and then closes the screen; a toast outlives it.
                Toast.makeText(context,
                        "Error: "+response.toString(), Toast.LENGTH_LONG).show();

                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the days request is cancelled, so its callback does not update the stepper after
        // the screen loses focus; a pause request already sent is not cancelled.
        daysRequest.cancel();
    }



    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0, the start-date picker, is handled.
        switch (id) {
            case 0:

                return new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are 0-based, hence the +1; nothing is
                                // zero-padded, so picker month 2 and day 7 become "<year>-3-7".
                                newDate = year + "-"
                                        + (monthOfYear + 1)
                                        + "-" + dayOfMonth;

                                start_date.setText(newDate);
                            }
                        }, mYear, mMonth, mDay);
        }
        // Any other id gets no dialog.
        return null;
    }



}
