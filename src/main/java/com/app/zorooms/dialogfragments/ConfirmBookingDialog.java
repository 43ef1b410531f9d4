/*
 * Shows a full-screen summary of the booking in progress before the user commits to it. Booking
 * state comes from the shared CurrentBookingManager and the login state from UserManager. The flow
 * is onCreateDialog, which inflates the layout, then onActivityCreated, which calls setData, which
 * copies that state into fields and calls initViews. initViews fills in the traveller count, bed
 * icons, check-in and check-out dates, greeting, hotel title and price label. The close and
 * booking controls all route through onClick, which dismisses the dialog and then reports the
 * choice to the OnConfirmListener.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.HotelSearchResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ConfirmBookingDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateDialog; initViews renders nothing while it is still null.
     */
    private View view;
    private OnConfirmListener mListener;
    private String userName;
    /**
     * One entry per booked room holding that room's guest count; its size drives the bed icons and
     * its sum gives the traveller count.
     */
    private ArrayList<Integer> occupancies;
    private Date checkInDate, checkOutDate;
    private HotelSearchResult.HotelResult result;
    private ImageView[] roomsBed;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_booking, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Sizes the window to the full screen width and height instead of wrapping the content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    /**
     * Copies booking and user state from the shared singletons into fields and then renders them.
     * userName stays null when nobody is logged in, so initViews falls back to the guest label.
     */
    private void setData() {
        checkInDate = CurrentBookingManager.getInstance(getActivity()).getCheckInDate();
        checkOutDate = CurrentBookingManager.getInstance(getActivity()).getCheckOutDate();
        occupancies = CurrentBookingManager.getInstance(getActivity()).getOccupancies();
        if (UserManager.getInstance(getActivity()).isLoggedIn()) {
            userName = UserManager.getInstance(getActivity()).getUser().name;
        }
        result = CurrentBookingManager.getInstance(getActivity()).getHotel();
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
    }

    private void initViews() {
        if (view != null) {
            TextView numberOfTravellers = (TextView) getDialog().findViewById(R.id.number_of_travellers);
            TextView fromDate = (TextView) getDialog().findViewById(R.id.from_date);
            TextView fromMonth = (TextView) getDialog().findViewById(R.id.from_month);
            TextView fromYear = (TextView) getDialog().findViewById(R.id.from_year);
            TextView toDate = (TextView) getDialog().findViewById(R.id.to_date);
            TextView toMonth = (TextView) getDialog().findViewById(R.id.to_month);
            TextView toYear = (TextView) getDialog().findViewById(R.id.to_year);
            roomsBed = new ImageView[4];
            roomsBed[0] = (ImageView) getDialog().findViewById(R.id.room1);
            roomsBed[1] = (ImageView) getDialog().findViewById(R.id.room2);
            roomsBed[2] = (ImageView) getDialog().findViewById(R.id.room3);
            roomsBed[3] = (ImageView) getDialog().findViewById(R.id.room4);

            // A missing occupancy list shows zero travellers and four unallocated beds.
            if (occupancies == null) {
                occupancies = new ArrayList<>();
            }

            int number = 0;
            for (Integer numberOfTravellersPerRoom : occupancies) {
                number += numberOfTravellersPerRoom;
            }

            // Marks the first occupancies.size() beds as allocated. For example, two rooms light
            // icons 0 and 1 and leave 2 and 3 unallocated. Rooms beyond the fourth still add to
            // the traveller total but get no icon.
            for (short i = 0; i < roomsBed.length; i++) {
                if (i < occupancies.size()) {
                    roomsBed[i].setImageResource(R.drawable.ic_bed_allocated);
                } else {
                    roomsBed[i].setImageResource(R.drawable.ic_bed_unallocated);
                }
            }

            numberOfTravellers.setText("" + number);
            // Missing dates fall back to the current moment, so check-in and check-out then show
            // the same day.
            if (checkInDate == null) {
                checkInDate = new Date();
            }
            if (checkOutDate == null) {
                checkOutDate = new Date();
            }

            fromDate.setText(DateFormat.format("dd", checkInDate));
            // The month abbreviation is uppercased with English rules, so the casing does not
            // depend on the device locale.
            fromMonth.setText(DateFormat.format("MMM", checkInDate).toString()
                    .toUpperCase(Locale.ENGLISH));
            fromYear.setText(DateFormat.format("yyyy", checkInDate));
            toDate.setText(DateFormat.format("dd", checkOutDate));
            toMonth.setText(DateFormat.format("MMM", checkOutDate).toString()
                    .toUpperCase(Locale.ENGLISH));
            toYear.setText(DateFormat.format("yyyy", checkOutDate));
            if (userName == null) {
                userName = getString(R.string.guest);
            }
            TextView hiUser = (TextView) getDialog().findViewById(R.id.hi_user);
            hiUser.setText(String.format(getString(R.string.hi_user),
                    userName.toUpperCase(Locale.ENGLISH)));
            TextView title = (TextView) getDialog().findViewById(R.id.title);
            Button bookNow = (Button) getDialog().findViewById(R.id.book_now_button);
            bookNow.setOnClickListener(this);
            // With a hotel, its price fields _1, _2 and _0 are parsed as integers, in that order,
            // and passed to getPrice. A non-numeric value throws NumberFormatException. Without a
            // hotel, the title gets an empty name and getPrice receives fixed figures.
            if (result != null && result.hotel != null) {
                title.setText(String.format(getString(R.string.zoroom_name), result.hotel.name));
                bookNow.setText(String.format(getString(R.string.book_now_for), ""
                        + CurrentBookingManager.getInstance(getActivity()).getPrice(
                        Integer.parseInt(result.price._1),
                        Integer.parseInt(result.price._2),
                        Integer.parseInt(result.price._0))));
            } else {
                title.setText(String.format(getString(R.string.zoroom_name), ""));
                bookNow.setText(String.format(getString(R.string.book_now_for), ""
                        + CurrentBookingManager.getInstance(getActivity()).getPrice(999, 1299, 499)));
            }
            getDialog().findViewById(R.id.cross).setOnClickListener(this);
            // The book-for-someone-else control is shown and given a click handler only for
            // logged-in users.
            if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                getDialog().findViewById(R.id.book_for_some_one_else).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.book_for_some_one_else).setOnClickListener(this);
            } else {
                getDialog().findViewById(R.id.book_for_some_one_else).setVisibility(View.GONE);
            }

            // Both booking buttons end up hidden regardless of the state above
            getDialog().findViewById(R.id.book_now_button).setVisibility(View.GONE);
            getDialog().findViewById(R.id.book_for_some_one_else).setVisibility(View.GONE);

        }
    }

    /**
     * Receives the user's booking choice; onClick calls these methods only after the dialog has
     * been dismissed.
     */
    public static interface OnConfirmListener {
        public void onConfirm();

        public void onBookForSomeElse();
    }

    @Override
    public void onClick(View view) {
        // Each handled click dismisses first and then notifies the listener if one is set. The
        // cross only dismisses.
        switch (view.getId()) {
            case R.id.cross:
                this.getDialog().dismiss();
                break;
            case R.id.book_now_button:
                this.getDialog().dismiss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
                break;
            case R.id.book_for_some_one_else:
                this.getDialog().dismiss();
                if (mListener != null) {
                    mListener.onBookForSomeElse();
                }
                break;
        }
    }
}
