/*
 * Collects post-stay feedback for one booking in a full-screen dialog. The dialog shows an overall
 * rating bar, a collapsible list of per-parameter ratings and a collapsible comment box. initViews
 * renders only once both the inflated view and a booking are present, so it is called from both
 * setBooking and onActivityCreated. One-shot pre-draw listeners measure the two hidden sections so
 * that taps can later expand them to their natural height. Submitting builds a Feedback, posts it
 * through RequestApi with the dialog as request listener, and notifies
 * OnFeedbackSubmissionListener twice: once at once, and again when the request succeeds or fails.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.adapters.FeedbackAdapter;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.data.objects.Feedback;
import com.app.zorooms.data.objects.FeedbackParameter;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AnimationUtils;
import com.app.zorooms.widgets.ExtendedHeightListView;
import com.app.zorooms.widgets.HappinessMeasureView;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("InflateParams")
public class FeedbackDialog extends DialogFragment implements View.OnClickListener,
        AppRequestListener {
    private View view;
    private BookingHistory.Booking booking;
    private Feedback feedback;
    private TextView detailedReviewButton, leaveCommentButton, ratingText;
    /**
     * Natural heights of the comment box and the parameter list, recorded by the pre-draw
     * listeners and used as targets when those sections are expanded.
     */
    private int heightOfRatingBox, heightOfSuggestBox;
    private HappinessMeasureView happinessMeasureView;
    private SeekBar overallRatingBar;
    private EditText suggestionBox;
    private OnFeedbackSubmissionListener mListener;
    /**
     * isMandatory hides the cross and blocks cancelling. isRatingChangedByUser becomes true once
     * the user drags the overall bar and only feeds analytics.
     */
    private boolean isMandatory, isRatingChangedByUser;
    private ExtendedHeightListView parametersList;
    private FeedbackAdapter adapter;
    /**
     * Rebuilt from the rating_parameters string array on every initViews call; clearing it first
     * keeps repeated calls from duplicating entries.
     */
    private ArrayList<FeedbackParameter> parameters = new ArrayList<FeedbackParameter>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
        view = getActivity().getLayoutInflater().inflate(R.layout.layout_feedback, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * May run before or after the dialog exists. Whichever of this method and onActivityCreated
     * runs last with both the view and the booking present does the rendering.
     */
    public void setBooking(BookingHistory.Booking booking, boolean isMandatory) {
        this.booking = booking;
        this.isMandatory = isMandatory;
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsUtils.sendScreenView("Booking Feedback");
        initViews();
    }

    public void setOnFeedbackSubmissionListener(OnFeedbackSubmissionListener listener) {
        this.mListener = listener;
    }

    private void initViews() {
        if (view != null && booking != null) {
            parametersList = (ExtendedHeightListView) getDialog().findViewById(
                    R.id.parameter_list);
            parametersList.setExpanded(true);
            String[] params = getResources().getStringArray(R.array.rating_parameters);
            parameters.clear();
            for (String param : params) {
                FeedbackParameter parameter = new FeedbackParameter(param);
                parameters.add(parameter);
            }
            adapter = new FeedbackAdapter(getActivity(), parameters);
            parametersList.setAdapter(adapter);
            parametersList.setVisibility(View.GONE);

            TextView hotelName = (TextView) getDialog().findViewById(R.id.hotel_name);
            hotelName.setText(booking.hotel.name);
            TextView summary = (TextView) getDialog().findViewById(R.id.summary);
            // Booking dates arrive as yyyy-MM-dd text and are shown as a day plus an abbreviated
            // month. A date that fails to parse leaves its side empty, so the summary can read " -
            // , " followed by the room count.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat toFormat = new SimpleDateFormat("dd MMM");
            String fromDate = "";
            String toDate = "";
            Date fromDateDate, toDateDate;
            try {
                fromDateDate = format.parse(booking.checkin);
                fromDate = toFormat.format(fromDateDate);

            } catch (ParseException e) {
            }
            try {
                toDateDate = format.parse(booking.checkout);
                toDate = toFormat.format(toDateDate);

            } catch (ParseException e) {
            }
            String subTitle = fromDate + " - " + toDate + ", "
                    + String.format(getString(R.string.room_count), "" + booking.rooms);
            summary.setText(subTitle);

            happinessMeasureView = (HappinessMeasureView) getDialog().findViewById(R.id.happiness_rater);
            ratingText = (TextView) getDialog().findViewById(R.id.rating);
            overallRatingBar = (SeekBar) getDialog().findViewById(R.id.overall_rating_bar);
            // Progress runs from 0 to 80 and starts at the midpoint 40, which is a 3.00 rating.
            // setOverallRating is called directly because setting the progress before the listener
            // is attached triggers no callback.
            overallRatingBar.setMax(80);
            overallRatingBar.setProgress(40);

            setOverallRating(40);
            overallRatingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Sends an analytics hit each time a drag starts, not on each value change.
                    AnalyticsUtils.sendHit("Booking Feedback",
                            "Rating Change", "Main Rating Bar",
                            "Booking Feedback");
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromuser) {
                    setOverallRating(progress);

                    // Changes made from code update the display but do not count as a user rating.
                    if (fromuser) {
                        isRatingChangedByUser = true;
                    }
                }
            });
            suggestionBox = (EditText) getDialog().findViewById(R.id.suggestion);
            suggestionBox.setVisibility(View.GONE);

            leaveCommentButton = (TextView) getDialog().findViewById(R.id.leave_comment);
            leaveCommentButton.setOnClickListener(this);
            leaveCommentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_down_arrow, 0);
            detailedReviewButton = (TextView) getDialog().findViewById(R.id.detailed_review);

            detailedReviewButton.setOnClickListener(this);
            detailedReviewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_down_arrow, 0);
            // Measure the hidden views once so they can later be expanded to their full height
            suggestionBox.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // Removes itself first, so the measurement runs only on the first draw
                            // pass. Measuring with UNSPECIFIED specs yields the height the box
                            // wants even while it is GONE, and returning true lets drawing
                            // continue.
                            suggestionBox.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            suggestionBox.setVisibility(View.GONE);
                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            suggestionBox.measure(widthSpec, heightSpec);
                            heightOfSuggestBox = suggestionBox.getMeasuredHeight();
                            return true;
                        }
                    });
            parametersList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // The same one-shot measurement for the parameter list, storing
                    // heightOfRatingBox.
                    parametersList.getViewTreeObserver().removeOnPreDrawListener(this);
                    parametersList.setVisibility(View.GONE);
                    final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    parametersList.measure(widthSpec, heightSpec);
                    heightOfRatingBox = parametersList.getMeasuredHeight();
                    return true;
                }
            });
            getDialog().findViewById(R.id.submit_button).setOnClickListener(this);
            // When feedback is mandatory, the cross is removed and the dialog becomes
            // non-cancelable, so back presses and outside touches cannot close it. Among the
            // dialog's own controls, only submit then closes it.
            if (!isMandatory) {
                getDialog().findViewById(R.id.cross).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.cross).setOnClickListener(this);
                setCancelable(true);
            } else {
                getDialog().findViewById(R.id.cross).setVisibility(View.GONE);
                setCancelable(false);
            }
        }
    }

    // Seek bar range 0..80 maps to a rating of 1.00..5.00
    private void setOverallRating(int progress) {
        // For example, progress 40 gives (20+40)/20 = 3.00 and a smiley state of 0.5. Progress 0
        // gives 1.00 and 0, and progress 80 gives 5.00 and 1.
        ratingText.setText(String.format("%.2f / 5.00", (20 + progress) / 20f));
        happinessMeasureView.setSmileyState(progress / (float) 80);
    }

    private float getOverallRating() {
        // Uses the same formula as setOverallRating on the bar's current progress, so the
        // submitted value matches the displayed one.
        return (20 + overallRatingBar.getProgress()) / 20f;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cross:
                this.dismiss();
                break;
            case R.id.leave_comment:
                // Toggles on the current visibility: expands to the measured height or collapses,
                // and flips the arrow icon to match.
                if (suggestionBox.getVisibility() == View.GONE) {
                    AnalyticsUtils.sendHit("Booking Feedback",
                            "Click",
                            "Comment Show",
                            "Booking Feedback");
                    AnimationUtils.expand(suggestionBox, heightOfSuggestBox);
                    leaveCommentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_up_arrow, 0);
                } else {
                    AnalyticsUtils.sendHit("Booking Feedback",
                            "Click",
                            "Comment Hide",
                            "Booking Feedback");
                    AnimationUtils.collapse(suggestionBox);
                    leaveCommentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_down_arrow, 0);
                }
                break;
            case R.id.detailed_review:
                // The same toggle for the detailed parameter ratings.
                if (parametersList.getVisibility() == View.GONE) {
                    AnalyticsUtils.sendHit("Booking Feedback",
                            "Click",
                            "Detail Show",
                            "Booking Feedback");
                    AnimationUtils.expand(parametersList, heightOfRatingBox);
                    detailedReviewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_up_arrow, 0);
                } else {
                    AnalyticsUtils.sendHit("Booking Feedback",
                            "Click",
                            "Detail Hide",
                            "Booking Feedback");
                    AnimationUtils.collapse(parametersList);
                    detailedReviewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_down_arrow, 0);
                }
                break;
            case R.id.submit_button:
                // An untouched bar logs an extra Submit Tried hit before the normal Submit hit.
                // Submission still goes ahead with the default 3.00 rating.
                if (!isRatingChangedByUser) {
                    AnalyticsUtils.sendHit("Booking Feedback",
                            "Click",
                            "Submit Tried",
                            "Booking Feedback");
                }
                AnalyticsUtils.sendHit("Booking Feedback",
                        "Click",
                        "Submit",
                        "Booking Feedback");
                // Reads each parameter's rating from the adapter in list order. The first four go
                // into the Feedback together with the booking id, the overall rating and the
                // comment text.
                int[] paramRating = new int[parameters.size()];
                for (int i = 0; i < adapter.getParameters().size(); i++) {
                    paramRating[i] = adapter.getParameters().get(i).getRating();
                }
                // Kept in a field because the request callbacks below report this same object.
                feedback = new Feedback(booking.id,
                        getOverallRating(),
                        paramRating[0], paramRating[1], paramRating[2],
                        paramRating[3],
                        suggestionBox.getText().toString()
                );
                // onSubmitFeedback fires right after the post is issued, before the server
                // answers, and the dialog is dismissed without waiting for the result.
                RequestApi.getInstance().postFeedback(feedback, this, getActivity());
                if (mListener != null) {
                    mListener.onSubmitFeedback(feedback);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * onSubmitFeedback fires when the user submits. onActuallySubmitFeedback or onSubmitError
     * follows, depending on whether the posted request completes or fails.
     */
    public interface OnFeedbackSubmissionListener {
        void onActuallySubmitFeedback(Feedback feedback);

        void onSubmitFeedback(Feedback feedback);

        void onSubmitError(Feedback feedback);
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        if (mListener != null) {
            mListener.onSubmitError(feedback);
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        if (mListener != null) {
            mListener.onActuallySubmitFeedback(feedback);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
    }
}
