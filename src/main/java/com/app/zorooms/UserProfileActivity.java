/*
 * Shows the logged-in user's name, email, mobile number, calling code and picture, lets the user
 * edit them, and sends the changes to the server. If the stored mobile is unverified, it then
 * starts phone verification. onCreate binds the views and calls setUserData, which fills the
 * fields from UserManager, prepares the two image files and installs the listeners; on API 23 and
 * up it first asks for storage permission before preparing the files. Every text edit and every
 * newly cropped picture reruns checkAndSetButtonStatus, which sets the update button's label and
 * enabled state. Tapping the picture runs a pick-or-capture chooser and then a crop, and the
 * cropped file is what updateUserProfile uploads. The request callbacks share one progress dialog,
 * and a successful profile update may chain into an OTP request and then PhoneVerificationActivity
 * under request code 32.
 */
package com.app.zorooms;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.zorooms.data.UserManager;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.UserRequest;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.ImageUtils;
import com.app.zorooms.utils.DraraNixTracker;
import com.app.zorooms.utils.RemoveErrorTextWatcher;
import com.app.zorooms.utils.countrycallingcode.CountryCallingCodeDataSource;
import com.app.zorooms.utils.countrycallingcode.CountryCodeUtils;
import com.app.zorooms.utils.countrycallingcode.SelectCountryCodeDialog;
import com.app.zorooms.widgets.CircleImageView;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draranix.resource.DraranixActivity;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity implements
        AppRequestListener, View.OnClickListener {

    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult: 17 is the
     * pick-or-capture chooser and 18 is the crop step. Phone verification uses the literal 32
     * instead of a constant.
     */
    private static final int REQUEST_CODE_CROP = 18;
    private static final int REQUEST_CODE_IMAGE = 17;
    /**
     * validateForm returns one of these negative codes or ALL_GOOD (0). MOBILE_NOT_TEN is
     * AppUtils.validateMobileNumber's wrong length; it may also return -7, which has no named
     * constant here and is shown as the empty-mobile error.
     */
    private static final int MOBILE_NOT_TEN = -5;
    private static final int EMAIL_NOT_GOOD = -2;
    private static final int EMAIL_EMPTY = -1;
    private static final int NAME_EMPTY = -4;
    /**
     * validateForm returns this code itself when the trimmed mobile starts with '0', before
     * AppUtils' length check ever runs.
     */
    public static final int MOBILE_WITH_ZERO = -6;
    private static final int ALL_GOOD = 0;

    /**
     * Request code for the runtime storage permission, asked for in setUserData and answered in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 103;

    private ZoProgressDialog dialog;

    private EditText userNameView;

    private EditText userEmailView;

    private Button updateButton;

    private EditText userPhoneNoView;

    private CircleImageView userProfilePicture;

    /**
     * Camera output target passed as EXTRA_OUTPUT. It stays null until storage permission is
     * granted (or always set below API 23), and while it is null a tap on the picture shows an
     * error dialog instead of the chooser. It is deleted after a successful crop.
     */
    private File imageFile;

    private SelectCountryCodeDialog selectCountryCodeDialog;
    private EditText phoneCodeView;
    /**
     * Crop output file named after the user id. It is both the crop step's EXTRA_OUTPUT and the
     * file passed to updateUserProfile.
     */
    private File croppedImageFile;
    /**
     * Country code used to look up the calling code shown in phoneCodeView. It starts as "IN";
     * setUserData replaces it from the stored calling code, and the country picker replaces it on
     * each selection.
     */
    private String selectedCountryCode = "IN";
    /**
     * Set after a successful crop so checkAndSetButtonStatus counts a new picture as a change.
     * setUserData resets it, so reloading after a server update clears it.
     */
    private boolean isProfilePictureUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        sendActivityToGA("Profile");
        setTitle(getString(R.string.title_activity_user_profile));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userProfilePicture = (CircleImageView) findViewById(R.id.user_profile_pic);
        userNameView = (EditText) findViewById(R.id.name);
        userEmailView = (EditText) findViewById(R.id.email);
        userPhoneNoView = (EditText) findViewById(R.id.phone_no);
        userNameView.addTextChangedListener(new RemoveErrorTextWatcher(userNameView));
        userEmailView.addTextChangedListener(new RemoveErrorTextWatcher(userEmailView));
        userPhoneNoView.addTextChangedListener(new RemoveErrorTextWatcher(userPhoneNoView));
        userProfilePicture.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.black_transparent));
        userProfilePicture.setBorderWidth(1);
        userProfilePicture.setImageResource(R.drawable.img_default_user_pic);
        updateButton = (Button) findViewById(R.id.update_button);
        phoneCodeView = (EditText) findViewById(R.id.phone_code);

        // Non-cancelable progress dialog. onRequestStarted shows it, and both onRequestCompleted
        // and onRequestFailed dismiss it.
        dialog = new ZoProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.updating_profile));
        // Runs last because it reads and wires every view bound above.
        setUserData();

    }

    /**
     * Gets the picker from CountryCodeUtils, passing the current dialog, the selected country and
     * both phone fields. When a dialog comes back, it attaches a listener that writes the chosen
     * calling code into phoneCodeView, remembers the country, and applies that country's
     * mobile-length limit to userPhoneNoView.
     */
    private void initSelectCountryCodeDailog() {
        selectCountryCodeDialog = CountryCodeUtils.inializeSelectCountryCodeDailog(selectCountryCodeDialog,
                selectedCountryCode, phoneCodeView, userPhoneNoView);
        if (selectCountryCodeDialog != null) {
            selectCountryCodeDialog.setOnCountryCodeSelectListener(new SelectCountryCodeDialog.OnCountryCodeSelectListener() {
                @Override
                public void onCountryCodeSelect(String countryCode) {
                    phoneCodeView.setText(CountryCallingCodeDataSource.getInstance().getCallingCode(countryCode));
                    selectedCountryCode = countryCode;
                    CountryCodeUtils.setDefaultCountryCodeMobileNumberLimit(selectedCountryCode, userPhoneNoView);
                }
            });
        }
    }

    /**
     * Checks the fields in a fixed order and returns the first failure, so only one error shows at
     * a time: empty name, empty email, email format, leading zero, then AppUtils' mobile check
     * against the calling code. Example: with a name and email that pass, a mobile of " 0987"
     * trims to "0987" and returns MOBILE_WITH_ZERO.
     */
    private int validateForm() {
        if (AppUtils.isEditFieldEmpty(userNameView)) {
            return NAME_EMPTY;
        } else if (AppUtils.isEditFieldEmpty(userEmailView)) {
            return EMAIL_EMPTY;
        } else if (!AppUtils.isEmailValid(userEmailView.getText().toString())) {
            return EMAIL_NOT_GOOD;
        } else if (userPhoneNoView.getText().toString().trim().length() > 0
                && userPhoneNoView.getText().toString().trim().charAt(0) == '0') {
            return MOBILE_WITH_ZERO;
        } else {
            // An empty mobile reaches this branch because the leading-zero test requires a
            // non-empty trimmed string before it calls charAt(0). AppUtils' result, 0 or a
            // negative code, is returned unchanged.
            return AppUtils.validateMobileNumber(userPhoneNoView, phoneCodeView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever the user is no longer logged in, including on return from
        // another screen, because setUserData and checkAndSetButtonStatus read the user object.
        if (!UserManager.getInstance(this).isLoggedIn()) {
            finish();
        }
    }

    /**
     * Wraps AppUtils.hasPermission for WRITE_EXTERNAL_STORAGE; setUserData uses it to decide
     * whether to ask at runtime.
     */
    public boolean canWriteExternalStorage(Activity context) {
        return (AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {

        // Only the storage request is handled here. setUserData does not wait for this answer: it
        // fills the form straight after asking. So a grant only creates the two image files the
        // same way setUserData does, and a denial leaves them null.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    UserManager userManager = UserManager.getInstance(this);
                    if (userManager.isLoggedIn()) {
                        imageFile = ImageUtils.getOutputMediaFile("image");
                        croppedImageFile = ImageUtils.getOutputMediaFile("profile_pic_" + userManager.getUser().userId);
                    }

                }
                return;
            }
        }
    }

    /**
     * Reloads the form from UserManager and wires the listeners. It runs from onCreate, after a
     * successful profile update, and after verification returns. Each call adds another
     * UpdateTextWatcher to each field, so checkAndSetButtonStatus can run several times per edit.
     * When logged out it only resets isProfilePictureUpdated.
     */
    private void setUserData() {
        UserManager userManager = UserManager.getInstance(this);
        isProfilePictureUpdated = false;
        if (userManager.isLoggedIn()) {

            // From API 23 the storage permission must be granted at runtime. If it is missing, the
            // request is sent and the files are created later in onRequestPermissionsResult. Below
            // API 23 the manifest grant is enough, so the files are created at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!canWriteExternalStorage(this)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                } else {
                    imageFile = ImageUtils.getOutputMediaFile("image");
                    croppedImageFile = ImageUtils.getOutputMediaFile("profile_pic_" + userManager.getUser().userId);
                }
            } else {
                imageFile = ImageUtils.getOutputMediaFile("image");
                croppedImageFile = ImageUtils.getOutputMediaFile("profile_pic_" + userManager.getUser().userId);
            }

            // On the first call the fields are filled before the UpdateTextWatchers below are
            // added, so these setText calls do not recompute the button; checkAndSetButtonStatus
            // is called explicitly at the end instead.
            userNameView.setText(userManager.getUser().name);
            userEmailView.setText(userManager.getUser().email);
            userPhoneNoView.setText(userManager.getUser().mobile);
            // Maps the stored calling code back to a country so the picker and the length limit
            // use that country; phoneCodeView then shows that country's calling code.
            selectedCountryCode = CountryCallingCodeDataSource.getInstance().
                    getCountryCodeByCallingCode(userManager.getUser().countryCodeMobile);
            phoneCodeView.setText(CountryCallingCodeDataSource.getInstance().getCallingCode(selectedCountryCode));
            initSelectCountryCodeDailog();
            // Shows the default user picture while loading, on failure and for an empty URI. The
            // image is cached in memory and on disk and decoded as RGB_565 with integer
            // subsampling.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(ContextCompat.getDrawable(getApplicationContext(), R.drawable.img_default_user_pic))
                    .showImageOnLoading(ContextCompat.getDrawable(getApplicationContext(), R.drawable.img_default_user_pic))
                    .showImageOnFail(ContextCompat.getDrawable(getApplicationContext(), R.drawable.img_default_user_pic))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(userManager.getUser().image, userProfilePicture, options);
            userNameView.addTextChangedListener(new UpdateTextWatcher());
            userEmailView.addTextChangedListener(new UpdateTextWatcher());
            userPhoneNoView.addTextChangedListener(new UpdateTextWatcher());
            updateButton.setOnClickListener(this);
            userProfilePicture.setOnClickListener(this);
            phoneCodeView.setOnClickListener(this);
            // Opening the picker on focus covers keyboard navigation into the field as well as the
            // tap handled in onClick. The keypad is hidden first because the picker, not typing,
            // sets this field.
            phoneCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AppUtils.hideKeyPad(phoneCodeView, UserProfileActivity.this);
                        selectCountryCodeDialog = CountryCodeUtils.showSelectCountryCodeDialog(getSupportFragmentManager(),
                                selectCountryCodeDialog, selectedCountryCode);
                    }
                }
            });
            checkAndSetButtonStatus();
        }
    }

    /**
     * Recomputes the button state on every edit of the name, email or phone field.
     */
    private class UpdateTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkAndSetButtonStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * States chosen by checkAndSetButtonStatus. DISABLED shows the same label as UPDATE but is the
     * only state that disables the button.
     */
    enum ButtonStatus {
        DISABLED, UPDATE, VERIFY, UPDATE_AND_VERIFY
    }

    /**
     * Starts from UPDATE, which is kept when isMobileVerified is null. Otherwise an unchanged form
     * gives DISABLED for a verified mobile and VERIFY for an unverified one. Example: a verified
     * user who edits only the name gets UPDATE, and the button is enabled.
     */
    private void checkAndSetButtonStatus() {
        ButtonStatus buttonStatus = ButtonStatus.UPDATE;
        UserManager userManager = UserManager.getInstance(this);
        if (userManager.getUser().isMobileVerified != null) {
            if (userManager.getUser().isMobileVerified) {
                buttonStatus = ButtonStatus.DISABLED;
            } else {
                buttonStatus = ButtonStatus.VERIFY;
            }

            // The mobile comparison is case-insensitive and is tested first, so a changed mobile
            // yields UPDATE_AND_VERIFY whatever else changed. A changed name or email, or a new
            // picture, gives UPDATE when verified and UPDATE_AND_VERIFY when not.
            if (!userManager.getUser().mobile.equalsIgnoreCase(userPhoneNoView.getText().toString())) {
                buttonStatus = ButtonStatus.UPDATE_AND_VERIFY;
            } else if (!userManager.getUser().name.equalsIgnoreCase(userNameView.getText().toString())
                    || !userManager.getUser().email.equalsIgnoreCase(userEmailView.getText().toString())
                    || isProfilePictureUpdated) {
                if (userManager.getUser().isMobileVerified) {
                    buttonStatus = ButtonStatus.UPDATE;
                } else {
                    buttonStatus = ButtonStatus.UPDATE_AND_VERIFY;
                }
            }
        }

        updateButton.setEnabled(buttonStatus != ButtonStatus.DISABLED);
        switch (buttonStatus) {
            case DISABLED:
                updateButton.setText(R.string.update);
                break;
            case UPDATE_AND_VERIFY:
                updateButton.setText(R.string.update_and_verify);
                break;
            case UPDATE:
                updateButton.setText(R.string.update);
                break;
            case VERIFY:
                updateButton.setText(R.string.verify);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the item is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        dialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        dialog.dismiss();
        // After a profile update succeeds, the form is reloaded from UserManager. If the stored
        // mobile is unverified and the phone field is not empty, an OTP is requested; otherwise
        // the update is just confirmed.
        if (request instanceof UserRequest && request.getTag().equals(RequestApi.USER_PROFILE)) {
            sendDraraNixProfileUpdateActivity();
            setUserData();
            Boolean isMobileVerified = UserManager.getInstance(this).getUser().isMobileVerified;
            if (isMobileVerified != null && !isMobileVerified && userPhoneNoView.getText().length() > 0) {
                Toast.makeText(this, getString(R.string.verify_phone_number), Toast.LENGTH_SHORT).show();
                RequestApi.getInstance().profileSendOTP(this, this);
            } else {
                Toast.makeText(this, getString(R.string.profile_updated_successfully), Toast.LENGTH_SHORT).show();
            }
        } else if (request.getTag().equals(RequestApi.SEND_VERIFICATION_OTP)) {
            Toast.makeText(this, R.string.successfully_sent_otp, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, PhoneVerificationActivity.class);
            intent.putExtra("phone.number", userPhoneNoView.getText().toString());
            startActivityForResult(intent, 32);
        }
    }

    /**
     * Builds an "Android Profile Update" event whose one property is the user's name, email and
     * mobile as a string, and tracks it only when mGcmClient is present. Any exception is printed
     * and swallowed, so the update flow carries on.
     */
    private void sendDraraNixProfileUpdateActivity() {
        UserManager userManager = UserManager.getInstance(this);
        if (userManager != null && userManager.isLoggedIn()) {
            DraranixActivity activity = new DraranixActivity("Android Profile Update");
            try {
                JSONObject properties = new JSONObject();
                DraraNixTracker.Guest userDetails = new DraraNixTracker.Guest();
                userDetails.name = userManager.getUser().name;
                userDetails.email = userManager.getUser().email;
                userDetails.mobile = userManager.getUser().mobile;
                properties.put("User Details", userDetails.toString());
                activity.setProperties(properties);
                if (mGcmClient != null) {
                    mGcmClient.track(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the "message" field of the JSON error body when one exists. If there is no body, or it
     * does not parse or lacks that key, the generic network message stays.
     */
    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        System.out.println("onRequestFailed =  UserProfile Activity");
        dialog.dismiss();

        int titleId = R.string.error;
        String message = getString(R.string.network_error_msg);
        if (request != null && request.getErrorResponse() != null) {
            try {
                JSONObject jsonObject = new JSONObject(request.getErrorResponse());
                message = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(titleId)
                .setMessage(message)
                .setNegativeButton(R.string.dismiss, null).show();
    }

    @Override
    public void onClick(View v) {
        // One click handler serves the picture, the update button and the calling-code field.
        switch (v.getId()) {
            case R.id.user_profile_pic:
                AnalyticsUtils.sendHit("Profile", "Click", "Pic Tried", "Profile");
                Intent pickIntent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                Intent takePhotoIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                // The chooser lists gallery apps and adds the camera capture as an extra option
                // that writes into imageFile. Without imageFile, because permission was denied or
                // is still pending, an error dialog shows instead.
                if (imageFile != null) {
                    Uri uri = Uri.fromFile(imageFile);
                    if (uri != null) {
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        String pickTitle = "Select or take a new Picture";
                        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                new Intent[]{takePhotoIntent});
                        startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE);
                    } else {
                        showProfileUpdateIssueDialog();
                    }
                } else {
                    showProfileUpdateIssueDialog();
                }

                break;
            case R.id.update_button:
                AnalyticsUtils.sendHit("Profile", "Click", "Update", "Profile");
                // Sends the request only for a fully valid form and only when connected.
                // croppedImageFile is passed whether or not a new picture was cropped on this
                // visit.
                int validationCode = validateForm();
                if (validationCode == ALL_GOOD) {
                    if (AppUtils.isConnected(this)) {
                        RequestApi.getInstance().updateUserProfile(userNameView.getText().toString(),
                                userEmailView.getText().toString(),
                                userPhoneNoView.getText().toString(),
                                phoneCodeView.getText().toString(),
                                croppedImageFile,
                                this, this);
                    } else {
                        Toast.makeText(this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only the failing field gets an error and focus; a code with no branch here
                    // shows nothing.
                    if (validationCode == NAME_EMPTY) {
                        userNameView.setError(getString(R.string.name_can_not_empty));
                        userNameView.requestFocus();
                    } else if (validationCode == MOBILE_NOT_TEN) {
                        userPhoneNoView.setError(getString(R.string.mobile_must_ten));
                        userPhoneNoView.requestFocus();
                    } else if (validationCode == AppUtils.MOBILE_EMPTY) {
                        userPhoneNoView.setError(getString(R.string.mobile_can_not_empty));
                        userPhoneNoView.requestFocus();
                    } else if (validationCode == EMAIL_EMPTY) {
                        userEmailView.setError(getString(R.string.email_id_can_not_empty));
                        userEmailView.requestFocus();
                    } else if (validationCode == EMAIL_NOT_GOOD) {
                        userEmailView.setError(getString(R.string.email_id_not_valid));
                        userEmailView.requestFocus();
                    } else if (validationCode == MOBILE_WITH_ZERO) {
                        userPhoneNoView.setError(getString(R.string.error_mobile_starts_with_zero));
                        userPhoneNoView.requestFocus();
                    }
                }
                break;
            case R.id.phone_code:

                AppUtils.hideKeyPad(phoneCodeView, this);
                selectCountryCodeDialog = CountryCodeUtils.showSelectCountryCodeDialog(getSupportFragmentManager(),
                        selectCountryCodeDialog, selectedCountryCode);
                break;

        }

    }

    private void showProfileUpdateIssueDialog() {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.profile_update_error))
                .setNegativeButton(R.string.dismiss, null).show();
    }

    /**
     * Asks for a square 1:1 JPEG crop written straight to croppedImageFile, with no bitmap
     * returned in the result. If no app handles the crop action, the exception is printed and no
     * result ever arrives.
     */
    private void goToCropFromURI(Uri data) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(croppedImageFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
                    .toString());
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage;
                    // A data URI means a gallery pick. No data means the camera capture was chosen
                    // and is expected to have written imageFile.
                    if (data != null && data.getData() != null) {
                        AnalyticsUtils.sendHit("Profile", "Click", "Photo Library", "Profile");
                        selectedImage = data.getData();
                    } else {
                        AnalyticsUtils.sendHit("Profile", "Click", "Camera", "Profile");
                        selectedImage = Uri.fromFile(imageFile);
                    }
                    goToCropFromURI(selectedImage);
                }
                break;
            // Verification finished: the cached user is marked verified locally and the form is
            // reloaded. With nothing else changed, the button then becomes DISABLED.
            case 32:
                if (resultCode == Activity.RESULT_OK) {
                    UserManager.getInstance(this).getUser().isMobileVerified = true;
                    setUserData();
                }
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The raw camera file is removed once cropping succeeds, since only the
                    // cropped copy is uploaded.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    // Decodes the cropped file with 640 by 640 as the requested size for the
                    // preview. If decoding returns null, the picture is not marked as updated and
                    // the button is left alone.
                    Bitmap bmp = ImageUtils
                            .decodeBitmapFromStream(this,
                                    Uri.fromFile(croppedImageFile), 640, 640);

                    if (bmp != null) {
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bas);
                        userProfilePicture.setImageBitmap(bmp);
                        isProfilePictureUpdated = true;
                        checkAndSetButtonStatus();
                        AnalyticsUtils.sendHit("Profile", "Click", "Pic Taken", "Profile");
                    }
                }
                break;
        }
        // Every result, handled or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
