/*
 * Shows a gym member's dashboard. Its counts come from intent extras or placeholders through data
 * binding, a CODE_128 barcode encodes the member number, and tiles open other screens. Every
 * onResume reloads the current user, draws the barcode and posts the user's token to the dashboard
 * endpoint. The response writes into the same DashboardData object, while a loading dialog hides
 * the layout until the call succeeds or fails. onPause cancels that call. The plans tile posts to
 * a second endpoint and picks between two screens by its success flag, and back must be pressed
 * twice within two seconds to close the app.
 */
package com.beltador.fitnesscentral.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.databinding.ActivityDashboardBinding;
import com.beltador.fitnesscentral.inventory.InventoryActivity;
import com.beltador.fitnesscentral.models.DashboardData;
import com.beltador.fitnesscentral.models.Inventory;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment;
import com.beltador.fitnesscentral.reusables.Utilities;
import com.beltador.fitnesscentral.slot.SlotReservationActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity
{
    /**
     * Opaque ARGB colours; encodeAsBitmap paints each set module BLACK and every other pixel
     * WHITE.
     */
    private static final int WHITE   = 0xFFFFFFFF;
    private static final int BLACK    = 0xFF000000;

    Context context;
    LinearLayout class_btn, plan_btn, profile_btn, check_in_box, reserved_box, water_box, barcode_box, dashboard_layout,
            slot_btn;
    TextView name, class_text, plans_text, profile_text, code, slot_text;
    /**
     * Set by the first back press and cleared 2000 ms later by the delayed runnable in
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    LoadingDialogFragment loadingDialogFragment;
    /**
     * True while the barcode image is visible and the numeric code hidden; each barcode_box click
     * flips it.
     */
    boolean barcodeShowing = true;
    /**
     * Shared by both requests: onResume and checkPlans each overwrite it just before posting.
     */
    String url;
    ImageView bc_img;
    UserDetails userDetails;
    /**
     * dashBoardRequest is kept so onPause can cancel the call started by onResume.
     */
    Request dashBoardRequest, planRequest;
    ArrayList<Inventory> inventory = new ArrayList<>();
    /**
     * The instance handed to the binding in onCreate, later updated in place by the dashboard
     * response setters.
     */
    DashboardData dashboardData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityDashboardBinding activityDashboardBinding = DataBindingUtil.setContentView(this,
                R.layout.activity_dashboard);

        loadingDialogFragment = LoadingDialogFragment.Companion.newInstance("Title");

        // Extras whose sign_up value is "sign_up" take data stored by Utilities. Extras without
        // sign_up read a serialized DashboardData under "dashboard_data". No extras at all binds
        // dashes.
        if(getIntent().getExtras() != null)
        {
            if(getIntent().getStringExtra("sign_up") != null)
            {
                if(getIntent().getStringExtra("sign_up").equals("sign_up"))
                {
                    dashboardData = Utilities.getDashboardData(this);
                    activityDashboardBinding.setDashboard(dashboardData);
                }
            }
            else
            {
                Bundle b = getIntent().getExtras();
                dashboardData = (DashboardData) b.getSerializable("dashboard_data");
                activityDashboardBinding.setDashboard(dashboardData);
            }
        }
        else
        {
            // Four "-" placeholders stay visible until a successful dashboard response replaces
            // them.
            dashboardData = new DashboardData("-", "-", "-", "-");
            activityDashboardBinding.setDashboard(dashboardData);
        }

        // Listeners, toasts and intents below use this activity as their context.
        context = Dashboard.this;

        class_btn = findViewById(R.id.class_btn);
        plan_btn = findViewById(R.id.plan_btn);
        profile_btn = findViewById(R.id.profile_btn);
        check_in_box = findViewById(R.id.check_in_box);
        reserved_box = findViewById(R.id.reserved_box);
        water_box = findViewById(R.id.water_box);
        class_text = findViewById(R.id.class_text);
        plans_text = findViewById(R.id.plans_text);
        profile_text = findViewById(R.id.profile_text);
        name = findViewById(R.id.username);
        bc_img = findViewById(R.id.bc_img);
        code = findViewById(R.id.code);
        barcode_box = findViewById(R.id.barcode_box);
        dashboard_layout = findViewById(R.id.dashboard_layout);
        slot_text = findViewById(R.id.slot_text);
        slot_btn = findViewById(R.id.slot_btn);

        // One font loaded from assets is applied in bold to the four tile labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/lato.ttf");

        class_text.setTypeface(typeface, Typeface.BOLD);
        plans_text.setTypeface(typeface, Typeface.BOLD);
        slot_text.setTypeface(typeface, Typeface.BOLD);
        profile_text.setTypeface(typeface, Typeface.BOLD);

        // Listeners are attached only after every view field above has been looked up, since the
        // handlers dereference them.
        clickEvents();
    }

    /**
     * Renders the member number as a 600x200 CODE_128 image. It returns without touching the image
     * when there is no user or no member number. A WriterException is only logged, leaving the
     * previous image in place.
     */
    private void drawBarcode()
    {
        if (userDetails == null) return;

        if (userDetails.getGym_member_no() == null) return;

        // Concatenating with "" turns the number into the text that gets encoded, whatever type
        // the getter returns.
        String gym_member_no = ""+userDetails.getGym_member_no();

        try
        {
            bc_img.setImageBitmap(encodeAsBitmap(gym_member_no, BarcodeFormat.CODE_128, 600, 200));
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The isAdded check keeps the dialog from being shown twice when a resume happens while it
        // is still up.
        if(!loadingDialogFragment.isAdded())
            loadingDialogFragment.show(getSupportFragmentManager(), "Loading");

        // The layout stays hidden until one of the two callbacks below makes it visible again.
        dashboard_layout.setVisibility(View.GONE);

        url = "https://members.example/api/dashboard-data";

        List params = new ArrayList();

        // Reloaded on every resume, before drawBarcode and the name label read it.
        userDetails = Utilities.getCurrentUser(context);

        drawBarcode();

        name.setText(userDetails.getFull_name());

        // The form body carries only the token; the server identifies the member from it.
        params.add(new Pair<>("token", userDetails.getToken()));

        // Stored so onPause can cancel it; the handler runs later and touches views and the bound
        // data.
        dashBoardRequest = Fuel.post(url, params).responseString(new Handler<String>()
        {
            @Override
            public void success(Request request, Response response, String s)
            {
                try
                {
                    JSONObject responseObject = new JSONObject(s);

                    // Counts are written only when success is true. optInt yields 0 for a missing
                    // key, so an absent available_classes shows "0". If member_inventory_counts is
                    // absent, getJSONObject throws after the first three fields are already set,
                    // and the catch below leaves those values in place.
                    if(responseObject.getBoolean("success"))
                    {
                        dashboardData.setAvailable(""+responseObject.optInt("available_classes"));
                        dashboardData.setCheckins(""+responseObject.optInt("checkins_this_month"));
                        dashboardData.setReserved(""+responseObject.optInt("reserved_classes_count"));
                        dashboardData.setCount(""+responseObject.getJSONObject("member_inventory_counts")
                                .optString("total_count"));
                    }
                }
                catch(JSONException jsonException)
                {
                    jsonException.printStackTrace();
                }

                // dismissAllowingStateLoss lets the dialog close even if the response arrives
                // after the activity saved its state.
                if(loadingDialogFragment.isAdded())
                    loadingDialogFragment.dismissAllowingStateLoss();

                // Shown whether parsing succeeded or not, with whatever values the data object
                // holds.
                dashboard_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError)
            {
                // On a network failure the layout reappears with the values it already had, and no
                // message is shown.
                if(loadingDialogFragment.isAdded())
                    loadingDialogFragment.dismissAllowingStateLoss();

                dashboard_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds an ARGB bitmap from a ZXing BitMatrix. It returns null for null content, or, after a
     * toast, when the writer rejects the format or arguments.
     */
    Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat format, int img_width, int img_height)
            throws WriterException
    {
        if (contentsToEncode == null)
        {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // Hints stay null for text that fits in Latin-1, so a number such as "12345" is encoded
        // with the writer's default character set.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null)
        {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix result = null;

        try
        {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        }
        catch (IllegalArgumentException e)
        {
            // Unsupported format
            Toast.makeText(context, "The format is not supported", Toast.LENGTH_SHORT).show();

            return null;
        }

        // Dimensions come from the returned matrix rather than from the requested width and
        // height.
        int width   = result.getWidth();
        int height  = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++)
        {
            // Pixels are stored row by row: with width 600, module (5, 2) lands at index 2*600+5 =
            // 1205.
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width because the array holds rows back to back with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents)
    {
        // UTF-8 only when a character lies outside Latin-1
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops the pending dashboard call so its handler won't update views after the activity
        // pauses; the next onResume starts a fresh one.
        dashBoardRequest.cancel();
    }

    private void clickEvents()
    {
        // Swaps between the barcode image and the plain member number. INVISIBLE keeps the hidden
        // view's space, so the box does not change size.
        barcode_box.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(barcodeShowing)
                {
                    bc_img.setVisibility(View.INVISIBLE);
                    code.setVisibility(View.VISIBLE);

                    code.setText("" + userDetails.getGym_member_no());
                    barcodeShowing = !barcodeShowing;
                }
                else
                {
                    code.setVisibility(View.INVISIBLE);
                    bc_img.setVisibility(View.VISIBLE);

                    code.setText("" + userDetails.getGym_member_no());
                    barcodeShowing = !barcodeShowing;
                }
            }
        });

        class_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Class browsing and check-in silently do nothing when Utilities reports no
                // connection.
                if (!Utilities.isOnline(context)) return;

                startActivity(new Intent(context, ClassActivity.class));
            }
        });

        plan_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Plan navigation waits on a server check, so it goes through checkPlans rather
                // than starting an activity directly.
                checkPlans();
            }
        });

        slot_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Slot reservation, profile and inventory open without the online check used by
                // the class and check-in tiles.
                startActivity(new Intent(context, SlotReservationActivity.class));
            }
        });

        profile_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(context, Profile.class));
            }
        });

        check_in_box.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!Utilities.isOnline(context)) return;

                startActivity(new Intent(context, CheckIn.class));
            }
        });

        reserved_box.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!Utilities.isOnline(context)) return;

                // Opens the same ClassActivity as the class tile, but with a "position" extra of
                // 1.
                Intent myIntent = new Intent(context, ClassActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", 1);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
            }
        });

        water_box.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(context, InventoryActivity.class));
            }
        });
    }

    /**
     * Posts the token and member id. Plans opens when success is true and SetUpPlan when it is
     * false, and the loading dialog is dismissed in every outcome.
     */
    private void checkPlans()
    {
        url = "https://members.example/api/get-member-plan";

        List params = new ArrayList();
        params.add(new Pair<>("token", userDetails.getToken()));
        params.add(new Pair<>("member_id", userDetails.getId()));

        if(!loadingDialogFragment.isAdded())
            loadingDialogFragment.show(getSupportFragmentManager(), "loading");

        Fuel.post(url, params).responseString(new Handler<String>()
        {
            @Override
            public void success(Request request, Response response, String s)
            {
                try
                {
                    JSONObject responseObject = new JSONObject(s);

                    // A missing or non-boolean success key throws into the catch, which closes the
                    // dialog without navigating anywhere.
                    if(responseObject.getBoolean("success"))
                    {
                        startActivity(new Intent(Dashboard.this, Plans.class));

                        if(loadingDialogFragment.isAdded())
                            loadingDialogFragment.dismissAllowingStateLoss();
                    }
                    else
                    {
                        startActivity(new Intent(Dashboard.this, SetUpPlan.class));

                        if(loadingDialogFragment.isAdded())
                            loadingDialogFragment.dismissAllowingStateLoss();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    if(loadingDialogFragment.isAdded())
                        loadingDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError)
            {
                if(loadingDialogFragment.isAdded())
                    loadingDialogFragment.dismissAllowingStateLoss();

                // Network failures tell the user, unlike the dashboard request, which fails
                // silently.
                Toast.makeText(context, "Unable to fetch plans. Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // A second press while the flag is still set closes the app through Utilities instead of
        // finishing only this activity.
        if (doubleBackToExitPressedOnce)
        {
            Utilities.closeApp(context);
            return;
        }

        doubleBackToExitPressedOnce = true;

        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms on the main thread's looper. Presses at 0 s and 1.5 s
        // exit, while a second press at 2.5 s just shows the toast again.
        new android.os.Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
