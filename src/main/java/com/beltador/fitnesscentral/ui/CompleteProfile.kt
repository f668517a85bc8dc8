/*
 * Collects the rest of a member's profile (phone, date of birth, address, gender and a picture),
 * fills the name fields from intent extras or stored user data, and posts everything to an
 * update-profile endpoint. The picture path runs from the upload button through the camera
 * permission checks to a camera capture. onActivityResult then writes the returned bitmap to the
 * media store, uploads it with MediaManager, keeps the returned url in imageUrl and shows it with
 * Glide. The save button checks the fields first, and that check needs a non-empty imageUrl, so an
 * upload must succeed before a save can go out. A successful response is saved through Utilities
 * as user details, profile and login data before the Dashboard opens. The request path and both
 * upload paths share loadingDialogFragment, and each path that ends dismisses it only if it is
 * added.
 */
package com.beltador.fitnesscentral.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cloudinary.android.MediaManager
import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.models.ProfileModel
import com.beltador.fitnesscentral.models.UserDetails
import com.beltador.fitnesscentral.reusables.LoadingDialogFragment
import com.beltador.fitnesscentral.reusables.Utilities

import kotlinx.android.synthetic.main.activity_complete_profile.*

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * State lives in fields: imageUrl is written only by an upload's success callback and locationId
 * only by getUserInfo, and updateProfile reads both when it builds the request.
 */
class CompleteProfile : AppCompatActivity() {
    private var bitmap: Bitmap? = null
    /**
     * Set from the location_id extra or from the saved login's default gym location, and sent as
     * location_id; it stays empty when neither source supplies it.
     */
    private var locationId = ""

    private val baseApi = "http://legacy-api.example/api/"

    /**
     * Empty until an upload succeeds; while it is empty validateFields refuses the save and shows
     * a toast asking for a picture.
     */
    var imageUrl = ""
    private var realPath = ""
    private val refList = ArrayList<String>()
    private val hashMap = HashMap<String, String>()
    private val referralList: List<String> = ArrayList<String>()
    private val locationList: Map<String, String> = HashMap<String, String>()

    /// Request code for camera
    internal val CAMERA_REQUEST_CODE = 0

    /// Request Code for gallery
    internal val GALLERY_REQUEST_CODE = 1

