/*
 * Checks a one-time password sent by SMS. It serves either a booking or the user's profile,
 * depending on whether the launching intent carries a booking id. The activity is the listener for
 * the verify request; a separate inner listener handles resends, and both share one progress
 * dialog. On success the caller receives a result flagging the number as verified. While the
 * screen is in the foreground and the SMS grant is held, a receiver reads incoming texts from
 * known senders and types the first four-digit run into the field. A Localytics event gathered
 * over the screen's life is sent in onDestroy.
 */
package com.app.zorooms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.RemoveErrorTextWatcher;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationActivity extends BaseActivity implements View.OnClickListener, AppRequestListener {
    private EditText otpView;
    private ZoProgressDialog dialog;
    /**
     * Return codes of validateForm, checked by sendOTPForVerification.
     */
    private static final int ALL_GOOD = 0;
    private static final int OTP_EMPTY = -1;

    private String phoneNumber;
    private String bookingId;
    private Button verifyButton;
    private String otpMessage;
    private SmsListener smsReceiver;
    private boolean smsPermissionAsked;
    /**
     * Starts as "abandoned" and becomes "success" or "fail" only when a verify or resend request
     * reports back. onDestroy reports whatever value it holds at that point.
     */
    private String verficationStatus = "abandoned";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        sendActivityToGA("Phone Verification");
        setTitle(getString(R.string.verify_phone));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Records "OTP entered" as false up front. A valid submit or a non-empty field at destroy
        // later sets it to true.
        LocalyticsTracker.getInstance().addEventValue("Verify Phone / OTP", "OTP entered", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null booking id selects the profile endpoints for both verify and resend.
        phoneNumber = getIntent().getStringExtra("phone.number");
        bookingId = getIntent().getStringExtra("booking.id");
        otpMessage = getIntent().getStringExtra("otp.message");
        if (otpMessage == null) {
            // When the caller passes no message, a default one is built around the phone number.
            otpMessage = getString(R.string.verify_phone_description, phoneNumber);
        }
        TextView descView = (TextView) findViewById(R.id.verification_desc);
        descView.setText(otpMessage);

        otpView = (EditText) findViewById(R.id.otp);

        verifyButton = (Button) findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(this);

        otpView.addTextChangedListener(new RemoveErrorTextWatcher(otpView));

        findViewById(R.id.resend_code).setOnClickListener(this);

        dialog = new ZoProgressDialog(this);
        dialog.setCancelable(false);
        // The same dialog is shown by both verify and resend requests, so its message stays the
        // same for both.
        dialog.setMessage(getString(R.string.sending_reset_link));
    }

    public final static int MY_PERMISSIONS_REQUEST_ACCESS_SMS = 200;

    public boolean canRecieveMessages(Activity context) {
        return AppUtils.hasPermission(android.Manifest.permission.RECEIVE_SMS, context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving by the up button sets no result, so the caller gets RESULT_CANCELED.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validate the form
     */
    private int validateForm() {
        // Only emptiness is checked, so a field holding only spaces passes.
        if (otpView.getText().length() <= 0) {
            return OTP_EMPTY;
        } else {
            return ALL_GOOD;
        }
    }

    /**
     * Send otp for verification
     */
    private void sendOTPForVerification() {
        AnalyticsUtils.sendHit("Phone Verification", "Click", "Verify", "Phone Verification");
        int validationCode = validateForm();
        if (validationCode == ALL_GOOD) {
            LocalyticsTracker.getInstance().addEventValue("Verify Phone / OTP", "OTP entered", true);
            if (AppUtils.isConnected(this)) {
                // Sending the otp for verification
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the request so it does not cover the progress
                // dialog.
                imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
                if (bookingId != null) {
                    RequestApi.getInstance().verifyBooking(bookingId, otpView.getText().toString(), this, this);
                } else {
                    RequestApi.getInstance().profileVerifyOTP(otpView.getText().toString(), this, this);
                }
            } else {
                Toast.makeText(this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
            }
        } else if (validationCode == OTP_EMPTY) {
            otpView.setError(getString(R.string.otp_can_not_empty));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_button://Verify the phone
                sendOTPForVerification();
                break;
            case R.id.resend_code: //Resend otp
                AnalyticsUtils.sendHit("Phone Verification", "Click", "Resend OTP", "Phone Verification");
                if (bookingId != null) {
                    RequestApi.getInstance().resendOTP(bookingId, new ResendOTPRequestListener(), this);
                } else {
                    RequestApi.getInstance().profileSendOTP(new ResendOTPRequestListener(), this);
                }
                break;
        }
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        dialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        // Any completed request counts as a success; the response body is not read.
        dialog.dismiss();
        verficationStatus = "success";

        Toast.makeText(this, getString(R.string.number_verified), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        //Flag the parent activity that the otp is verified
        intent.putExtra("number.verified", true);
        // The booking id is echoed back, null in profile mode, so the caller knows which booking
        // was verified.
        intent.putExtra("booking.id", bookingId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        verficationStatus = "fail";

        dialog.dismiss();
        int titleId = R.string.error;
        String message = getString(R.string.network_error_msg);
        // Tries to show the server's "message" field. If the body is not JSON or has no such
        // field, the JSONException is caught and the generic network message is kept.
        if (request != null && request.getErrorResponse() != null) {
            try {
                JSONObject errorObject = new JSONObject(request.getErrorResponse());
                message = errorObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(titleId).setMessage(message).setNegativeButton(R.string.dismiss, null).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means SMS messages are only read while the screen is in the
        // foreground; onResume registers the receiver again.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        // A typed but unsubmitted code still counts as entered.
        if (otpView.getText().toString().trim().length() > 0) {
            LocalyticsTracker.getInstance().addEventValue("Verify Phone / OTP", "OTP entered", true);
        }
        LocalyticsTracker.getInstance().addEventValue("Verify Phone / OTP", "Verification status", verficationStatus);
        // Sends the accumulated event once, as the screen is destroyed.
        LocalyticsTracker.getInstance().pushPendingEventWithName("Verify Phone / OTP");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On M and later the grant is requested once per screen, as closing the prompt resumes the
        // screen. Without it the OTP must be typed by hand. A receiver registered by the grant's
        // result is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canRecieveMessages(this)) {
                if (!smsPermissionAsked)
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECEIVE_SMS}, MY_PERMISSIONS_REQUEST_ACCESS_SMS);
                smsPermissionAsked = true;
            } else if (smsReceiver == null) {
                smsReceiver = new SmsListener();
                registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }
        } else {
            // Before M the permission is granted at install, so a fresh receiver is registered on
            // each resume, matching the unregister in onPause.
            smsReceiver = new SmsListener();
            registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // If the grant is denied or cancelled, no receiver is registered and the code has to
            // be typed.
            case MY_PERMISSIONS_REQUEST_ACCESS_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    smsReceiver = new SmsListener();
                    registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                }
                return;
            }
        }


    }

    /**
     * Handles resend requests: it uses the shared dialog and shows a toast with the outcome,
     * without touching the verification status or the result.
     */
    private class ResendOTPRequestListener implements AppRequestListener {
        @Override
        public <T> void onRequestStarted(BaseRequest<T> request) {
            dialog.show();
        }

        @Override
        public <T> void onRequestCompleted(BaseRequest<T> request) {
            dialog.dismiss();
            Toast.makeText(PhoneVerificationActivity.this, R.string.successfully_sent_otp, Toast.LENGTH_SHORT).show();
        }

        @Override
        public <T> void onRequestFailed(BaseRequest<T> request) {
            dialog.dismiss();
            Toast.makeText(PhoneVerificationActivity.this, R.string.unable_to_send_otp, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Broadcast Receierver Class which is registered and called as soon as a sms is received
     */
    public class SmsListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each PDU in the broadcast is read as its own message and checked against the sender
            // and keyword filters.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs;
                try {
                    if (bundle != null) {
                        //---retrieve the SMS message received---
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            String messageFrom = msgs[i].getOriginatingAddress();
                            String messageBody = msgs[i].getMessageBody();
                            // Check if the message is from the app's sender
                            // by checking the last 6 characters of sender's addres
                            String sender = messageFrom.substring(messageFrom.length() - 6, messageFrom.length());
                            if (sender.equalsIgnoreCase("zoroom") || sender.equalsIgnoreCase("zoroms")) {
                                // Check if this message is the one which contains the otp
                                if (messageBody.contains("OTP") || messageBody.contains("password")) {
                                    // For example, "Use 4821 as your OTP for booking 99123" yields
                                    // 4821 and 9912; the field gets 4821. Longer digit runs are
                                    // split into four-digit pieces.
                                    List<String> allMatches = new ArrayList<String>();
                                    // Find 4 digits in the message and set the first match as the otp

                                    Matcher m = Pattern.compile("[0-9]{4}")
                                            .matcher(messageBody);
                                    while (m.find()) {
                                        allMatches.add(m.group());
                                    }
                                    if (allMatches.size() > 0) {
                                        otpView.setText(allMatches.get(0));
                                        Toast.makeText(PhoneVerificationActivity.this, R.string.otp_received, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
