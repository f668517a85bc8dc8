/*
 * Shows the member's current plan and lets them pause, re-activate or cancel it. onCreate binds a
 * placeholder PlanData whose fields are all "-"; every onResume posts token and member id, copies
 * the returned member_plan into that same object, and updateUI toggles views and the status colour
 * from it. The pause button and the options menu branch on the status "Paused": a paused plan is
 * re-activated in place by a post and a refetch, otherwise the button opens PausePlanActivity or
 * the menu posts a pause directly. Cancel leads to ReasonActivity from the button, or to an email
 * chooser from the menu. One loading fragment serves every request, and invalidateOptionsMenu
 * reruns onCreateOptionsMenu so the menu follows the status.
 */
package com.beltador.fitnesscentral.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.databinding.ActivityPlansBinding;
import com.beltador.fitnesscentral.models.PlanData;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class Plans extends AppCompatActivity {


    /**
     * Holds only the get-plan request, which onPause cancels; the pause and re-activate requests
     * are not stored.
     */
    Request planRequest;
    LoadingDialogFragment loadingDialogFragment;
    Context context;
    UserDetails userDetails;
    /**
     * The single PlanData bound to the layout; every response updates this same object through its
     * setters.
     */
    PlanData planData;
    /**
     * Overwritten by each request with its own endpoint.
     */
    String url;
    ActivityPlansBinding binding;
    TextView expiry_date, cancelled_text;
    CardView status_bg;
    Button pause_btn, cancel_btn;
    LinearLayout action_box, selectPlan, planStatus, progress_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_plans);
        // Placeholder values: reactivatePlan and pausePlan treat a gym_plan_id of "-" as no plan
        // loaded yet, and the menu treats status "-" as not paused.
        planData = new PlanData(0L,
                "-", "-", "-", "-", "-",
                "-", "-", "-", "-");
        binding.setPlan(planData);


        context = this;
        // Supplies the token and member id sent with every request.
        userDetails = Utilities.getCurrentUser(this);
        loadingDialogFragment = LoadingDialogFragment.Companion.newInstance("title");

        // Assumes the theme provides an action bar; the class-level suppression covers the
        // possible null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        expiry_date = findViewById(R.id.expiry_date);
        status_bg = findViewById(R.id.status_bg);
        pause_btn = findViewById(R.id.pause_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        action_box = findViewById(R.id.action_box);
        cancelled_text = findViewById(R.id.cancelled_text);
        selectPlan = findViewById(R.id.select_plan);
        planStatus = findViewById(R.id.plan_status);
        progress_layout = findViewById(R.id.progress_layout);

        // Plan selection stays hidden until a loaded plan turns out to be Cancelled.
        selectPlan.setVisibility(View.GONE);

        clickEvents();
    }

    private void clickEvents() {

        selectPlan.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Finishing here means back from the plan list does not return to this screen.
                startActivity(new Intent(context, PlansList.class));
                finish();
            }
        });

        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact, case-sensitive match on the server's status string; any other value,
                // including the placeholder "-", opens the pause screen.
                if(planData.getStatus().equals("Paused")) {
                    reactivatePlan();

                }  else {

                    // The keys "token" and "member_plan_id" are the ones PausePlanActivity reads.
                    Intent intent = new Intent(context, PausePlanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("token", userDetails.getToken());
                    bundle.putLong("member_plan_id", planData.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                * Launch AlertDialog
                * Click yes,
                * Launch ReasonActivity
                * */

                new AlertDialog.Builder(context)
                        .setTitle("Cancel plan")
                        .setMessage(R.string.cancel_plan_msg)
                        .setPositiveButton("PROCEED",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Under "member_id" this passes the member plan's id from
                                        // planData, not the user id; the plan type goes as a
                                        // string under "gym_plan_id".
                                        Intent intent = new Intent(context, ReasonActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("token", userDetails.getToken());
                                        bundle.putString("gym_plan_id", planData.getGym_plan_id());
                                        bundle.putLong("member_id", planData.getId());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("GO BACK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create().show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetching on every resume makes returning from PausePlanActivity or ReasonActivity show
        // the server's updated plan.
        getPlan();
    }

    private void getPlan() {

        // The content and action areas are hidden while loading; each outcome below makes
        // progress_layout visible again.
        progress_layout.setVisibility(View.GONE);
        action_box.setVisibility(View.GONE);
        cancelled_text.setVisibility(View.GONE);

        if(!loadingDialogFragment.isAdded()) {
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");
        }

        url = "https://portal.example/api/get-member-plan";

        final List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<>("token", userDetails.getToken()));
        params.add(new Pair<>("member_id", userDetails.getId()));

        // Stored so onPause can cancel it while a response is pending.
        planRequest = Fuel.post(url, params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {

                Log.d("RESPONSE", s);

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A reply without member_plan throws here, leaving planData as it was before
                    // this request.
                    JSONObject memberPlan = jsonObject.getJSONObject("member_plan");

                    // optLong and optString give 0 or an empty string for absent keys instead of
                    // throwing, so only a missing member_plan or malformed JSON reaches the catch.
                    planData.setId(memberPlan.optLong("id"));
                    planData.setGym_id(memberPlan.optString("gym_id"));
                    planData.setGym_plan_id(memberPlan.optString("gym_plan_id"));
                    planData.setNext_billing(memberPlan.optString("next_billing"));
                    planData.setEnd_date(memberPlan.optString("end_date"));
                    planData.setStatus(memberPlan.optString("status"));
                    planData.setPlan_name(memberPlan.optString("plan_name"));
                    // The amount gets the currency sign and a space in front, so "5000" becomes "₦
                    // 5000".
                    planData.setRecurring_amount("₦ "+memberPlan.optString("recurring_amount"));
                    planData.setColor(memberPlan.optString("color_scheme"));
                    planData.setIs_recurring(memberPlan.optString("is_recurring"));

                    updateUI();

                } catch (JSONException e) {
                    e.printStackTrace();

                    if(loadingDialogFragment.isAdded()) {
                        loadingDialogFragment.dismissAllowingStateLoss();
                    }

                    // The layout is shown again with whatever planData held before.
                    progress_layout.setVisibility(View.VISIBLE);
                }

                // Runs after both success and a parse error, so the menu's pause and re-activate
                // items follow the current status.
                invalidateOptionsMenu();
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                if (loadingDialogFragment.isAdded()) {
                    loadingDialogFragment.dismissAllowingStateLoss();
                }

                // On a network failure the previous values stay on screen with a connectivity
                // toast.
                progress_layout.setVisibility(View.VISIBLE);

                Toast.makeText(context, "Please check your internet connection",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Applies planData to the views. A color_scheme that Color.parseColor does not accept, such as
     * an empty one, leaves the status card's colour as it was.
     */
    private void updateUI() {

        // Logs the billing date each time the UI is refreshed.
        Log.d("RESPONSE", planData.getNext_billing());

        // Shown by default and hidden again below for a cancelled plan.
        action_box.setVisibility(View.VISIBLE);
        try {
            status_bg.setCardBackgroundColor(Color.parseColor(planData.getColor()));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }


        // A cancelled plan has no actions: the cancelled notice and plan selection replace the
        // action box and status.
        if(planData.getStatus().equals("Cancelled")) {
            action_box.setVisibility(View.GONE);
            cancelled_text.setVisibility(View.VISIBLE);

            selectPlan.setVisibility(View.VISIBLE);
            planStatus.setVisibility(View.GONE);

        } else {

            selectPlan.setVisibility(View.GONE);

            // The label follows the same status check the button's click handler uses, so
            // "RE-ACTIVATE" and the re-activate path go together.
            if(planData.getStatus().equals("Paused")) {
                pause_btn.setText("RE-ACTIVATE");
            } else {
            pause_btn.setText("PAUSE PLAN");
        }
        }

        // Dismissing here covers both getPlan and pausePlan, which call updateUI on success.
        if(loadingDialogFragment.isAdded()) {
            loadingDialogFragment.dismissAllowingStateLoss();
        }

        progress_layout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the pending get-plan callback from updating views after the screen loses focus.
        planRequest.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plans, menu);
        // On first creation the status is still "-", so the pause item is visible until a loaded
        // "Paused" status and an invalidate swap the two items.
        boolean paused = planData.getStatus().equals("Paused");
        menu.findItem(R.id.action_pause).setVisible(!paused);
        menu.findItem(R.id.action_reactivate).setVisible(paused);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate simply closes the screen.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_cancel:
                //cancel PLAN

                new AlertDialog.Builder(context)
                        .setTitle("Cancel plan")
                        .setMessage(R.string.cancel_plan_msg)
                        .setPositiveButton("PROCEED",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // A mailto intent with subject and body goes to an email
                                        // app picked through a chooser; ActivityNotFoundException
                                        // turns into a toast when nothing can handle it.
                                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                                    Uri.fromParts("mailto",
                                                            "admin@portal.example",
                                                            null));

                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Request to cancel plan");
                                        intent.putExtra(Intent.EXTRA_TEXT,
                                                "Hello, \nI will like to cancel my plan.\n\nThanks");
                                        try {
                                            startActivity(Intent.createChooser(intent, "Cancel plan"));
                                        } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(Plans.this,
                                                    "There are no email clients installed. Please reach out to the gym admin.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        .setNegativeButton("GO BACK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create().show();

                break;


            case R.id.action_pause:
                // From the menu, pausing posts directly instead of opening PausePlanActivity.
                pausePlan();

                break;

            case R.id.action_reactivate:

                reactivatePlan();


                break;

            default:
                break;
        }
        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void reactivatePlan() {
        // Skips the request while the placeholder "-" is still in place, before any plan has
        // loaded.
        if(!planData.getGym_plan_id().equals("-")) {

            if (!loadingDialogFragment.isAdded()) {
                // The tag differs from getPlan's "loading", but the isAdded check is on the shared
                // instance, so it still prevents a second show.
                loadingDialogFragment.show(getSupportFragmentManager(), "title");
            }

            url = "https://portal.example/api/activate-member-plan";

            final List<Pair<String, Object>> params = new ArrayList<>();
            params.add(new Pair<>("token", userDetails.getToken()));
            // Here member_id is the user's id, unlike the ReasonActivity extra of the same name.
            params.add(new Pair<>("member_id", userDetails.getId()));
            params.add(new Pair<>("gym_plan_id", planData.getGym_plan_id()));

            Fuel.post(url, params).responseString(new Handler<String>() {
                @Override
                public void success(Request request, Response response, String s) {

                    if (loadingDialogFragment.isAdded()) {
                        loadingDialogFragment.dismissAllowingStateLoss();
                    }


                    try {
                        Log.d("RESPONSE", s);

                        JSONObject jsonObject = new JSONObject(s);

                        // A reply without "success" throws and is only logged; success refetches
                        // the plan, and a false result shows nothing.
                        if (jsonObject.getBoolean("success")) {
                            //call the API method again
                            getPlan();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(Request request, Response response, FuelError fuelError) {
                    if (loadingDialogFragment.isAdded()) {
                        loadingDialogFragment.dismissAllowingStateLoss();
                    }

                    Utilities.showDialog(context, "Unable to reactivate plan. Please try again");
                }
            });

        }

        // Runs right after the request is started, before any reply, so the menu is rebuilt from
        // the status as it stands; a successful re-activation refreshes it again through getPlan.
        invalidateOptionsMenu();
    }

    private void pausePlan() {
        // Uses the same placeholder guard as reactivatePlan.
        if(!planData.getGym_plan_id().equals("-")) {

            if (!loadingDialogFragment.isAdded()) {
                loadingDialogFragment.show(getSupportFragmentManager(), "title");
            }

            url = "https://portal.example/api/pause-member-plan";

            final List<Pair<String, Object>> params = new ArrayList<>();
            params.add(new Pair<>("token", userDetails.getToken()));
            params.add(new Pair<>("member_id", userDetails.getId()));
            params.add(new Pair<>("gym_plan_id", planData.getGym_plan_id()));

            Fuel.post(url, params).responseString(new Handler<String>() {
                @Override
                public void success(Request request, Response response, String s) {

                    if (loadingDialogFragment.isAdded()) {
                        loadingDialogFragment.dismissAllowingStateLoss();
                    }


                    try {
                        JSONObject jsonObject = new JSONObject(s);

                        // On success the returned member_plan is copied field by field, just as
                        // getPlan does, so no refetch is needed.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject memberPlan = jsonObject.getJSONObject("member_plan");

                            planData.setId(memberPlan.optLong("id"));
                            planData.setGym_id(memberPlan.optString("gym_id"));
                            planData.setGym_plan_id(memberPlan.optString("gym_plan_id"));
                            planData.setNext_billing(memberPlan.optString("next_billing"));
                            planData.setEnd_date(memberPlan.optString("end_date"));
                            planData.setStatus(memberPlan.optString("status"));
                            planData.setPlan_name(memberPlan.optString("plan_name"));
                            planData.setRecurring_amount("₦ "+memberPlan.optString("recurring_amount"));
                            planData.setColor(memberPlan.optString("color_scheme"));
                            planData.setIs_recurring(memberPlan.optString("is_recurring"));

                            updateUI();
                            // Rebuilds the menu so the pause and re-activate items follow the new
                            // status.
                            invalidateOptionsMenu();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(Request request, Response response, FuelError fuelError) {
                    if (loadingDialogFragment.isAdded()) {
                        loadingDialogFragment.dismissAllowingStateLoss();
                    }

                    // The failure path shows a fixed message and leaves planData unchanged.
                    Utilities.showDialog(context, "Unable to pause plan. Please try again");
                }
            });
        }

        // Like reactivatePlan, this invalidates the menu immediately, before the request
        // completes.
        invalidateOptionsMenu();
    }
}
