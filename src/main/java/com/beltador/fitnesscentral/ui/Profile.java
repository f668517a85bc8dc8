/*
 * Shows the signed-in member's profile: it reads the locally stored user with getCurrentUser,
 * binds it to the layout, fills in date of birth, phone, address, gender, avatar and default gym
 * location, and draws the member number as a CODE_128 barcode. onCreate and onResume both reload
 * the stored user and the saved login data, so changes stored by EditProfile appear when this
 * screen returns to the front. setViews decides per call whether the user record or the
 * getProfileInfo record supplies the field values. getProfileFromServer stores a fresh user and
 * login response, then runs the same view refresh. The options menu opens editing, asks to confirm
 * logout, or closes the screen.
 */
package com.beltador.fitnesscentral.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.databinding.ActivityProfileBinding;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.models.authmodel.AuthModel;
import com.beltador.fitnesscentral.reusables.Utilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import static com.beltador.fitnesscentral.reusables.Utilities.checkNetworkStatus;
import static com.beltador.fitnesscentral.reusables.Utilities.clearData;
import static com.beltador.fitnesscentral.reusables.Utilities.getCurrentUser;
import static com.beltador.fitnesscentral.reusables.Utilities.getProfileInfo;
import static com.beltador.fitnesscentral.reusables.Utilities.getSavedLoginData;
import static com.beltador.fitnesscentral.reusables.Utilities.isOnline;

public class Profile extends AppCompatActivity {


