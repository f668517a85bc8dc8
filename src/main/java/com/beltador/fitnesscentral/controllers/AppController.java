/*
 * Starts the app's shared services once per process, then fires two independent background
 * requests whose parsed results are written through Utilities for the sign-up screens to read.
 * Both requests send the tenant name from resources, and both store results only when the JSON
 * carries "success": true. The two calls are not ordered against each other, so either result may
 * be saved first. Nothing is retried, and a request that fails or returns malformed JSON leaves
 * the earlier stored value as it was.
 */
package com.beltador.fitnesscentral.controllers;

import android.app.Application;

import com.cloudinary.android.MediaManager;
import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.di.AppInjectorKt;
import com.beltador.fitnesscentral.models.Location;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application. At start it sets up Koin and Cloudinary, then fetches the gym's locations and
 * referral options that sign-up offers. Offline or on an error nothing is stored, and Login keeps
 * asking for a restart with a connection.
 */
public class AppController extends Application {

    /**
     * Set in onCreate, so getInstance returns null for any caller that runs before the Application
     * is created.
     */
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the service setup and the fetches, so code they trigger can already
        // reach the instance through getInstance.
        instance = this;

        // Called before MediaManager.init and the fetches, so anything it registers is ready by
        // the time those run.
        AppInjectorKt.start(this);

        // Both Cloudinary settings come from string resources, so a different cloud can be used by
        // changing resources alone, without touching code.
        Map<String, String> config = new HashMap<>();
        config.put("cloud_name", getString(R.string.cloudinary_cloud_name));
        config.put("upload_prefix", getString(R.string.cloudinary_upload_prefix));
        MediaManager.init(this, config);

        // Both fetches only start here; their handlers run later, after onCreate has returned.
        getLocations();
        getReferralOptions();
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Stores the locations as a map of name to id, the form SignUp shows and sends.
     */
    private void getLocations() {
        // Sent as a query parameter of the GET, so the server scopes the locations to this tenant.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("tenant_name", getString(R.string.tenant_name)));

        // responseString hands the raw body to the handler, which parses it itself with org.json.
        Fuel.get("https://gym-portal.example/api/get-gym-locations", params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // With "success": false nothing is saved and no error is logged.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray locations = jsonObject.getJSONObject("data").getJSONArray("locations");
                        Map<String, String> locationMap = new HashMap<>();
                        // Keys are location names, so two locations with the same name keep only
                        // the later id; for example "Downtown"→3 then "Downtown"→7 leaves
                        // "Downtown"→7.
                        for (int i = 0; i < locations.length(); i++) {
                            JSONObject item = locations.getJSONObject(i);
                            Location location = new Location(item.getString("id"), item.getString("name"));
                            locationMap.put(location.getName(), location.getId());
                        }
                        // Reached only after the whole loop. A JSONException on any entry skips
                        // the save, so a partly parsed list is never stored.
                        Utilities.saveLocation(AppController.this, locationMap);
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; the app keeps whatever locations were saved
                    // before.
                    e.printStackTrace();
                }
            }

            // A network or HTTP failure is ignored without logging, so the saved locations stay as
            // they were.
            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
            }
        });
    }

    /**
     * Follows the same request, check and save steps as getLocations, but stores a plain list of
     * option strings in server order.
     */
    private void getReferralOptions() {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("tenant_name", getString(R.string.tenant_name)));

        Fuel.get("https://gym-portal.example/api/get-referral-options", params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray options = jsonObject.getJSONObject("data").getJSONArray("referral_options");
                        List<String> referrals = new ArrayList<>();
                        for (int i = 0; i < options.length(); i++) {
                            // getString(i) reads each array element as text, so the list keeps the
                            // server's order and any duplicate options.
                            referrals.add(options.getString(i));
                        }
                        // Saved only when every element parsed, for the same reason as the
                        // location map.
                        Utilities.saveReferral(AppController.this, referrals);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
            }
        });
    }
}
