/*
 * Loads the member's reserved classes into a list and passes the day's classes on to another
 * screen. getClasses is started from onCreateView. It posts the saved user token, fills classDatas
 * from reserved_classes.dataResponse, and sends classes.dataResponse as JSON text in a
 * package-scoped "TodayTransfer" broadcast. While the fragment is resumed, a receiver for
 * "ReservedTransfer" broadcasts refills the same list from a JSON array. Both paths rebuild the
 * adapter only when entries were parsed and the fragment has an activity; with no entries they
 * hide the loading screen. onPause unregisters the receiver and cancels the request, and onResume
 * registers it again and refetches if that request had not finished.
 */
package com.beltador.fitnesscentral.fragmnets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.adapters.ClassListAdapter;
import com.beltador.fitnesscentral.models.ClassData;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservedClassFragment extends Fragment {

    LinearLayout empty_state, loadingScreen;
    ClassListAdapter adapter;
    ListView classList;
    /**
     * Shared by the fetch handler and the broadcast receiver, and each clears it before refilling,
     * so whichever runs last decides what the list shows.
     */
    ArrayList<ClassData> classDatas = new ArrayList<>();
    Context context;
    UserDetails userDetails;
    RelativeLayout classReservedRoot;
    /**
     * Kept so onPause can cancel the fetch. It is assigned in getClasses, which onCreateView
     * calls, so it is set before onPause can run.
     */
    Request request;
    boolean fetchCancelled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here because onCreate runs before onCreateView. getClasses and the fetch handler
        // need it for getCurrentUser, the broadcast and the adapter.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reserved_class, container, false);
        classList = rootView.findViewById(R.id.class_list);
        empty_state = rootView.findViewById(R.id.empty_state);
        loadingScreen = rootView.findViewById(R.id.loadingScreen);
        classReservedRoot = rootView.findViewById(R.id.class_reserved_root);
        // Each new view starts a fetch, and the loading screen stays visible until a handler hides
        // it.
        getClasses();

        return rootView;
    }

    /**
     * Posts the stored user token and parses reserved_classes.dataResponse into classDatas.
     * The list is cleared before the entries are added, so a fetch for a recreated view
     * replaces what it held.
     */
    private void getClasses() {
        Utilities.checkNetworkStatus(getActivity(), classList);

        List<Pair<String, Object>> body = new ArrayList<>();
        userDetails = Utilities.getCurrentUser(context);
        // The token is the only parameter sent; Fuel sends this pair list as the POST's
        // parameters.
        body.add(new Pair<>("token", userDetails.getToken()));

        request = Fuel.post("https://gym-portal.example/api/classes", body).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {
                try {
                    JSONObject objBody = new JSONObject(s);
                    // The reply must be an object shaped like
                    // {"reserved_classes":{"dataResponse":[...]},"classes":{"dataResponse":[...]}}.
                    // A missing key throws JSONException and skips the rest of the try, including
                    // the broadcast.
                    JSONObject reservedClasses = objBody.getJSONObject("reserved_classes");
                    JSONArray classArray = reservedClasses.getJSONArray("dataResponse");

                    classDatas.clear();
                    for (int i = 0; i < classArray.length(); i++) {
                        JSONObject classData = classArray.getJSONObject(i);

                        // Missing keys fall back to 0 through optLong and to "" through optString,
                        // so an entry without class_name gets "". memberHasRegistered uses
                        // getBoolean, which throws when the key is absent or cannot be read as a
                        // boolean. That ends the loop, but entries added before it stay in
                        // classDatas and are still shown.
                        ClassData classItem = new ClassData(
                                classData.optLong("class_id"),
                                classData.optString("class_name"),
                                classData.optString("recurring_days"),
                                classData.optString("start_time"),
                                classData.optString("classRegCount"),
                                classData.optString("attendance_cap"),
                                classData.optString("class_location"),
                                classData.getBoolean("memberHasRegistered")
                        );

                        classDatas.add(classItem);
                    }

                    // Hand today's classes over to TodayClassFragment
                    Intent todayClassesIntent = new Intent("TodayTransfer");
                    // setPackage keeps delivery inside this app, which matches the not-exported
                    // registration of the TodayTransfer receiver.
                    todayClassesIntent.setPackage(context.getPackageName());
                    // String.valueOf gives the array's JSON text, and the receiver turns it back
                    // into an array with new JSONArray. This line runs even when the reserved list
                    // came back empty.
                    todayClassesIntent.putExtra("data", String.valueOf(objBody.getJSONObject("classes").getJSONArray("dataResponse")));
                    context.sendBroadcast(todayClassesIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The check comes after the try, so a partly parsed list is still shown.
                if (classDatas.size() > 0) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // View updates are posted to the UI thread through the activity. When the
                        // fragment has no activity, nothing is shown and the loading screen is not
                        // hidden.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingScreen.setVisibility(View.GONE);
                                empty_state.setVisibility(View.GONE);
                                adapter = new ClassListAdapter(context, classDatas);
                                classList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // With no entries only the loading screen is hidden; empty_state keeps
                    // whatever visibility it had.
                    loadingScreen.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                // A failed request also only hides the loading screen, which leaves the list as it
                // was.
                loadingScreen.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives broadcasts only while the fragment is resumed. It reads JSON array text from the
     * data extra and maps entries with the same keys and fallbacks as the fetch.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            // requireNonNull throws NullPointerException for an intent that carries no extras.
            String data = Objects.requireNonNull(bundle).getString("data");
            // Clearing first makes each broadcast replace the list, as the fetch does.
            classDatas.clear();
            try {
                JSONArray classArray = new JSONArray(data);
                // An empty array shows the empty state. Because the list was just cleared, the
                // size check then hides the loading screen and tells the adapter of the change.
                if (classArray.length() == 0) {
                    empty_state.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < classArray.length(); i++) {
                        JSONObject classData = classArray.getJSONObject(i);

                        ClassData classItem = new ClassData(
                                classData.optLong("class_id"),
                                classData.optString("class_name"),
                                classData.optString("recurring_days"),
                                classData.optString("start_time"),
                                classData.optString("classRegCount"),
                                classData.optString("attendance_cap"),
                                classData.optString("class_location"),
                                classData.getBoolean("memberHasRegistered")
                        );

                        classDatas.add(classItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (classDatas.size() > 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingScreen.setVisibility(View.GONE);
                            empty_state.setVisibility(View.GONE);
                            // Inside this runnable, context is the onReceive parameter, which
                            // shadows the field.
                            adapter = new ClassListAdapter(context, classDatas);
                            classList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                loadingScreen.setVisibility(View.GONE);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED lets only broadcasts from inside the app arrive, and
        // requireNonNull throws if the fragment is detached. This registration must pair with the
        // unregister in onPause, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        ContextCompat.registerReceiver(Objects.requireNonNull(getActivity()), dataReceiver,
                new IntentFilter("ReservedTransfer"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // A fetch that onPause cancelled before its reply is sent again.
        if (fetchCancelled) getClasses();
    }

    @Override
    public void onPause() {
        super.onPause();
        Objects.requireNonNull(getActivity()).unregisterReceiver(dataReceiver);
        request.cancel();
        // If the loading screen is still VISIBLE, no handler had hidden it before the cancel. For
        // example, pausing mid-load sets the flag and the next onResume fetches again; once the
        // screen is hidden, the flag is false and resuming sends nothing.
        fetchCancelled = loadingScreen.getVisibility() == View.VISIBLE;
    }
}
