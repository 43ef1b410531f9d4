/*
 * Checks the entered email and then sends a reset request through RequestApi with this activity as
 * its listener, so the request's own callbacks drive the screen: start shows a blocking progress
 * dialog, completion shows a toast and closes the screen, failure shows an error dialog and leaves
 * the form open. The form is checked before the connection, so an empty or malformed address gets
 * a field error even when offline. The dialog is built in onCreate and used by every callback and
 * by onDestroy, so it exists before any request can start.
 */
package com.app.zorooms;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.RemoveErrorTextWatcher;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to mail a password reset link to the entered email. Opened from the sign-in
 * screen; closes once the link is sent.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, AppRequestListener {

    /**
     * Codes of validateForm; only ALL_GOOD sends the request, each failure has its field error.
     */
    private static final int ALL_GOOD = 0;
    private static final int EMAIL_EMPTY = -1;
    private static final int EMAIL_NOT_GOOD = -2;

    private EditText emailView;
    private ZoProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        sendActivityToGA("Forgot Password");

        setTitle(getString(R.string.forgot_password_title));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Needs an action bar, from the toolbar when the layout has one or else from the theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailView = (EditText) findViewById(R.id.email);
        emailView.addTextChangedListener(new RemoveErrorTextWatcher(emailView));

        Button sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        dialog = new ZoProgressDialog(this);
        // The dialog stays until the request completes or fails.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.sending_reset_link));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Up is still passed to super, and super's answer is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first failing check is returned, so one field error shows at a time.
     */
    private int validateForm() {
        // Example: an empty field gives EMAIL_EMPTY (-1) without calling isEmailValid; a non-empty
        // text that isEmailValid rejects gives EMAIL_NOT_GOOD (-2); anything else gives ALL_GOOD
        // (0).
        return emailView.getText().length() <= 0
                ? EMAIL_EMPTY : !AppUtils.isEmailValid(emailView.getText().toString())
                ? EMAIL_NOT_GOOD : ALL_GOOD;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                int validationCode = validateForm();
                if (validationCode == ALL_GOOD) {
                    // With a valid form but no connection, only a short toast shows: no request is
                    // sent and no dialog opens.
                    if (AppUtils.isConnected(this)) {
                        // The activity is passed twice, as the context and as the listener whose
                        // three callbacks below follow the request.
                        RequestApi.getInstance().forgotPassword(emailView.getText().toString(), this, this);
                    } else {
                        Toast.makeText(this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else if (validationCode == EMAIL_EMPTY) {
                    emailView.setError(getString(R.string.email_id_can_not_empty));
                } else if (validationCode == EMAIL_NOT_GOOD) {
                    emailView.setError(getString(R.string.email_id_not_valid));
                }
                break;
        }
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        // The dialog opens here, when the request starts, not at the click.
        dialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        dialog.dismiss();
        // The long toast stays visible after finish closes the screen.
        Toast.makeText(this, R.string.reset_link_sent, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        dialog.dismiss();
        String message = getString(R.string.network_error_msg);
        // The server's "message" replaces the generic text when the error body is JSON with it.
        if (request != null && request.getErrorResponse() != null) {
            try {
                // The message is only replaced after getString succeeds, so a body that is not
                // JSON or has no "message" key keeps the generic text.
                message = new JSONObject(request.getErrorResponse()).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The screen stays open behind this dialog, so the user can correct the email and send
        // again.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.error)
                .setMessage(message)
                .setNegativeButton(R.string.dismiss, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog must not outlive the activity's window.
        dialog.dismiss();
    }
}
