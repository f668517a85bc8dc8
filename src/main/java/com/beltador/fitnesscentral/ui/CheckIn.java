/*
 * Shows a member's class check-ins for a month and year picked from two spinners. Each change of
 * selection calls getCheckIns(), which cancels any earlier request, clears the shown data and
 * posts the token, tenant, year and month. The reply fills the count and a list of created_at
 * strings. Only the latest request is tracked in clientRequest: onPause cancels it, and onResume
 * sends it again if the loading bar shows it never finished. The Up arrow finishes the activity.
 */
package com.beltador.fitnesscentral.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.google.android.material.snackbar.Snackbar;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.adapters.CheckInAdapter;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckIn extends AppCompatActivity {

    Spinner monthSpinner, yearSpinner;
    Context context;
    ProgressBar loadingBar;
    /**
     * The most recent request, kept so that a new selection or onPause can cancel it.
     */
    Request clientRequest;
    /**
     * selectedYear starts as "" and selectedMonth as null until their spinner listeners first
     * fire.
     */
    String url, selectedYear = "", selectedMonth;
    ListView checkin_list;
    /**
     * One list reused for every request: it is cleared before each request and handed to a new
     * adapter after each reply.
     */
    ArrayList<String> checkInData = new ArrayList<>();
    CheckInAdapter adapter;
    UserDetails userDetails;
    TextView check_in_count;
    LinearLayout checkInRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        context = this;
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        yearSpinner = findViewById(R.id.yearSpinner);
        monthSpinner = findViewById(R.id.monthSpinner);
        loadingBar = findViewById(R.id.loadingBar);
        checkin_list = findViewById(R.id.checkin_list);
        check_in_count = findViewById(R.id.check_in_count);
        checkInRoot = findViewById(R.id.check_in_root);

        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so March selects position 2.
        monthSpinner.setSelection(currentMonth);

        List<String> years = new ArrayList<>();
        // One entry per year from 2016 up to and including the current year.
        for (int i = 2016; i <= currentYear; i++) {
            years.add("" + i);
        }

        ArrayAdapter yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        // The last entry is the current year, so it is preselected.
        yearSpinner.setSelection(years.size() - 1);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = yearSpinner.getSelectedItem().toString();
                getCheckIns(selectedMonth, selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the zero-based position into a month number from 1 to 12; position 0 sends
                // "1".
                selectedMonth = "" + (monthSpinner.getSelectedItemPosition() + 1);
                getCheckIns(selectedMonth, selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getCheckIns(String selectedMonth, String selectedYear) {
        // A new month or year selection abandons whatever request is still running.
        if (clientRequest != null) {
            clientRequest.cancel();
        }

        // Returns before clearing, so the previous count and list stay on screen while offline.
        if (!Utilities.isOnline(context)) {
            Snackbar.make(checkInRoot, "Please connect to the internet", Snackbar.LENGTH_LONG).show();
            return;
        }

        // While the reply is pending, the count shows "-" and the list is hidden.
        check_in_count.setText("-");
        loadingBar.setVisibility(View.VISIBLE);
        checkin_list.setVisibility(View.GONE);
        checkInData.clear();

        url = "https://gym-api.example/api/check-in-count-by-month-year";
        List<Pair<String, String>> params = new ArrayList<>();
        // The user is read on every call, so the current token is the one sent.
        userDetails = Utilities.getCurrentUser(context);
        params.add(new Pair<>("token", userDetails.getToken()));
        params.add(new Pair<>("tenant_name", getString(R.string.tenant_name)));
        params.add(new Pair<>("year", selectedYear));
        params.add(new Pair<>("month", selectedMonth));

        clientRequest = Fuel.post(url, params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing count throws before the array is read, which leaves the list empty
                    // and the count at "-". A missing created_at keeps only the entries read
                    // before it.
                    check_in_count.setText(jsonObject.getString("classesCheckinsCount"));
                    JSONArray jsonArray = jsonObject.getJSONArray("classesCheckins");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        checkInData.add(jsonArray.getJSONObject(i).getString("created_at"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is shown again whether or not parsing succeeded.
                loadingBar.setVisibility(View.GONE);
                checkin_list.setVisibility(View.VISIBLE);

                // Size the list to fit all rows
                int height = checkInData.size() * Utilities.dp2px(context, 75);

                // For example, 3 rows at 75dp on a density-2 screen give 3 × 150 = 450px, and an
                // empty result gives height 0.
                checkin_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

                // The adapter is rebuilt over the same checkInData list on each reply.
                adapter = new CheckInAdapter(context, checkInData);
                checkin_list.setAdapter(adapter);
            }

            @Override
            public void failure(Request request, Response response, FuelError error) {
                // The list was cleared before the request, so it now shows empty and the count
                // stays at "-".
                loadingBar.setVisibility(View.GONE);
                checkin_list.setVisibility(View.VISIBLE);
                Snackbar.make(checkInRoot, "Unable to retrieve check-ins. Please try again", Snackbar.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // This is what leaves loadingBar visible for onResume to detect.
        if (clientRequest != null) clientRequest.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A request that onPause cancelled before its reply is sent again.
        if (clientRequest != null && loadingBar.getVisibility() == View.VISIBLE) getCheckIns(selectedMonth, selectedYear);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the Up arrow enabled in onCreate; it closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