    /**
     * Data-binding handle for activity_profile; setProfile is called on it again each time profile
     * is replaced, so bound fields follow the latest stored user.
     */
    ActivityProfileBinding binding;
    CircleImageView avatar;
    /**
     * Saved login data; only its default gym location name is read, to fill mainLocation.
     */
    private AuthModel model;
    /**
     * Current user as read from storage; replaced in onResume and after a successful server fetch.
     */
    UserDetails profile;
    TextView dob, address, phone, mainLocation,profileGender;
    Context context;
    RelativeLayout copy_box, viewCards;
    /**
     * Opaque ARGB colours that encodeAsBitmap uses for unset and set barcode modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    ImageView bc_img;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile);

        profile = getCurrentUser(this);

        binding.setProfile(profile);
        context = this;
        avatar = findViewById(R.id.avatar);
        dob = findViewById(R.id.dob);
        bc_img = findViewById(R.id.bc_img);
        copy_box = findViewById(R.id.copy_box);
        mainLocation = findViewById(R.id.mainLocation);
        profileGender = findViewById(R.id.profile_gender);
        phone = findViewById(R.id.profile_phone);
        address = findViewById(R.id.profile_address);
        viewCards = findViewById(R.id.view_cards);

        // Must run after every findViewById above, since it writes into dob, phone, address,
        // profileGender and avatar.
        setViews();

        clickListeners();
        // Needs bc_img assigned and profile loaded, because it reads the member number from
        // profile.
        drawBarcode();


        // The up arrow's press arrives in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        checkNetworkStatus(context, binding.getRoot());


        copy_box.setOnClickListener(v -> {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // String concatenation builds the clip text from whatever type getReferral_code
            // returns.
            ClipData clip = ClipData.newPlainText("Copied Text", profile.getReferral_code() + "");
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, "Referral code copied to clipboard", Toast.LENGTH_SHORT).show();
        });

        model = getSavedLoginData(context);

        // Without saved login data the location text keeps whatever the layout gives it.
        if (model != null) {
            mainLocation.setText(model.getMemberDefaultGymLocation().getName());
        }
    }

    private void clickListeners() {
        viewCards.setOnClickListener(v -> {
            // Opening the cards screen is skipped when isOnline reports no connection.
            if (!isOnline(context)) return;

            startActivity(new Intent(context, ViewCards.class));

        });
    }


    private void setViews() {

        // Picks the data source: if the stored user lacks dob or phone (null, or the literal text
        // "null"), the getProfileInfo record is used; if that record is also absent or its date is
        // "null", every field gets a dash placeholder.
        if (profile.getDob() == null || profile.getPhone() == null || profile.getDob().equals("null") || profile.getPhone().equals("null")) {
       if (getProfileInfo(this) == null || getProfileInfo(this).getDateOfB().equals("null")) {
            dob.setText("----");
            phone.setText("----");
            address.setText("----");
            profileGender.setText("---");
        }
        else {
            // formatter reads the stored timestamp and formatter2 writes only the date, so
            // "1990-05-14 10:30:00" is shown as "1990-05-14".
            @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            @SuppressLint("SimpleDateFormat") DateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            //LAYING OUT VIEWS
            Date date = null;
            try {
                date = formatter.parse(getProfileInfo(this).getDateOfB());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When parsing failed the raw text is shown unchanged; "1990-05-14" has no time part,
            // fails the full pattern and is displayed as is.
            if (date != null) {
                dob.setText(formatter2.format(date));
            } else {
                dob.setText(getProfileInfo(this).getDateOfB());
            }
            Log.d("#####", getProfileInfo(this).getDateOfB());
            // Loads the avatar from the record's image URL with profile_pics as the error image;
            // both listener methods return false, so Glide still handles the result itself and
            // sets the image or error drawable.
            Glide.with(context)
                    .load(getProfileInfo(this).getImageUrl()).error(R.drawable.profile_pics)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean b, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(avatar);
                profileGender.setText(getProfileInfo(this).getGender());
            phone.setText(getProfileInfo(this).getPhone());
            address.setText(getProfileInfo(this).getAddress());

            }}
        else {
            // Reached when the stored user has both dob and phone, so it is the sole source for
            // every field here.
            @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            @SuppressLint("SimpleDateFormat") DateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
            //LAYING OUT VIEWS
            Date date = null;
            try {
                date = formatter.parse(profile.getDob());
            } catch (ParseException e) {
                e.printStackTrace();
            }


            Log.d("#####", profile.getDob());
            Glide.with(context)
                    .load(profile.getPicture_url()).error(R.drawable.profile_pics)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean b, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(avatar);
            profileGender.setText(profile.getGender());
            phone.setText(profile.getPhone());
            address.setText(profile.getAddress());
            // Same fallback as the other branch: unparseable dob text is shown as stored.
            if (date != null) {
                dob.setText(formatter2.format(date));
            } else {
                dob.setText(profile.getDob());
            }
        }
    }

    /**
     * Encodes the member number as text into a 600 by 200 CODE_128 image; a WriterException is
     * only logged and bc_img is left as it was.
     */
    private void drawBarcode() {

        String contents = profile.getGym_member_no() + "";

        try {
            bc_img.setImageBitmap(encodeAsBitmap(contents, BarcodeFormat.CODE_128, 600, 200));

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here makes edits saved by another screen visible on return; on first launch
        // this follows onCreate, so setViews runs twice.
        profile = getCurrentUser(this);

        binding.setProfile(profile);
        setViews();

        model = getSavedLoginData(context);

        if (model != null) {
            mainLocation.setText(model.getMemberDefaultGymLocation().getName());
        }
    }

    /**
     * Sends the stored token as a query parameter; when the reply has success true it rebuilds the
     * user from the "user" object, saves it, rebinds, stores the whole reply as login data and
     * refreshes the views. A false success or a JSON error leaves the screen as it was.
     */
    private void getProfileFromServer() {

        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<>("token", profile.getToken()));
        Fuel.get("https://gymportal.example/api/get-user-profile", params).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {

                Log.d("PROFILE", s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject user = jsonObject.getJSONObject("user");
                        // optLong and optString give 0 or an empty string for missing keys, but
                        // getBoolean throws for a missing waiver flag, which jumps to the catch
                        // before anything is saved.
                        UserDetails profile = new UserDetails(Profile.this.profile.getToken(), user.optLong("id"), user.optLong("gym_id"),
                                user.optLong("gym_member_no"), user.optString("full_name"), user.optString("email"), user.optString("activate_membership"),
                                user.optString("phone"), user.optString("gender"), user.optString("dob"), user.optString("address"), user.optString("picture_url"),
                                user.optString("referral_code"), user.optString("first_name"), user.optString("last_name"), user.getBoolean("waiver_has_been_signed"));

                        Utilities.saveUser(context, profile);

                        // Reading back from storage keeps profile equal to what getCurrentUser
                        // returns everywhere else.
                        Profile.this.profile = getCurrentUser(Profile.this);

                        binding.setProfile(Profile.this.profile);

                        // The same response text is both saved as login data and parsed into
                        // AuthModel, so model matches what later reads of the saved data give.
                        Utilities.saveLoginData(context, s);

                        Profile.this.model = new Gson().fromJson(s, AuthModel.class);

                        setViews();

                        if (model != null) {
                            mainLocation.setText(model.getMemberDefaultGymLocation().getName());
                        }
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit opens EditProfile; logout asks first; home closes this screen.
        switch (item.getItemId()) {
            case R.id.action_edit:
                startActivity(new Intent(context, EditProfile.class));
                break;

            case R.id.action_logout:
                // Logout is offered only while online; YES dismisses the dialog and then calls
                // clearData, NO just dismisses.
                if (isOnline(context))
                    new AlertDialog.Builder(context)
                            .setTitle("Log out?")
                            .setMessage("Are you sure you want to log out?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    clearData(context);
                                }
                            })
                            .setNegativeButton("NO", (dialog, which) -> dialog.dismiss())
                            .create().show();
                else Toast.makeText(context, "Please connect to the internet", Toast.LENGTH_LONG).show();
                break;

            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null for null contents or when the writer rejects the format (after a toast);
     * otherwise it turns the BitMatrix into a bitmap with set modules black and unset white.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {


        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character-set hint is added only when guessAppropriateEncoding finds a character above
        // Latin-1; otherwise hints stay null and the writer uses its defaults.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {

            Toast.makeText(context, "The format is not supported", Toast.LENGTH_SHORT).show();
            // Unsupported format
            return null;
        }
        // The size is read back from the matrix instead of reusing img_width and img_height.
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are packed row by row: the pixel at (x, y) sits at y * width + x, so with width
        // 600 the point (5, 2) is index 1205.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character code exceeds 0xFF, else null; a digit string such
     * as "12345" gives null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Characters beyond Latin-1 need UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
