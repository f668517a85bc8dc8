/*
 * Shows a list of classes that arrives as JSON array text in the data extra of "TodayTransfer"
 * broadcasts, such as the one ReservedClassFragment sends after its fetch. The fragment sends no
 * request of its own. Its receiver is registered only between onResume and onPause; each broadcast
 * clears classDatas, refills it, and then either builds a new adapter or hides the loading screen.
 * A broadcast sent while the fragment is paused is not received.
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

import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.adapters.ClassListAdapter;
import com.beltador.fitnesscentral.models.ClassData;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayClassFragment extends Fragment{

    LinearLayout empty_state, loadingScreen;
    ClassListAdapter adapter;
    ListView classList;
    /**
     * Cleared at the start of every broadcast, so each one replaces the list rather than adding to
     * it.
     */
    ArrayList<ClassData> classDatas = new ArrayList<>();
    Context context;
    RelativeLayout classRoot;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today_class, container, false);
        classList = rootView.findViewById(R.id.class_list);
        empty_state = rootView.findViewById(R.id.empty_state);
        loadingScreen = rootView.findViewById(R.id.loadingScreen);
        classRoot = rootView.findViewById(R.id.class_root);

        // No fetch starts here; the list fills only when a broadcast arrives.
        return rootView;
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            String data = bundle.getString("data");

            Utilities.checkNetworkStatus(getActivity(), classRoot);
            classDatas.clear();
            try {
                // data must be JSON array text such as [{"class_id":3,...}]. Anything else throws
                // JSONException, which leaves the list empty, so the loading screen is hidden.
                JSONArray classArray = new JSONArray(data);
                // An empty array shows the empty state, and below the loading screen is then hidden
                // and the adapter told of the change.
                if (classArray.length() == 0) {
                    empty_state.setVisibility(View.VISIBLE);
                }else {
                    for (int i = 0; i< classArray.length(); i++) {
                        JSONObject classData = classArray.getJSONObject(i);

                        // Uses the same key mapping as ReservedClassFragment: absent keys become 0
                        // or "". A missing memberHasRegistered throws and stops the loop, but the
                        // entries already added are kept.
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

            // Runs after the try, so entries parsed before a failure are shown. Rendering goes
            // through the activity's UI thread and is skipped when the fragment has no activity.
            if (classDatas.size() > 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingScreen.setVisibility(View.GONE);
                            empty_state.setVisibility(View.GONE);
                            // A new adapter is built for each broadcast, and context here is the
                            // onReceive parameter, which shadows the field.
                            adapter = new ClassListAdapter(context, classDatas);
                            classList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }else {
                loadingScreen.setVisibility(View.GONE);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered as not exported, so only in-app broadcasts arrive, which fits the setPackage
        // on the sending intent. The unregister in onPause must undo it.
        ContextCompat.registerReceiver(getActivity(), dataReceiver,
                new IntentFilter("TodayTransfer"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(dataReceiver);
    }
}
