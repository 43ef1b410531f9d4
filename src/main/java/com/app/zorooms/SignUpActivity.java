/*
 * Runs the sign-up screen, which registers a user either from the email form or through a Facebook
 * login, and then routes the user onward. Both paths send their request through RequestApi with
 * this activity as the listener, so every result comes back through onRequestStarted,
 * onRequestCompleted or onRequestFailed. The Facebook path works only because onActivityResult
 * forwards results to the callbackManager that onCreate registers. The completion handler also
 * handles a follow-up OTP request and picks phone verification, the profile screen or a plain
 * finish. Values for the "Sign Up" tracking event build up across the screen and are pushed when
 * the user leaves, succeeds or fails.
 */
package com.app.zorooms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.UserRequest;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.ApsalarTracker;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixTracker;
import com.app.zorooms.utils.RemoveErrorTextWatcher;
import com.app.zorooms.utils.countrycallingcode.CountryCallingCodeDataSource;
import com.app.zorooms.utils.countrycallingcode.CountryCodeUtils;
import com.app.zorooms.utils.countrycallingcode.SelectCountryCodeDialog;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.draranix.resource.DraranixActivity;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is passed as both listener arguments to every RequestApi call here, so the
 * sign-up, Facebook sign-in and OTP requests all report back to the three AppRequestListener
 * methods below.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, AppRequestListener {

    private EditText emailView;
    private EditText passwordView;
    private EditText nameView;
    private EditText phoneNoView;
    private EditText phoneCodeView;
    private CallbackManager callbackManager;
    /**
     * Progress dialog that cannot be cancelled. It is shown when any request starts and dismissed
     * on completion or failure.
     */
    private ZoProgressDialog dialog;

    private Button facebookButton;
    private Button signUpButton;
    private TextView haveAccountButton;

    /**
     * This one dialog instance is reused. Each helper call returns the instance to keep, and that
     * return value is stored back into this field.
     */
    private SelectCountryCodeDialog selectCountryCodeDialog;
    /**
     * Lookup key for CountryCallingCodeDataSource. onCreate uses its starting value to fill
     * phoneCodeView, and the selection listener replaces it when the user picks a country.
     */
    private String selectedCountryCode = "IN";
    /**
     * Reported to DraraNix after sign-up. It is overwritten with "Facebook" or "Nestly" just
     * before each sign-up request.
     */
    private String signUpType = "Nestly";

    /**
     * Result codes from validateForm. The mobile check can also return AppUtils codes, so these
     * values must stay distinct from those for the equality chain in onClick to work. The request
     * is sent only when the result equals 0.
     */
    private static final int ALL_GOOD = 0;
    private static final int EMAIL_EMPTY = -1;
    private static final int EMAIL_NOT_GOOD = -2;
    private static final int PASSWORD_EMPTY = -3;
    private static final int NAME_EMPTY = -4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before LoginManager is registered below and before onClick checks
        // FacebookSdk.isInitialized().
        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.activity_sign_up);
        sendActivityToGA("Signup");
        setTitle(getString(R.string.sign_up_title));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // The home arrow enabled here is handled in onOptionsItemSelected, which records the
        // sign-up as abandoned.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A user who is already logged in has no use for this screen, so it is closed.
        if (UserManager.getInstance(this).isLoggedIn()) {
            finish();
        }

        // Starts as false. It becomes true only through the have_account click.
        LocalyticsTracker.getInstance().addEventValue("Sign Up", "Tapped Existing Account", false);

        // Seeds all four "Entered" keys with "NA", so a pushed event carries them even if the form
        // is never submitted.
        setFormKeys("NA");

        emailView = (EditText) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);
        nameView = (EditText) findViewById(R.id.name);
        phoneNoView = (EditText) findViewById(R.id.phone_no);
        phoneCodeView = (EditText) findViewById(R.id.phone_code);
        phoneCodeView.setOnClickListener(this);
        // A first tap on an EditText that does not have focus gives it focus instead of firing a
        // click. Listening for focus as well as clicks means that first tap also opens the country
        // picker.
        phoneCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    AppUtils.hideKeyPad(phoneCodeView, SignUpActivity.this);
                    selectCountryCodeDialog = CountryCodeUtils.showSelectCountryCodeDialog(getSupportFragmentManager(), selectCountryCodeDialog, selectedCountryCode);
                }
            }
        });

        phoneCodeView.setText(CountryCallingCodeDataSource.getInstance().getCallingCode(selectedCountryCode));

        // Attached to each field that onClick can mark with setError.
        emailView.addTextChangedListener(new RemoveErrorTextWatcher(emailView));
        passwordView.addTextChangedListener(new RemoveErrorTextWatcher(passwordView));
        nameView.addTextChangedListener(new RemoveErrorTextWatcher(nameView));
        phoneNoView.addTextChangedListener(new RemoveErrorTextWatcher(phoneNoView));

        facebookButton = (Button)findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);

        signUpButton = (Button)findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(this);

        haveAccountButton = (TextView) findViewById(R.id.have_account);
        haveAccountButton.setOnClickListener(this);

        dialog = new ZoProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.signing_up));

        callbackManager = CallbackManager.Factory.create();
        // Registered once here. It is called only after onActivityResult hands the login result to
        // callbackManager. On success the access token goes to the backend as a Facebook sign-in.
        // signUpType and the "rt" registration value are set first, so the completion-time
        // tracking reports the Facebook type. When offline, only a toast is shown and no request
        // is sent.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AnalyticsUtils.sendHit("User Signup", "Success", "Facebook Success", "Signup");
                        if (AppUtils.isConnected(SignUpActivity.this)) {
                            signUpType = "Facebook";
                            ApsalarTracker.getInstance().addEventValue("Registration_complete", "rt", "Facebook");
                            RequestApi.getInstance().performFacebookSignIn(
                                    loginResult.getAccessToken().getToken(),
                                    SignUpActivity.this,
                                    SignUpActivity.this
                            );
                        } else {
                            Toast.makeText(SignUpActivity.this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsUtils.sendHit("User Signup", "Failed", "Facebook Cancel", "Signup");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        AnalyticsUtils.sendHit("User Signup", "Failed", "Facebook Failed", "Signup");
                    }
                }
        );

        // Must run after phoneCodeView and phoneNoView are found, because both are passed to the
        // helper.
        initSelectCountryCodeDailog();

    }

    /**
     * The helper may return null. The selection listener is attached only when an instance exists.
     * On a pick, the listener hides the keypad, shows the calling code for that country, stores
     * the country and applies that country's mobile-number limit to phoneNoView.
     */
    private void initSelectCountryCodeDailog() {

        selectCountryCodeDialog = CountryCodeUtils.inializeSelectCountryCodeDailog(selectCountryCodeDialog, selectedCountryCode, phoneCodeView, phoneNoView);

        if (selectCountryCodeDialog != null) {

            selectCountryCodeDialog.setOnCountryCodeSelectListener(new SelectCountryCodeDialog.OnCountryCodeSelectListener() {

                @Override
                public void onCountryCodeSelect(String countryCode) {
                    AppUtils.hideKeyPad(phoneCodeView, SignUpActivity.this);
                    phoneCodeView.setText(CountryCallingCodeDataSource.getInstance().getCallingCode(countryCode));
                    selectedCountryCode = countryCode;
                    CountryCodeUtils.setDefaultCountryCodeMobileNumberLimit(selectedCountryCode, phoneNoView);
                }
            });
        }

    }

    /**
     * Checks run in a fixed order: name, empty email, email format, password, then phone. The
     * first failure returns, so each tap shows one error. For example, a blank name plus a bad
     * email gives NAME_EMPTY only. The password is trimmed before the check, so a value of only
     * spaces counts as empty.
     */
    private int validateForm() {
        if (AppUtils.isEditFieldEmpty(nameView)) {
            return NAME_EMPTY;
        }
        else if (AppUtils.isEditFieldEmpty(emailView)) {
            return EMAIL_EMPTY;
        }
        else if (!AppUtils.isEmailValid(emailView.getText().toString())) {
            return EMAIL_NOT_GOOD;
        } else if (passwordView.getText().toString().trim().isEmpty()) {
            return PASSWORD_EMPTY;
        } else {
            return AppUtils.validateMobileNumber(phoneNoView,phoneCodeView);
        }
    }

    /**
     * Up navigation counts as abandoning the sign-up. The status is recorded and the "Sign Up"
     * event is pushed before returning the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                LocalyticsTracker.getInstance().addEventValue("Sign Up", "Status", "abandoned");
                LocalyticsTracker.getInstance().pushPendingEventWithName("Sign Up");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The form is not used on this path, so the "Entered" keys are reset to "NA". If the
            // SDK is not initialised, the click only sends the analytics hit.
            case R.id.facebook_button:
                AnalyticsUtils.sendHit("User Signup", "Click", "Facebook", "Signup");
                if (FacebookSdk.isInitialized())
                {
                    setFormKeys("NA");
                    LocalyticsTracker.getInstance().addEventValue("Sign Up", "Sign Up Type", "Facebook");
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(getString(R.string.app_permission)));
                }
                break;
            case R.id.sign_up_button:
                AnalyticsUtils.sendHit("User Signup", "Click", "Signup", "Signup");
                int code = validateForm();
                if (code == ALL_GOOD) {
                    // Marks all four fields as entered before the connectivity check, so an
                    // offline attempt still records "Yes".
                    setFormKeys("Yes");
                    if (AppUtils.isConnected(this)) {
                        // Set before the request so the DraraNix event sent on completion reports
                        // the form sign-up type.
                        signUpType = "Nestly";
                        ApsalarTracker.getInstance().addEventValue("Registration_complete", "rt", "Nestly SignUp");
                        LocalyticsTracker.getInstance().addEventValue("Sign Up","Sign Up Type","Nestly");
                        // Field text is sent as typed. Only the validation trims the password, and
                        // the calling code is sent exactly as shown in phoneCodeView.
                        RequestApi.getInstance().performSignUp(
                                emailView.getText().toString(),
                                passwordView.getText().toString(),
                                nameView.getText().toString(),
                                phoneNoView.getText().toString(),
                                phoneCodeView.getText().toString(),
                                this,
                                this
                        );
                    } else {
                        Toast.makeText(this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else if (code == NAME_EMPTY) {
                    LocalyticsTracker.getInstance().addEventValue("Sign Up", "Name Entered", "No");
                    nameView.setError(getString(R.string.name_can_not_empty));
                    nameView.requestFocus();
                }
                // -7 and -5 come from AppUtils.validateMobileNumber: phone empty, phone length invalid
                else if (code == AppUtils.MOBILE_EMPTY) {
                    LocalyticsTracker.getInstance().addEventValue("Sign Up", "Phone Entered", "No");
                    phoneNoView.setError(getString(R.string.mobile_can_not_empty));
                    phoneNoView.requestFocus();
                } else if (code == AppUtils.MOBILE_WRONG_LENGTH) {
                    phoneNoView.setError(getString(R.string.mobile_must_ten));
                    phoneNoView.requestFocus();
                }
                else if (code == EMAIL_EMPTY) {
                    LocalyticsTracker.getInstance().addEventValue("Sign Up", "Email Entered", "No");
                    emailView.setError(getString(R.string.email_id_can_not_empty));
                    emailView.requestFocus();
                } else if (code == EMAIL_NOT_GOOD) {
                    emailView.setError(getString(R.string.email_id_not_valid));
                    emailView.requestFocus();
                } else if (code == PASSWORD_EMPTY) {
                    LocalyticsTracker.getInstance().addEventValue("Sign Up", "Password Entered", "No");
                    passwordView.setError(getString(R.string.password_can_not_empty));
                    passwordView.requestFocus();
                }
                break;
            case R.id.have_account:
                LocalyticsTracker.getInstance().addEventValue("Log In", "Source", "sign in");
                LocalyticsTracker.getInstance().addEventValue("Sign Up", "Tapped Existing Account", true);
                LocalyticsTracker.getInstance().pushPendingEventWithName("Sign Up");
                AnalyticsUtils.sendHit("User Signup", "Click", "Login", "Signup");
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing SignInActivity
                // in the back stack, this one included, instead of stacking a second copy.
                Intent intent = new Intent(this, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // Same picker as the focus listener, reached when the field already has focus and is
            // tapped again.
            case R.id.phone_code:
                AppUtils.hideKeyPad(phoneCodeView, SignUpActivity.this);
                selectCountryCodeDialog = CountryCodeUtils.showSelectCountryCodeDialog(getSupportFragmentManager(), selectCountryCodeDialog, selectedCountryCode);
                break;
        }
    }

    /**
     * Without this forwarding, the FacebookCallback registered in onCreate would never receive the
     * login result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs for the OTP request as well as for sign-up, so the same "signing up" dialog covers
     * both.
     */
    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        dialog.show();
    }

    /**
     * Handles the sign-up completions, email or Facebook, and the OTP send. The shared steps run
     * first. The Facebook session is logged out because the app keeps its own user in UserManager,
     * and tracking is fed from that user. Then one of three routes is chosen.
     */
    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {

        dialog.dismiss();
        Toast.makeText(this, getString(R.string.sign_up_successful), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        LoginManager.getInstance().logOut();

        UserManager manager = UserManager.getInstance(this);
        setLocalyticsCustomerData(manager);
        sendApsalarRegistrationEvent(manager);
        sendDraraNixAppSignUpActivity(manager);

        // A Boolean that may be null. A null value fails both halves of the condition below, so
        // such a user does not take the OTP route.
        Boolean isMobileverified = manager.getUser().isMobileVerified;

        // The OTP route needs an unverified user and a UserRequest tagged as Facebook or email
        // sign-up. For example, an email sign-up returning isMobileVerified false with a non-blank
        // mobile sends an OTP. That request then completes back here with the
        // SEND_VERIFICATION_OTP tag and opens PhoneVerificationActivity.
        if (isMobileverified != null && (!isMobileverified) && (request != null && request instanceof UserRequest && request.getTag().equals(RequestApi.FACEBOOK_SIGN_UP)) ||
                (isMobileverified != null && (!isMobileverified) && (request != null && request instanceof UserRequest && request.getTag().equals(RequestApi.USER_SIGN_UP)))) {
            if (!manager.getUser().mobile.trim().isEmpty()) {
                RequestApi.getInstance().profileSendOTP(this, this);
            }else{
                // No mobile number to verify, so the user is sent to the profile screen to supply
                // one, and the sign-up is recorded as a success.
                Intent intent = new Intent(this, UserProfileActivity.class);
                startActivity(intent);
                finish();
                pushEventAndSetStatus("success");
            }
        } else if (request.getTag().equals(RequestApi.SEND_VERIFICATION_OTP)) {
            Toast.makeText(SignUpActivity.this, R.string.successfully_sent_otp, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SignUpActivity.this, PhoneVerificationActivity.class);
            // The verification screen reads the number from the "phone.number" extra.
            intent.putExtra("phone.number",manager.getUser().mobile);
            startActivityForResult(intent,32);
            finish();
            pushEventAndSetStatus("success");
        } else {
            finish();
            pushEventAndSetStatus("success");
        }
    }

    /**
     * Sends an "Android Sign Up" activity whose properties are the user's name, email and mobile,
     * in the Guest's toString form, plus signUpType. It is tracked only when the inherited
     * mGcmClient exists. Any exception, JSONException included, is printed and swallowed so
     * tracking cannot stop the completion flow.
     */
    private void sendDraraNixAppSignUpActivity(UserManager manager){
        {
            if (manager!=null) {
                DraranixActivity draranixActivity = new DraranixActivity("Android Sign Up");
                try {
                    JSONObject properties = new JSONObject();
                    DraraNixTracker.Guest userDetails = new DraraNixTracker.Guest();
                    userDetails.name = manager.getUser().name;
                    userDetails.email = manager.getUser().email;
                    userDetails.mobile = manager.getUser().mobile;
                    properties.put("User Details", userDetails.toString());
                    properties.put("Sign Up Type", signUpType);
                    draranixActivity.setProperties(properties);
                    if (mGcmClient!=null) {
                        mGcmClient.track(draranixActivity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the user id, email, SHA-1 hex of the email, and stored latitude and longitude to
     * "Registration_complete", then pushes it. The "rt" value for the same event was added
     * earlier, on the click or Facebook path.
     */
    private void sendApsalarRegistrationEvent(UserManager manager){
        {
            if (manager!=null) {
                ApsalarTracker.getInstance().addEventValue("Registration_complete", "uid", manager.getUser().userId.intValue());
                ApsalarTracker.getInstance().addEventValue("Registration_complete", "em", manager.getUser().email);
                ApsalarTracker.getInstance().addEventValue("Registration_complete", "sem", AppUtils.getSHA1Hex(manager.getUser().email));
                ApsalarTracker.getInstance().addEventValue("Registration_complete", "lat", AppPreferences.getUserLatitude(this));
                ApsalarTracker.getInstance().addEventValue("Registration_complete", "lon", AppPreferences.getUserLongitude(this));
                ApsalarTracker.getInstance().pushPendingEventWithName("Registration_complete");
            }
        }
    }

    /**
     * Starts from the generic network message. If the error body is JSON with a "message" field,
     * that text is shown instead. For example, {"message":"Email taken"} shows "Email taken". A
     * body that fails to parse keeps the generic text. The title stays R.string.error in every
     * case.
     */
    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        dialog.dismiss();

        int titleId = R.string.error;
        String message = getString(R.string.network_error_msg);

        if (request != null && request.getErrorResponse() != null) {
            try {
                message = new JSONObject(request.getErrorResponse()).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The shown message is also recorded, then the "Sign Up" event is pushed with status
        // "fail".
        LocalyticsTracker.getInstance().addEventValue("Sign Up", "Error Message", message);
        pushEventAndSetStatus("fail");
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(titleId)
                .setMessage(message)
                .setNegativeButton(R.string.dismiss, null)
                .show();
    }

    /**
     * Adds the final Status and pushes the pending "Sign Up" event, sending every value added to
     * it since the last push.
     */
    private void pushEventAndSetStatus(String status) {
        LocalyticsTracker.getInstance().addEventValue("Sign Up", "Status", status);
        LocalyticsTracker.getInstance().pushPendingEventWithName("Sign Up");
    }

    /**
     * Adds email, phone and a location string to the pending "Sign Up" event, which is pushed
     * later by pushEventAndSetStatus. The string puts longitude first, as in "lon : 77.5 lat :
     * 12.9".
     */
    public void setLocalyticsCustomerData(UserManager manager){
        {
            if (manager!=null) {
                LocalyticsTracker.getInstance().addEventValue("Sign Up", "Customer email address", manager.getUser().email);
                LocalyticsTracker.getInstance().addEventValue("Sign Up", "Customer phone number", manager.getUser().mobile);
                String currentLocation = "lon : " + AppPreferences.getUserLongitude(SignUpActivity.this) + " lat : " + AppPreferences.getUserLatitude(this);
                LocalyticsTracker.getInstance().addEventValue("Sign Up", "Current Location",currentLocation);
            }
        }
    }

    /**
     * Writes the same value to all four "Entered" keys: "NA" for no form use and "Yes" for a valid
     * submit.
     */
    private void setFormKeys(String value){
        LocalyticsTracker.getInstance().addEventValue("Sign Up","Name Entered",value);
        LocalyticsTracker.getInstance().addEventValue("Sign Up","Email Entered",value);
        LocalyticsTracker.getInstance().addEventValue("Sign Up","Password Entered",value);
        LocalyticsTracker.getInstance().addEventValue("Sign Up","Phone Entered",value);
    }
}
