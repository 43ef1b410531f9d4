/*
 * Drives the sign-in screen, with email/password and Facebook paths that both end in a RequestApi
 * sign-in call whose progress comes back through the AppRequestListener callbacks. The Facebook
 * button starts the SDK login; its result returns through onActivityResult to the callback
 * registered in onCreate, which then sends the token to the backend. The loginType field is
 * written just before each sign-in request and read after completion for tracking. Throughout,
 * values are queued on the "Log In" tracker event and pushEventAndSetStatus sends it once with a
 * final status of success, fail or abandoned.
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

public class SignInActivity extends BaseActivity implements View.OnClickListener, AppRequestListener {


    /**
     * Result codes of validateForm; only ALL_GOOD lets the email/password request go out, each
     * negative code selects which field gets an error.
     */
    private static final int ALL_GOOD = 0;
    private static final int EMAIL_EMPTY = -1;
    private static final int EMAIL_NOT_GOOD = -2;
    private static final int PASSWORD_EMPTY = -3;

    private EditText emailView;
    private EditText passwordView;
    private Button facebookButton;
    private Button signInButton;
    private TextView forgotPasswordButton;
    private TextView newUserButton;
    private ZoProgressDialog dialog;

    private CallbackManager callbackManager;
    /**
     * Defaults to the email/password path, so a completion is reported as "Zo Rooms" unless the
     * Facebook callback changed it first.
     */
    private String loginType = "Zo Rooms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the LoginManager and CallbackManager calls below, which
        // depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_sign_in);
        sendActivityToGA("Login");

        setTitle(getString(R.string.sign_in_title));
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // finish only schedules closing, so an already signed-in user still runs the rest of
        // onCreate and every view and callback is wired up.
        if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
            finish();
        }

        // Seeds both form keys with "NA"; a valid submit overwrites them with "Yes" and each
        // empty-field failure overwrites its own key with "No" before the event is pushed.
        setFormKeys("NA");
        emailView = (EditText) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);

        facebookButton = (Button) findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);

        signInButton = (Button) findViewById(R.id.login_button);
        signInButton.setOnClickListener(this);

        forgotPasswordButton = (TextView) findViewById(R.id.forgot_password);
        forgotPasswordButton.setOnClickListener(this);

        newUserButton = (TextView) findViewById(R.id.new_user);
        newUserButton.setOnClickListener(this);

        // Each watcher is given its own field so typing can clear the error set by onClick.
        emailView.addTextChangedListener(new RemoveErrorTextWatcher(emailView));
        passwordView.addTextChangedListener(new RemoveErrorTextWatcher(passwordView));

        dialog = new ZoProgressDialog(this);
        // Not cancelable, so the user cannot back out of the dialog while a request is running; it
        // is shown by onRequestStarted and dismissed on failure or in onDestroy.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.signing_in));

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AnalyticsUtils.sendHit("User Login", "Success", "Facebook Success", "Login");
                        if (AppUtils.isConnected(SignInActivity.this)) {
                            // loginType is set just before the request is sent.
                            // sendDraraNixAppSignInActivity reads it after completion to report
                            // which path signed the user in.
                            loginType = "Facebook";
                            RequestApi.getInstance().performFacebookSignIn(loginResult.getAccessToken().getToken(), SignInActivity.this, SignInActivity.this);
                        } else {
                            Toast.makeText(
                                    SignInActivity.this,
                                    R.string.connection_error_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsUtils.sendHit("User Login", "Failed", "Facebook Cancel", "Login");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        AnalyticsUtils.sendHit("User Login", "Failed", "Facebook Failed", "Login");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Sends the queued "Log In" event with status "abandoned" when the user leaves
                // through the up arrow.
                pushEventAndSetStatus("abandoned");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so an empty email and an empty
     * password give only EMAIL_EMPTY and the password error appears only after the email passes
     * both checks.
     */
    private int validateForm() {
        return emailView.getText().length() <= 0
                ? EMAIL_EMPTY : !AppUtils.isEmailValid(emailView.getText().toString())
                ? EMAIL_NOT_GOOD : passwordView.getText().length() <= 0
                ? PASSWORD_EMPTY : ALL_GOOD;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                AnalyticsUtils.sendHit("User Login", "Click", "Login", "Login");
                int validationCode = validateForm();
                if (validationCode == ALL_GOOD) {
                    // Overwrites the "NA" seeds now that both fields are filled and the email
                    // format passed.
                    setFormKeys("Yes");
                    if (AppUtils.isConnected(this)) {
                        // Resets the type in case an earlier Facebook attempt set it to "Facebook"
                        // in this same activity.
                        loginType = "Zo Rooms";
                        LocalyticsTracker.getInstance().addEventValue("Log In", "Login Type", "Zo Rooms");
                        RequestApi.getInstance().performSignIn(emailView.getText().toString(),
                                passwordView.getText().toString(), this, this);
                    } else {
                        Toast.makeText(this,
                                R.string.connection_error_msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (validationCode == EMAIL_EMPTY) {
                    LocalyticsTracker.getInstance().addEventValue("Log In", "Email Entered", "No");
                    emailView.setError(getString(R.string.email_id_can_not_empty));
                } else if (validationCode == EMAIL_NOT_GOOD) {
                    emailView.setError(getString(R.string.email_id_not_valid));
                } else if (validationCode == PASSWORD_EMPTY) {
                    LocalyticsTracker.getInstance().addEventValue("Log In", "Password Entered", "No");
                    passwordView.setError(getString(R.string.password_can_not_empty));
                }
                break;
            case R.id.facebook_button:
                AnalyticsUtils.sendHit("User Login", "Click", "Facebook", "Login");
                // Without an initialised SDK the click only records the analytics hit and nothing
                // else happens.
                if (FacebookSdk.isInitialized()) {
                    LocalyticsTracker.getInstance().addEventValue("Log In", "Login Type", "Facebook");
                    LoginManager
                            .getInstance()
                            .logInWithReadPermissions(this,
                                    Arrays.asList(getString(R.string.app_permission)));
                }
                break;
            case R.id.forgot_password:
                AnalyticsUtils.sendHit("User Login", "Click", "Forgot Password", "Login");
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.new_user:
                LocalyticsTracker.getInstance().addEventValue("Sign Up", "Source", "sign in");
                AnalyticsUtils.sendHit("User Login", "Click", "Signup", "Login");
                Intent intent = new Intent(this, SignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends one "Android Login" activity holding the guest's name, email and mobile plus the
     * current loginType; any exception while building it is printed and swallowed, so sign-in
     * completion carries on.
     */
    private void sendDraraNixAppSignInActivity(UserManager userManager) {
        if (userManager == null) return;

        DraranixActivity draranixActivity = new DraranixActivity("Android Login");
        try {
            JSONObject properties = new JSONObject();
            DraraNixTracker.Guest guest = new DraraNixTracker.Guest();
            guest.name = userManager.getUser().name;
            guest.email = userManager.getUser().email;
            guest.mobile = userManager.getUser().mobile;
            properties.put("User Details", guest.toString());
            properties.put("Login Type",loginType);
            draranixActivity.setProperties(properties);
            // mGcmClient is inherited; when it is null the activity is built but not sent.
            if (mGcmClient != null)
                mGcmClient.track(draranixActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what lets the Facebook SDK fire onSuccess, onCancel or onError
        // on the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        // Completion does not dismiss this dialog; it stays up until onRequestFailed or until
        // finish leads to onDestroy.
        dialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        Toast.makeText(this, getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        // Clears the Facebook SDK login once the backend sign-in has finished, so the next
        // Facebook click starts a new SDK login.
        LoginManager.getInstance().logOut();
        UserManager userManager = UserManager.getInstance(this);
        setLocalyticsCustomerData(userManager);
        sendApsalarLoginEvent(userManager);
        sendDraraNixAppSignInActivity(userManager);
        // A null flag is not treated as unverified, so such users fall through to the plain finish
        // branch.
        Boolean mobileVerified = userManager.getUser().isMobileVerified;
        // Unverified users coming from a login request must verify their mobile number first
        if (mobileVerified != null && !mobileVerified && request != null && request instanceof UserRequest && request.getTag().equals(RequestApi.FACEBOOK_SIGN_UP) ||
                mobileVerified != null && !mobileVerified && request != null && request instanceof UserRequest && request.getTag().equals(RequestApi.USER_LOGIN)) {
            if (!userManager.getUser().mobile.trim().isEmpty()) {
                // This activity is the listener again, so the OTP request's own completion
                // re-enters this method with the SEND_VERIFICATION_OTP tag and takes the next
                // branch, repeating the toast and tracker calls above.
                RequestApi.getInstance().profileSendOTP(this, SignInActivity.this);
            } else {
                // With no mobile number on file, the user is sent to the profile screen instead of
                // being sent a code.
                Intent intent = new Intent(this, UserProfileActivity.class);
                startActivity(intent);
                finish();
                pushEventAndSetStatus("success");
            }
        } else if(request.getTag().equals(RequestApi.SEND_VERIFICATION_OTP)){
            Toast.makeText(this,R.string.successfully_sent_otp,Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SignInActivity.this, PhoneVerificationActivity.class);
            // Passes the stored mobile under the "phone.number" key so the verification screen
            // knows which number the code went to.
            intent.putExtra("phone.number", userManager.getUser().mobile);
            startActivityForResult(intent, 32);
            finish();
            pushEventAndSetStatus("success");
        } else {
            finish();
            pushEventAndSetStatus("success");
        }
    }

    /**
     * Queues user id, email, the value AppUtils.getSHA1Hex gives for the email, and the stored
     * latitude and longitude under "Login", then pushes that event once.
     */
    private void sendApsalarLoginEvent(final UserManager userManager) {
        if (userManager == null) return;

        // intValue unboxes the user id, so a null id would throw here before any value is queued.
        ApsalarTracker.getInstance().addEventValue("Login", "uid", userManager.getUser().userId.intValue());
        ApsalarTracker.getInstance().addEventValue("Login", "em", userManager.getUser().email);
        ApsalarTracker.getInstance().addEventValue("Login", "sem", AppUtils.getSHA1Hex(userManager.getUser().email));
        ApsalarTracker.getInstance().addEventValue("Login", "lat", AppPreferences.getUserLatitude(this));
        ApsalarTracker.getInstance().addEventValue("Login", "lon", AppPreferences.getUserLongitude(this));
        ApsalarTracker.getInstance().pushPendingEventWithName("Login");
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        dialog.dismiss();
        int title = R.string.error;
        // Fallback text for when there is no error body or it cannot be parsed.
        String message = getString(R.string.network_error_msg);

        if (request != null && request.getErrorResponse() != null) {
            try {
                JSONObject response = new JSONObject(request.getErrorResponse());
                // Replaces the fallback only when the body is JSON with a "message" string; a body
                // like {"message":"Wrong password"} shows that text, while a missing key throws
                // JSONException and keeps the network error text.
                message = response.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Pushes the queued event with status "fail" before the alert is shown, so a later retry
        // adds values to a new "Log In" event.
        pushEventAndSetStatus("fail");
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.dismiss, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving the activity window after
        // finish.
        dialog.dismiss();
    }

    /**
     * Adds the status to whatever has been queued on "Log In" so far, such as form keys, login
     * type and customer data, and sends it all as one event.
     */
    private void pushEventAndSetStatus(String eventStatus){
        LocalyticsTracker.getInstance().addEventValue("Log In", "Status", eventStatus);
        LocalyticsTracker.getInstance().pushPendingEventWithName("Log In");
    }

    /**
     * Both keys always get the same status; onClick may later override one of them with "No".
     */
    private void setFormKeys(String status) {
        LocalyticsTracker.getInstance().addEventValue("Log In", "Email Entered", status);
        LocalyticsTracker.getInstance().addEventValue("Log In", "Password Entered", status);
    }

    public void setLocalyticsCustomerData(UserManager userManager) {
        if (userManager == null) return;

        LocalyticsTracker.getInstance().addEventValue("Log In", "Customer email address", userManager.getUser().email);
        LocalyticsTracker.getInstance().addEventValue("Log In", "Customer phone number", userManager.getUser().mobile);
        // Builds a single string such as "lon : 77.5 lat : 12.9" from the stored longitude and
        // latitude, longitude first.
        String currentPoint = "lon : " + AppPreferences.getUserLongitude(this) + " lat : " + AppPreferences.getUserLatitude(this);
        LocalyticsTracker.getInstance().addEventValue("Log In", "Current Location", currentPoint);
    }
}
