/*
 * Shows the user's past bookings in a list and keeps it in step with the booking details screen.
 * When online, it asks RequestApi.getBookingHistory for the data and receives the callbacks
 * itself: onRequestStarted shows the progress bar, onRequestCompleted stores the bookings, builds
 * the adapter and sets the empty view, and onRequestFailed shows an error empty view. Tapping a
 * row opens BookingDetailsActivity for a result, and onActivityResult updates the cached list from
 * the returned cancelled or feedback id. "Booking History" event values are set along the way and
 * pushed on a tap and in onDestroy.
 */
package com.app.zorooms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.zorooms.BookingDetailsActivity;
import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.app.zorooms.adapters.BookingHistoryAdapter;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.BookingHistoryRequest;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.LocalyticsTracker;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose - Fragment class which holds booking history data. All registered user bookings are displayed here
 */
public class BookingHistoryFragment extends BaseFragment implements AppRequestListener {
    /**
     * One shared empty-state view; setUpNullView rewrites its image, texts and button for the
     * no-history, offline and failure cases.
     */
    private View emptyView;
    private ListView historyList;
    private BookingHistoryAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Null until onRequestCompleted runs, and it stays null if the response carries no list;
     * onActivityResult uses a non-null value as proof that adapter exists.
     */
    private List<BookingHistory.Booking> bookings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_booking_history, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendFragmentToGA("Booking History");
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.booking_history);
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);
        historyList = (ListView) getView().findViewById(R.id.history_list);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        emptyView = getView().findViewById(R.id.no_history);
        // Starts the event at zero bookings and no navigation, so a visit that never loads data
        // still reports those values.
        setBookingEventkeys(0, false);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is non-null here because rows only exist after onRequestCompleted set
                // it.
                setBookingEventkeys(adapter.getCount(), true);
                LocalyticsTracker.getInstance().pushPendingEventWithName("Booking History");
                Intent bookingDetailsIntent = new Intent(getActivity(), BookingDetailsActivity.class);
                bookingDetailsIntent.putExtra("booking", adapter.getItem(position));
                bookingDetailsIntent.putExtra("from.booking.history", true);
                // Request code 64 must match the value checked in onActivityResult, or returned
                // cancellations and feedback are ignored.
                startActivityForResult(bookingDetailsIntent, 64);
                AnalyticsUtils.sendHit("Booking History", "Click", adapter.getItem(position).status, "Booking History");
            }
        });
        // Offline, no request is made; the list shows the empty view set up as a network error,
        // with the book-now button hidden.
        if (AppUtils.isConnected(getActivity())) {
            RequestApi.getInstance().getBookingHistory(this, getActivity());
        } else {
            historyList.setVisibility(View.VISIBLE);
            ((TextView) emptyView.findViewById(R.id.null_title)).setText(getString(R.string.network_error));
            ((TextView) emptyView.findViewById(R.id.null_description)).setText(getString(R.string.connection_error_msg));
            setUpNullView(getString(R.string.network_error), getString(R.string.connection_error_msg), R.drawable.img_no_internet, false);
            // The list has no adapter at this point, so ListView treats it as empty and shows
            // emptyView.
            historyList.setEmptyView(emptyView);
        }
    }

    /**
     * @param requestCode is request code of the request
     * @param resultCode  is result code of the result
     * @param data        is the response of the result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null bookings list means onRequestCompleted already ran, so adapter is set too.
        if (bookings != null && requestCode == 64 && resultCode == Activity.RESULT_OK && data != null) {
            for (BookingHistory.Booking b : bookings) {
                // Missing extras default to -1, which matches only a booking whose id is -1. The
                // loop stops at the first booking that matches either id, so one booking changes
                // per result, and for a given booking the cancellation check is made first.
                if (data.getIntExtra("cancelled.booking", -1) == b.id.intValue()) {
                    b.status = "CANCELLED";
                    break;
                } else if (data.getIntExtra("feedback.booking", -1) == b.id.intValue()) {
                    b.feedback = true;
                    break;
                }
            }
            // Hands the same list, now edited in place, back to the adapter so rows redraw with
            // the new status or feedback flag.
            adapter.setData(bookings);
        }
    }

    /**
     * Fills emptyView for one empty case; showButtonVisible controls only the book-now button,
     * whose click handler is attached on every call and switches HomeActivity to PAGE_BOOK when
     * that is the host.
     */
    private void setUpNullView(String title, String description, int imageId, boolean showButtonVisible) {
        ((ImageView) emptyView.findViewById(R.id.null_image)).setImageResource(imageId);
        ((TextView) emptyView.findViewById(R.id.null_title)).setText(title);
        ((TextView) emptyView.findViewById(R.id.null_description)).setText(description);
        if (showButtonVisible) {
            emptyView.findViewById(R.id.book_now_button).setVisibility(View.VISIBLE);
        } else {
            emptyView.findViewById(R.id.book_now_button).setVisibility(View.GONE);
        }
        emptyView.findViewById(R.id.book_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).selectItem(HomeActivity.PAGE_BOOK);
                }
            }
        });
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        // Hides the list while loading so its empty view does not flash before data arrives.
        progressBar.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        // Callbacks can arrive after the fragment is detached; with no activity, getString and the
        // adapter's context are unavailable, so the result is dropped.
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            bookings = ((BookingHistoryRequest) request).getData().bookings;
            adapter = new BookingHistoryAdapter(getActivity(), bookings);
            // Set up before setEmptyView, so a null or empty list shows the no-history text with
            // the book-now button visible.
            setUpNullView(getString(R.string.no_booking_history), getString(R.string.no_booking_history_description), R.drawable.img_bagpack, true);
            historyList.setAdapter(adapter);
            historyList.setEmptyView(emptyView);
            // A null list skips the count, leaving the zero set in onActivityCreated.
            if (bookings != null) {
                setBookingEventkeys(bookings.size(), false);
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            String message = getString(R.string.network_error_msg);
            // Example: an error body {"message":"Invalid token"} becomes the shown text; non-JSON
            // or a body with no "message" string keeps the default network error message.
            if (request != null && request.getErrorResponse() != null) {
                try {
                    message = new JSONObject(request.getErrorResponse()).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            historyList.setVisibility(View.VISIBLE);
            historyList.setEmptyView(emptyView);
            setUpNullView(getString(R.string.network_error), message, R.drawable.img_no_internet, false);
            setBookingEventkeys(0, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pushes the event with whatever values were last set, which also covers visits where no
        // booking was tapped.
        LocalyticsTracker.getInstance().pushPendingEventWithName("Booking History");
    }

    //Creates Localytics event keys with values Eg. Number of bookings and Navigation to any booking
    private void setBookingEventkeys(int bookings, boolean navigateTobooking) {
        // Both values are written under the same "Booking History" name that the row tap and
        // onDestroy push.
        LocalyticsTracker.getInstance().addEventValue("Booking History", "Bookings Displayed", bookings);
        LocalyticsTracker.getInstance().addEventValue("Booking History", "Navigated to booking", navigateTobooking);
    }
}