    /**
     * Loading dialog shown while requests and uploads run.
     */
    val loadingDialogFragment: LoadingDialogFragment by lazy {
        // The lazy delegate creates the fragment once on first access, so every show and dismiss
        // acts on the same instance and the isAdded checks across the file refer to one dialog.
        LoadingDialogFragment.newInstance()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_profile)
        // Names and locationId are filled here, before the listeners are attached, so any later
        // save reads the values set here.
        getUserInfo(intent)
        this.setActionBar()
        this.clickListeners()
    }

    @SuppressLint("SetTextI18n")
    private fun getUserInfo(intent: Intent) {
        // The fName extra picks the source: when present, names and location come from the intent;
        // otherwise they come from the stored user and login data.
        if (intent.getStringExtra("fName") != null) {
            val fName = intent.getStringExtra("fName")
            val lName = intent.getStringExtra("lName")
            val locId = intent.getStringExtra("location_id")
            // A missing location_id extra becomes the empty string rather than null, and that
            // empty string is what updateProfile posts.
            locationId = locId ?: ""
            first_name.setText(fName)
            last_name.setText(lName)
        } else {

            // The name fields are set only after the location lookup has returned, so an exception
            // from any of these lookups leaves both the names and locationId unset.
            try {
                // The current user is read twice, once for each name.
                val user = Utilities.getCurrentUser(this)
                val fName = user.firstName
                val lName = Utilities.getCurrentUser(this).lastName
                val loginResp = Utilities.getSavedLoginData(this)
                val location = loginResp.memberDefaultGymLocation
                val defLocId = location.id
                locationId = defLocId.toString()

                first_name.setText(fName)
                last_name.setText(lName)

            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
                // An IllegalStateException from the lookups above is shown to the user as a
                // missing location; the catch below only prints any other exception.
                Toast.makeText(this, "Location not set", Toast.LENGTH_SHORT).show()

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun setActionBar() {
        /**
         * support action bar
         */
        setSupportActionBar(findViewById(R.id.profile_toolbar))
        // The view is inflated with no parent, so the layout's own root params are not applied;
        // the explicit ActionBar.LayoutParams below centre it and make it fill the bar's height.
        val view = layoutInflater.inflate(R.layout.actionbar_background, null)
        val layoutParams = ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER)

        val actionBarText = view.findViewById<TextView>(R.id.actionbar_tv)
        actionBarText.text = resources.getString(R.string.complete_profile)

        this.supportActionBar?.setCustomView(view, layoutParams)
        // Custom display is enabled and the default title hidden, so only the inflated text view
        // shows the screen title.
        this.supportActionBar?.setDisplayShowCustomEnabled(true)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Click Listeners
     */
    private fun clickListeners() {
        /**
         * Date of Birth Click to Pick Date
         */
        tv_dob.setOnClickListener { showDatePickerDialog() }

        /**
         * Upload Picture button Click
         */
        upload_image_btn.setOnClickListener { setPicture(it) }

        /**
         * Save/Complete Profile Button click listener
         */
        btn_save.setOnClickListener {
            // The field values and imageUrl are read when the button is clicked, so a picture
            // uploaded after onCreate counts toward validation.
            if (validateFields(phone, tv_dob, first_name, last_name, tv_address, imageUrl)) {
                updateProfile()
            }
        }

        btn_logout.setOnClickListener {
            // Logout calls Utilities.clearData only when Utilities.isOnline reports a connection;
            // otherwise it shows a toast and does nothing else.
            if (Utilities.isOnline(this)) {
                Utilities.clearData(this)
            } else {
                Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_LONG).show()
            }

        }
    }

    private fun saveDummyProfile() {
        startActivity(Intent(this, Dashboard::class.java))
    }

    /**
     * Field validation
     */
    private fun validateFields(phone: EditText,
                               dob: TextView,
                               fName: EditText,
                               lName: EditText,
                               address: EditText,
                               imageUrl: String?
    ): Boolean {
        // Checks run in a fixed order and stop at the first failure, so only one field is flagged
        // per click: phone, date of birth, then last name, first name, address and picture.
        if (TextUtils.isEmpty(phone.text.toString())) {
            phone.error = "Please enter a valid phone number"
            return false
        } else if (dob.text == null || TextUtils.isEmpty(dob.text.toString())) {
            dob.error = "Please enter Date of Birth"
            return false
        } else if (Utilities.isOnline(this)) {
            if (TextUtils.isEmpty(lName.text.toString())) {
                lName.error = "Please enter Last Name"
                return false
            } else if (TextUtils.isEmpty(fName.text.toString())) {
                fName.error = "Please enter First Name"
                return false
            } else if (TextUtils.isEmpty(address.text.toString())) {
                address.error = "Please enter address"
                return false
            } else if (imageUrl!!.isEmpty() or (imageUrl == "")) {
                Toast.makeText(this, "Please upload a picture", Toast.LENGTH_SHORT).show()
                return false
            }
        } else {
            return false
        }
        return true
    }

    /**
     * Date Picker Dialog
     */
    private fun showDatePickerDialog() {
        // The picker opens on today's date, taken from the device calendar.
        val cal = Calendar.getInstance()
        val years = cal.get(Calendar.YEAR)
        val months = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val dob = "$year-${monthOfYear + 1}-$dayOfMonth"
            val dobToConvert = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

            try {
                // Parsing and reformatting with yyyy-MM-dd pads the parts, so 2001-3-7 becomes
                // 2001-03-07, which is the form shown and later posted as dob.
                val dateOfBirth = dobToConvert.parse(dob)
                val date = dobToConvert.format(dateOfBirth)
                tv_dob.text = date
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }, years, months, day)

        dpd.show()
    }

    /**
     * Update member profile
     */
    private fun updateProfile() {
        // Returns before the dialog is shown when offline, so this early exit needs no dismiss.
        if (!Utilities.isOnline(this)) return

        // Showing an already added fragment a second time throws, so the show is guarded.
        if (!loadingDialogFragment.isAdded) {
            loadingDialogFragment.show(supportFragmentManager, "loading")
        }
        // Gender is sent as "1" only when the spinner text is exactly "Male"; any other selection
        // sends "0".
        var gend = "0"
        val spinnerGend = gender.selectedItem.toString()

        if (spinnerGend == "Male"){
            gend = "1"
        }

        // Values are typed Any? so the nullable token from Utilities.getToken can go in unchanged.
        val params: MutableList<Pair<String, Any?>> = mutableListOf()

        val token = Utilities.getToken(this)

        params.add(Pair("token", token))
        params.add(Pair("dob", tv_dob.text.toString()))
        params.add(Pair("address", tv_address.text.toString()))
        params.add(Pair("phone", phone.text.toString()))
        params.add(Pair("gender", gend))
        params.add(Pair("location_id", locationId))
        params.add(Pair("image_url", imageUrl))


        // The token is left out of the log
        Log.d("response", params.filter { it.first != "token" }.toString())

        // The request runs asynchronously; the handler's methods run after updateProfile has
        // returned, and each of their ending paths dismisses the loading dialog.
        Fuel.post("https://api.example/api/update-profile", params)
                .responseString(object : Handler<String> {
                    // Any failed request lands here and only shows a toast and dismisses the
                    // dialog, so the form keeps its input for a retry.
                    override fun failure(request: Request, response: Response, error: FuelError) {
                        Toast.makeText(this@CompleteProfile, "Unable to Update Profile. Please try again.", Toast.LENGTH_SHORT).show()
                        if (loadingDialogFragment.isAdded) {
                            loadingDialogFragment.dismissAllowingStateLoss()
                        }
                    }

                    override fun success(request: Request, response: Response, data: String) {
                        try {
                            val jsonResponse = JSONObject(data)
                            // A success flag of true takes the save path; false shows the server's
                            // message and the logout row instead.
                            if (jsonResponse.getBoolean("success")) {
                                try {
                                    // getJSONObject throws if user is missing; the inner catch
                                    // then skips every save below, but the Dashboard still opens
                                    // because that code sits after the inner try.
                                    val user_data_object = jsonResponse.getJSONObject("user")
                                    // The token stored on the device is reused; the response is
                                    // not read for a new one.
                                    val token = Utilities.getToken(this@CompleteProfile)
                                    // The opt getters return 0 or an empty string for missing
                                    // keys, while waiver_has_been_signed uses getBoolean and
                                    // throws when missing, which skips all the saves that follow.
                                    val id = user_data_object.optLong("id")
                                    val gym_id = user_data_object.optLong("gym_id")
                                    val gym_member_no = user_data_object.optLong("gym_member_no")
                                    val full_name = user_data_object.optString("full_name")
                                    val email = user_data_object.optString("email")
                                    val activate_membership = user_data_object.optString("activate_membership")
                                    val phone = user_data_object.optString("phone")
                                    val gender = user_data_object.optString("gender")
                                    val dob = user_data_object.optString("dob")
                                    val address = user_data_object.optString("address")
                                    val picture_url = user_data_object.optString("picture_url")
                                    val referral_code = user_data_object.optString("referral_code")
                                    val first_name = user_data_object.optString("first_name")
                                    val last_name = user_data_object.optString("last_name")
                                    val waiver_has_been_signed = user_data_object.getBoolean("waiver_has_been_signed")

                                    // The arguments are positional, so their order has to match
                                    // the UserDetails constructor.
                                    val userDetails = UserDetails(
                                            token,
                                            id,
                                            gym_id,
                                            gym_member_no,
                                            full_name,
                                            email,
                                            activate_membership,
                                            phone,
                                            gender,
                                            dob,
                                            address,
                                            picture_url,
                                            referral_code,
                                            first_name,
                                            last_name,
                                            waiver_has_been_signed
                                    )
                                    Utilities.saveUser(this@CompleteProfile, userDetails)


                                    // save profile after completion
                                    val profileModel = ProfileModel(
                                            user_data_object.optString("phone"),
                                            user_data_object.optString("gender"),
                                            user_data_object.optString("dob"),
                                            user_data_object.optString("address"),
                                            user_data_object.optString("picture_url")
                                    )
                                    Utilities.saveProfile(this@CompleteProfile, profileModel)

                                    // The whole response body, not just the user object, is passed
                                    // to saveLoginData.
                                    Utilities.saveLoginData(this@CompleteProfile, data)

                                    val phoneNumber = this@CompleteProfile.phone.text.toString()
                                    val genderSelected = this@CompleteProfile.gender.selectedItem.toString()
                                    val dobSelected = user_data_object.optString("dob")
                                    val addressEntered = tv_address.getText().toString()
                                    val imageSelected = imageUrl

                                    val profileStart = ProfileModel(
                                            phoneNumber,
                                            genderSelected,
                                            dobSelected,
                                            addressEntered,
                                            imageSelected
                                    )

                                    // The profile counts as complete only when the response's
                                    // picture_url is non-empty and not JSON null. getString throws
                                    // when the key is absent, and the catch below absorbs it.
                                    val pic = user_data_object.getString("picture_url")
                                    // isNull is true for a JSON null; getString turns such a value
                                    // into the text "null", which the isNotEmpty check alone would
                                    // accept.
                                    if (pic != null && !user_data_object.isNull("picture_url")) {
                                        if (pic.isNotEmpty()) {
                                            // Save User profile status
                                            Utilities.saveProfileStatus(this@CompleteProfile, true)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                                // Load Dashboard
                                val dashboardIntent = Intent(this@CompleteProfile, Dashboard::class.java).putExtra("sign_up", "sign_up")
                                // Only this success path starts the Dashboard with the sign_up
                                // extra.
                                startActivity(dashboardIntent)
                                // The dialog is dismissed after the Dashboard is started;
                                // dismissAllowingStateLoss does not throw even if this activity's
                                // state has already been saved.
                                if (loadingDialogFragment.isAdded) {
                                    loadingDialogFragment.dismissAllowingStateLoss()
                                }
                            } else {
                                // The server reported failure, so nothing is saved and the
                                // response is only logged.
                                Log.d("Response", data)

                                if (loadingDialogFragment.isAdded) {
                                    loadingDialogFragment.dismissAllowingStateLoss()
                                }

                                val logout_button = findViewById<LinearLayout>(R.id.logout)
                                // The logout row is made visible only here and in the JSON error
                                // path below, so a user whose save keeps failing can still sign
                                // out.
                                logout_button.visibility = View.VISIBLE
                                // getString throws if message is absent; the outer catch then
                                // shows the generic dialog, with the logout row already visible.
                                Toast.makeText(this@CompleteProfile, jsonResponse.getString("message"), Toast.LENGTH_LONG).show()

                            }
                        } catch (e: JSONException) {
                            // Reached when the body is not a JSON object, lacks success, or lacks
                            // message on the failure path.
                            e.printStackTrace()
                            if (loadingDialogFragment.isAdded) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                            }

                            val logout_button = findViewById<LinearLayout>(R.id.logout)
                            logout_button.visibility = View.VISIBLE

                            Utilities.showDialog(this@CompleteProfile, "Unable to update profile. Please try again")
                        }

                    }
                })
    }

    /**
     * Upload profile picture
     */
    private fun setPicture(view: View) {
        // Offline, the button does nothing and gives no feedback; online, it goes straight to the
        // camera flow.
        if (!Utilities.isOnline(this)) return
        /// Show Camera Option to the user
        onCameraOptionSelected()
    }

    private fun selectImage() {
        // Options are matched by their text in the listener below, so renaming an entry means
        // changing the comparison too.
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose your profile picture")
        builder.setItems(options) { dialog, item ->
            if (options[item] == "Take Photo") {
                onCameraOptionSelected()
                dialog.dismiss()
            } else if (options[item] == "Choose from Gallery") {
                dialog.dismiss()
                val pickPhoto = Intent(Intent.ACTION_PICK)
                pickPhoto.type = "image/*"
                // The picked image comes back to onActivityResult under GALLERY_REQUEST_CODE, with
                // its uri in the result intent's data.
                startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), GALLERY_REQUEST_CODE)
            }
        }
        builder.show()
    }

    /**
     * Camera permission request
     */
    private fun onCameraOptionSelected() {
        // Runtime permission checks apply only from API 23; below that, permissions are granted at
        // install, so the photo is taken directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each missing combination is requested under CAMERA_REQUEST_CODE, and
            // onRequestPermissionsResult takes the photo once every requested entry is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permit", "Request storage and camera permission")
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
                } else {
                    Log.d("Permit", "Request Camera permission")
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
                }
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), CAMERA_REQUEST_CODE)
            } else {
                try {
                    // Both permissions are already granted on this branch, so the camera is
                    // launched at once.
                    takePhoto()
                } catch (exc: java.lang.SecurityException) {
                    // On a SecurityException the whole check runs again, so a permission revoked
                    // in the meantime is requested anew.
                    Toast.makeText(this, "Please grant Premission to use Camera", Toast.LENGTH_SHORT).show()
                    onCameraOptionSelected()
                }

            }
        } else {
            /**
             * Allows user to pass through, if device has build version less than
             * M, i.e "Marshmallow"
             */
            try {
                // Pre-Marshmallow devices also rerun the check on a SecurityException, which leads
                // straight back here because that branch has no runtime request.
                takePhoto()
            } catch (exc: java.lang.SecurityException) {
                Toast.makeText(this, "Please grant Premission to use Camera", Toast.LENGTH_SHORT).show()
                onCameraOptionSelected()
            }

        }

    }

    private fun takePhoto() {
        // No output uri is supplied, so the camera app returns only a small thumbnail bitmap in
        // the data extra, which onActivityResult reads.
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // When no app can handle the capture intent, the method returns without feedback and no
        // result ever arrives.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, CAMERA_REQUEST_CODE)
        }
    }

    fun getImageUri(inContext: Context, inImage: Bitmap?): Uri {
        val bytes = ByteArrayOutputStream()
        inImage?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage adds the bitmap to the shared image store under the title Title and returns
        // its content uri string, or null when the insert fails; each capture therefore adds a new
        // image to the device gallery.
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Uploads the photo taken or the picture picked and shows it as the profile image
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var uri: Uri? = null
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and no dialog has been shown for them.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CAMERA_REQUEST_CODE) {
                // The dialog covers the whole upload and is dismissed in the Glide listener, in
                // onError or in the catch below.
                if (!loadingDialogFragment.isAdded) {
                    loadingDialogFragment.show(supportFragmentManager, "loading")
                }

                // The thumbnail comes from the data extra and is null when the result carries no
                // such extra.
                val bitmap = data?.extras?.get("data") as Bitmap?

                try {
                    uri = getImageUri(this, bitmap)
                    // The unsigned upload uses the named preset; dispatch only queues it, and the
                    // callbacks run later, unless onPause cancels the request first.
                    MediaManager.get().upload(uri).unsigned("UPLOAD_PRESET_PLACEHOLDER").callback(object : UploadCallback {
                        override fun onStart(requestId: String?) {
                        }

                        override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {

                        }

                        override fun onSuccess(requestId: String?, resultData: Map<*, *>?) {
                            // The upload result's url entry becomes the picture url that
                            // validateFields checks and updateProfile posts.
                            imageUrl = resultData?.get("url").toString()

                            Log.d("imageurl", imageUrl)

                            // Glide is given the application context, so this load is not tied to
                            // the activity's lifecycle; the profile_pics drawable is shown if
                            // loading fails.
                            Glide.with(applicationContext).load(imageUrl).error(R.drawable.profile_pics).listener( object : RequestListener<String, GlideDrawable> {
                                override fun onResourceReady(resource: GlideDrawable?,
                                                             model: String?,
                                                             target: Target<GlideDrawable>?,
                                                             isFromMemoryCache: Boolean,
                                                             isFirstResource: Boolean): Boolean {
                                    // Returning false lets Glide still put the loaded image or the
                                    // error drawable into profile_image.
                                    if (loadingDialogFragment.isAdded) {
                                        loadingDialogFragment.dismissAllowingStateLoss()
                                    }
                                    // The upload button is made clickable again on both outcomes
                                    // of the load.
                                    upload_image_btn.isClickable = true
                                    return false
                                }

                                override fun onException(e: java.lang.Exception?,
                                                         model: String?,
                                                         target: Target<GlideDrawable>?,
                                                         isFirstResource: Boolean): Boolean {
                                    if (loadingDialogFragment.isAdded) {
                                        loadingDialogFragment.dismissAllowingStateLoss()
                                    }
                                    upload_image_btn.isClickable = true
                                    // imageUrl was already set before this load failed, so
                                    // validation still passes even though the picture could not be
                                    // shown.
                                    Toast.makeText(this@CompleteProfile, "Unable to set picture. Please try again", Toast.LENGTH_SHORT).show()
                                    return false
                                }

                            }).into(profile_image)
                        }

                        override fun onError(requestId: String?, error: ErrorInfo?) {
                            // imageUrl keeps its previous value, so an earlier successful upload
                            // still satisfies validation.
                            if (loadingDialogFragment.isAdded) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                            }
                            Toast.makeText(this@CompleteProfile, "Unable to upload picture. Please try again.", Toast.LENGTH_SHORT).show()
                        }

                        override fun onReschedule(requestId: String?, error: ErrorInfo?) {}
                    }).dispatch()
                } catch (e: Exception) {
                    // Any exception while writing the image or queueing the upload lands here; the
                    // progress view is hidden as well as the dialog.
                    val progressBar = findViewById<RelativeLayout>(R.id.progress)
                    progressBar.visibility = View.GONE
                    // Not isAdded: the show() above is still a pending transaction here.
                    loadingDialogFragment.dismissAllowingStateLoss()
                    e.printStackTrace()
                }

            } else if (requestCode == GALLERY_REQUEST_CODE) {

                // The gallery path shows the dialog the same way as the camera path and shares its
                // dismiss rules.
                if (!loadingDialogFragment.isAdded) {
                    loadingDialogFragment.show(supportFragmentManager, "loading")
                }

                // With no result intent, uri stays null and the upload is still attempted with it.
                if (data != null) {
                    uri = data.data
                }

                try {
                    // The picked uri is uploaded directly, without the media store step the camera
                    // path needs for its bitmap.
                    MediaManager.get().upload(uri).unsigned("UPLOAD_PRESET_PLACEHOLDER").callback(object : UploadCallback {
                        override fun onStart(requestId: String?) {
                        }

                        override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {

                        }

                        override fun onSuccess(requestId: String?, resultData: Map<*, *>?) {
                            imageUrl = resultData?.get("url").toString()

                            Log.d("imageurl", imageUrl)

                            Glide.with(applicationContext).load(imageUrl).error(R.drawable.profile_pics).listener( object : RequestListener<String, GlideDrawable> {
                                override fun onResourceReady(resource: GlideDrawable?,
                                                             model: String?,
                                                             target: Target<GlideDrawable>?,
                                                             isFromMemoryCache: Boolean,
                                                             isFirstResource: Boolean): Boolean {
                                    if (loadingDialogFragment.isAdded) {
                                        loadingDialogFragment.dismissAllowingStateLoss()
                                    }
                                    upload_image_btn.isClickable = true
                                    return false
                                }

                                override fun onException(e: java.lang.Exception?,
                                                         model: String?,
                                                         target: Target<GlideDrawable>?,
                                                         isFirstResource: Boolean): Boolean {
                                    if (loadingDialogFragment.isAdded) {
                                        loadingDialogFragment.dismissAllowingStateLoss()
                                    }
                                    upload_image_btn.isClickable = true
                                    Toast.makeText(this@CompleteProfile, "Unable to set picture. Please try again", Toast.LENGTH_SHORT).show()
                                    return false
                                }

                            }).into(profile_image)
                        }

                        override fun onError(requestId: String?, error: ErrorInfo?) {
                            if (loadingDialogFragment.isAdded) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                            }
                            Toast.makeText(this@CompleteProfile, "Unable to upload picture. Please try again.", Toast.LENGTH_SHORT).show()
                        }

                        override fun onReschedule(requestId: String?, error: ErrorInfo?) {}
                    }).dispatch()
                } catch (e: IOException) {
                    // Only IOException is caught here, whereas the camera branch catches every
                    // Exception.
                    if (loadingDialogFragment.isAdded) {
                        loadingDialogFragment.dismissAllowingStateLoss()
                    }
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only CAMERA_REQUEST_CODE is handled, and it is the code every request in
        // onCameraOptionSelected uses.
        if (requestCode == CAMERA_REQUEST_CODE) {
            var permissionNotGranted = false
            // Any single denied entry blocks the photo; an empty grantResults leaves the flag
            // false, so takePhoto runs.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionNotGranted = true
                }
            }
            if (permissionNotGranted) {
                Toast.makeText(this, "App needs camera permission", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    takePhoto()
                } catch (exc: SecurityException) {
                    Toast.makeText(this, "Please grant Premission to use Camera", Toast.LENGTH_SHORT).show()
                    // A SecurityException after a grant sends the flow back through the permission
                    // checks.
                    onCameraOptionSelected()
                }

            }
        }
    }


    /**
     * Base64.decode throws IllegalArgumentException for malformed input.
     */
    fun decodeBase64(input: String): Bitmap {
        val decodedBytes = Base64.decode(input, Base64.DEFAULT)
        // Decodes the full byte array from offset 0 as an image.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    private fun getStringImage(bmp: Bitmap) {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val imageBytes = baos.toByteArray()
    }

    private fun isConnected(): Boolean {
        // activeNetworkInfo is null when there is no default network, which this method treats as
        // not connected.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onPause() {
        super.onPause()
        // Every MediaManager request still running, including an upload queued from
        // onActivityResult, is cancelled whenever the activity pauses.
        if (MediaManager.get() != null) MediaManager.get().cancelAllRequests()
        val progressBar = findViewById<RelativeLayout>(R.id.progress)
        // Only the progress view is hidden here; the loading dialog is left as it is.
        progressBar.visibility = View.GONE
    }
}
