/*
 * Static helpers shared by the screens: most pair a save method that Gson-serializes a model into
 * the default SharedPreferences under a TAG-prefixed key with a get method that reads that key
 * back, usually returning null when nothing was stored. Boolean flags track login, profile status
 * and waiver acceptance; other helpers check connectivity, show a dialog or Snackbar, convert dp
 * to pixels and reformat date text. The only state kept in the class itself is the pair of static
 * buffers used by clearData, which copies referrals and locations out, wipes all preferences,
 * restores those two and opens the Login screen.
 */
package com.beltador.fitnesscentral.reusables;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltador.fitnesscentral.models.Cards;
import com.beltador.fitnesscentral.models.ChoosePlan;
import com.beltador.fitnesscentral.models.DashboardData;
import com.beltador.fitnesscentral.models.ProfileModel;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.models.authmodel.AuthLocation;
import com.beltador.fitnesscentral.models.authmodel.AuthModel;
import com.beltador.fitnesscentral.ui.Login;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utilities {

    /**
     * Every preference key below is TAG plus a suffix; LOGGEDIN and SAVED_LOGIN_STRING join
     * without an underscore, the rest with one, so renaming TAG orphans all values already stored.
     */
    private static String TAG = "FitnessCentral";
    private static final String LOGGEDIN = TAG + "logged_in";
    private static final String SAVED_LOGIN_STRING = TAG + "saved_login";
    /**
     * Buffers that clearData fills from preferences before the wipe and writes back after it;
     * either can be null when nothing was saved.
     */
    private static Map<String, String> locationHashMap = new HashMap<>();
    private static List<String> refList = new ArrayList<>();

    /**
     * Reads the user JSON saved by saveUser; with nothing stored the default empty string makes
     * Gson return null.
     */
    public static UserDetails getCurrentUser(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();

        String json = sharedPreferences.getString(TAG + "_player", "");

        return gson.fromJson(json, UserDetails.class);
    }

    /**
     * Stores under the same key getCurrentUser reads; apply updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    public static void saveUser(Context context, UserDetails user) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        editor.putString(TAG + "_player", userJson);
        editor.apply();
    }

    /**
     * Keeps the response text as given, unparsed, so getSavedLoginData can rebuild an AuthModel
     * from it later.
     */
    public static void saveLoginData(Context context, String authModel) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVED_LOGIN_STRING, authModel);
        editor.apply();
    }

    public static AuthModel getSavedLoginData(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String data = sharedPreferences.getString(SAVED_LOGIN_STRING, null);
        // Missing login data yields null instead of being handed to Gson.
        if (data == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(data, AuthModel.class);

    }

    /**
     * Only flips the flag; the token, saved login and other stored data stay until clearData
     * removes them.
     */
    public static void logout(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(LOGGEDIN, false);
        editor.apply();
    }

    public static void login(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(LOGGEDIN, true);
        editor.apply();
    }

    /**
     * False until login has been called on this install, since false is the default.
     */
    public static boolean isLoggedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LOGGEDIN, false);
    }

    /**
     * Sends the user to the home screen rather than ending the process; NEW_TASK is needed when
     * context is not an Activity.
     */
    public static void closeApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Multiplies dp by the display density and truncates: 16 dp at density 2.0 gives 32 px, and 5
     * dp at density 1.5 gives 7.5, cast down to 7.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /**
     * Format date and time
     * @return formatted date / time
     */
    public static String formatText(String timeText, String timeFormat, String desiredFormat) {
        // Parsing uses English so month and day names in timeText are read the same on any device,
        // while the output formatter uses the device default locale. For example, "14:30" with
        // "HH:mm" and "h:mm a" becomes "2:30 PM" on an English device.
        DateFormat formatter = new SimpleDateFormat(timeFormat, Locale.ENGLISH);
        DateFormat outputFormatter = new SimpleDateFormat(desiredFormat);
        Date date = null;
        try {
            date = formatter.parse(timeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A text that does not match timeFormat is returned as it came.
        return date == null ? timeText : outputFormatter.format(date);
    }


    /**
     * This checks for if the user has an active network connection
     * @param context to hold the instance of the current activity
     * @return true if the user has an active network connection
     */
    public static boolean isOnline(Context context) {

        // Counts a connection that is still being set up as online; on false it also shows a short
        // Toast, so call it from the main thread.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        } else {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            return false;
        }
    }



    /**
     * Show a message dialog box
     * @param msg message to display
     */
    public static void showDialog(final Context context, String msg) {
        // The dialog is built before any check, and OKAY only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();

        try {
            // The cast throws when context is not an Activity and the catch swallows that; the
            // isFinishing check avoids showing a window on an Activity that is closing, so in both
            // cases nothing is displayed.
            if(!((Activity)context).isFinishing())
            {
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Writes the map as a JSON object under the _location key that getLocations and
     * saveLocationAgain also use.
     */
    public static void saveLocation(Context context, Map<String, String> locationList) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String userlocation = gson.toJson(locationList);
        editor.putString(TAG + "_location", userlocation);
        editor.apply();
    }

    public static Map<String, String> getLocations(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json = sharedPreferences.getString(TAG + "_location", null);
        Gson gson = new Gson();
        // The TypeToken keeps the generic type so Gson builds a HashMap of strings; with no saved
        // value json is null and the result is null.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        return gson.fromJson(json, type);

    }


    /**
     * The parameter shadows the static refList, so this writes the argument and leaves the
     * clearData buffer untouched.
     */
    public static void saveReferral(Context context, List<String> refList) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String userReferral = gson.toJson(refList);
        editor.putString(TAG + "_referral", userReferral);
        editor.apply();
    }

    public static List<String> getReferral(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json = sharedPreferences.getString(TAG + "_referral", null);

        Gson gson = new Gson();

        Type type = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


    /**
     * Called by clearData before the wipe; with no saved referrals refList becomes null.
     */
    public static void keepReferrals(Context context) {
        refList = getReferral(context);
    }

    public static void keepLocations(Context context) {
        locationHashMap = getLocations(context);

    }

    /**
     * Order matters: referrals and locations must be copied into the static buffers before
     * editor.clear removes them, and written back afterwards. Every other key, including the login
     * flag, token and saved login, is lost. The Login screen then starts as a fresh task that
     * replaces the existing back stack.
     */
    public static void clearData(Context context) {
        keepReferrals(context);
        keepLocations(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
        // A null buffer is written as the text null, which getReferral and getLocations parse back
        // to null.
        saveReferralAgain(context);
        saveLocationAgain(context);
        Intent intent = new Intent(context, Login.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes every activity of
        // the task so back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

    }

    public static void saveReferralAgain(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String refer = gson.toJson(refList);
        editor.putString(TAG + "_referral", refer);
        editor.apply();
    }

    public static void saveLocationAgain(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String loc = gson.toJson(locationHashMap);
        editor.putString(TAG + "_location", loc);
        editor.apply();
    }


    public static void saveToken(Context context, String tokenString) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(TAG + "_token", tokenString);
        editor.apply();
    }

    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Null until saveToken has run, and again after clearData.
        return sharedPreferences.getString(TAG + "_token", null);

    }

    public static void savePlans(Context context, List<ChoosePlan> plan) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String userPlan = gson.toJson(plan);
        editor.putString(TAG + "_plan", userPlan);
        editor.apply();
    }

    public static List<ChoosePlan> getPlans(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json = sharedPreferences.getString(TAG + "_plan", null);

        Gson gson = new Gson();

        Type type = new TypeToken<List<ChoosePlan>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


    public static void saveCard(Context context, List<Cards> card) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String cardsJson = gson.toJson(card);
        editor.putString(TAG + "_card", cardsJson);
        editor.apply();
    }

    public static List<Cards> getCards(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json = sharedPreferences.getString(TAG + "_card", null);

        Gson gson = new Gson();

        Type type = new TypeToken<List<Cards>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


    public static void saveDashboardData(Context context, DashboardData dashboardData) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String dashboardJson = gson.toJson(dashboardData);
        editor.putString(TAG + "_dash", dashboardJson);
        editor.apply();
    }

    public static DashboardData getDashboardData(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();

        Type type = new TypeToken<DashboardData>() {
        }.getType();

        String json = sharedPreferences.getString(TAG + "_dash", null);


        // Unlike the other getters this never returns null for a missing key: it hands back a
        // DashboardData built from four "-" strings.
        if (json != null) {
            return gson.fromJson(json, type);
        }
        return new DashboardData("-", "-", "-", "-");
    }

    public static void saveProfile(Context context, ProfileModel profile) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String profileJson = gson.toJson(profile);
        editor.putString(TAG + "_prof", profileJson);
        editor.apply();
    }

    public static ProfileModel getProfileInfo(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();

        String json = sharedPreferences.getString(TAG + "_prof", null);

        Type type = new TypeToken<ProfileModel>() {
        }.getType();
        // With no saved profile json is null and so is the result.
        return gson.fromJson(json, type);
    }


    public static void saveLoginLocation(Context context, List<AuthLocation> locationItems) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String locationsJson = gson.toJson(locationItems);
        // _locate is a separate key from _location and _locate_id; clearData keeps only _location,
        // so these saved login locations are wiped.
        editor.putString(TAG + "_locate", locationsJson);
        editor.apply();
    }

    public static List<AuthLocation> getLoginLocation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();

        String json = sharedPreferences.getString(TAG + "_locate", null);

        Type type = new TypeToken<List<AuthLocation>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public static void saveProfileStatus(Context context, boolean status) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(TAG + "_status", status);
        editor.apply();
    }

    /**
     * False by default, so a profile status never saved reads as false.
     */
    public static boolean getProfileStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG + "_status", false);
    }

    public static void saveLocationId(Context context, String id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(TAG + "_locate_id", id);
        editor.apply();
    }

    public static String getLocationId(Context context ) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        return sharedPreferences.getString(TAG + "_locate_id", null);
    }


    public static void setWaiverChecked(Context context, boolean status) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(TAG + "_waiver", status);
        editor.apply();
    }

    /**
     * Reads the flag written by setWaiverChecked, false when unset.
     */
    public static boolean waiverAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG + "_waiver", false);
    }

    public static void checkNetworkStatus(final Context context, final View view) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Unlike isOnline, a connection still being set up counts as offline here.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected && view != null) {
            // Posting to the view runs the Snackbar on the UI thread once the view is attached,
            // whichever thread called this.
            view.post(new Runnable() {
                public void run() {
                    try {
                        // LENGTH_INDEFINITE keeps the bar up until it is dismissed elsewhere; if
                        // building or showing it throws, a long Toast gives the same message.
                        final Snackbar snackbar = Snackbar.make(view.getRootView(), "You do not have an internet connection", Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "You do not have an internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


}
