/*
 * Collects free-text app feedback and either sends it through RequestApi.sendFeedback or, when
 * offline, passes it to an email app through a chooser. Logged-in users skip the email field and
 * are sent with an empty email; others must enter an address that passes validateForm. The
 * fragment is its own request listener: onRequestStarted shows the progress dialog built at the
 * end of onActivityCreated, and completion or failure dismisses it and shows a toast. "Feedback"
 * event values are set on the send tap, and for unsent text in onDestroy, and then pushed.
 */
package com.app.zorooms.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.RemoveErrorTextWatcher;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

/**
 * Purpose - Fragment class which holds view to send feedback to the team. User can send feedback for the
 * application.
 */
public class FeedbackFragment extends BaseFragment implements AppRequestListener {

    /**
     * Return codes of validateForm; callers compare only against ALL_GOOD, so both failures lead
     * to the same error text.
     */
    private static final int ALL_GOOD = 0;
    private static final int EMAIL_EMPTY = -1;
    private static final int EMAIL_NOT_GOOD = -2;
    private EditText emailIdView;
    private TextView feedbackView;
    private View emailContainer;
    private ZoProgressDialog progressDialog;
    private Button sendButton;
    /**
     * Set true on any tap with non-empty text, before the connectivity and email checks, and read
     * in onDestroy.
     */
    private boolean isFeedBackSent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendFragmentToGA("App Feedback");
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.feedback_title);
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);
        feedbackView = (TextView) getView().findViewById(R.id.feedback);
        emailContainer = getView().findViewById(R.id.email_container);
        emailIdView = (EditText) getView().findViewById(R.id.email);
        emailIdView.addTextChangedListener(new RemoveErrorTextWatcher(emailIdView));
        // Hidden for logged-in users because their request sends an empty email.
        if (UserManager.getInstance(getActivity()).isLoggedIn()) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
        }
        setFeedbackEventkeys(false, false);
        sendButton = (Button) getView().findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty feedback field the tap does nothing at all, not even analytics.
                if (feedbackView.getText().length() > 0) {
                    setFeedbackEventkeys(true, true);
                    LocalyticsTracker.getInstance().pushPendingEventWithName("Feedback");
                    isFeedBackSent = true;
                    AnalyticsUtils.sendHit("App Feedback", "Click", "Send", "App Feedback");
                    // Offline, the text goes out through ACTION_SENDTO with a mailto URI, so only
                    // apps that handle mailto are offered.
                    if (!AppUtils.isConnected(getActivity())) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", "feedback@stayco.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for StayCo Android App");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackView.getText().toString());
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    } else {
                        if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                            //Trigger request to send feedback
                            RequestApi.getInstance().sendFeedback("", feedbackView.getText().toString(), FeedbackFragment.this, getActivity());
                        } else {
                            if (validateForm() == ALL_GOOD) {
                                RequestApi.getInstance().sendFeedback(emailIdView.getText().toString(), feedbackView.getText().toString(), FeedbackFragment.this, getActivity());
                            } else {
                                // Shown for both EMAIL_EMPTY and EMAIL_NOT_GOOD.
                                emailIdView.setError(getString(R.string.email_id_not_valid));
                            }
                        }
                    }
                }
            }
        });
        // Built here, after the listener is set but before any tap can start a request, so
        // onRequestStarted always finds it.
        progressDialog = new ZoProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.sending_reset_link));
        progressDialog.setCancelable(false);
    }

    /**
     * Method to perform email id text field validation
     */
    private int validateForm() {
        // Example: an empty field returns EMAIL_EMPTY, text that AppUtils.isEmailValid rejects
        // returns EMAIL_NOT_GOOD, and anything else returns ALL_GOOD.
        if (emailIdView.getText().length() > 0) {
            if (!AppUtils.isEmailValid(emailIdView.getText().toString())) {
                return EMAIL_NOT_GOOD;
            }
        } else {
            return EMAIL_EMPTY;
        }
        return ALL_GOOD;
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        progressDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        progressDialog.dismiss();
        // Clears the feedback text after success; the email field is left as typed.
        feedbackView.setText("");
        Toast.makeText(getActivity(), getString(R.string.successfully_sent_feedback), Toast.LENGTH_SHORT).show();
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        progressDialog.dismiss();
        Toast.makeText(getActivity(), getString(R.string.error_in_sending_feedback), Toast.LENGTH_SHORT).show();
    }

    /**
     * @param suggestionEntered - Boolean - Suggestion is entered or not.
     * @param sent              - Boolean - Sent button clicked or not.
     */
    private void setFeedbackEventkeys(boolean suggestionEntered, boolean sent) {
        LocalyticsTracker.getInstance().addEventValue("Feedback", "Suggestion Entered", suggestionEntered);
        LocalyticsTracker.getInstance().addEventValue("Feedback", "Sent", sent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Text that was typed but never sent records a suggestion entered with sent false before
        // the push.
        if (!isFeedBackSent && feedbackView.getText().length() > 0) {
            setFeedbackEventkeys(true, false);
        }
        LocalyticsTracker.getInstance().pushPendingEventWithName("Feedback");
    }
}
