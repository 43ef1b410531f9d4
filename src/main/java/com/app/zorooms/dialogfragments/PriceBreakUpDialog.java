/*
 * Shows a full-screen breakdown of a booking's price: original total, discount, zoCash deduction
 * and amount payable. It also shows the hotel name and a room and night summary taken from
 * CurrentBookingManager. setPrices stores the figures, and setPrices and onActivityCreated both
 * call initViews, which renders once the layout is inflated. The zoCash row is shown only to
 * logged-in users.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.utils.AppUtils;

@SuppressLint("InflateParams")
public class PriceBreakUpDialog extends DialogFragment implements
        OnClickListener {

    /**
     * Not passed in; setPrices derives it from the other three amounts.
     */
    private double totalAmount;
    private double discount;
    private double zoCash;
    private double payableAmount;

    private View view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_price_detail, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void setPrices(double payableAmount, double discount, double zoCash) {

        this.payableAmount = payableAmount;
        // The pre-deduction total is rebuilt by adding the deductions back, e.g. payable 2400 with
        // discount 500 and zoCash 100 gives a total of 3000.
        this.totalAmount = payableAmount + discount + zoCash;
        this.discount = discount;
        this.zoCash = zoCash;
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    /**
     * Reads the booking when it renders, so nights, rooms and hotel name reflect
     * CurrentBookingManager at that moment rather than when the prices were set.
     */
    private void initViews() {

        // Only view is checked, so rendering before setPrices shows 0 for all four amounts.
        if (view != null) {

            TextView hotelName = (TextView) getDialog().findViewById(R.id.hotel_name);
            TextView breakUpDetail = (TextView) getDialog().findViewById(R.id.break_up_detail);
            TextView initialPrice = (TextView) getDialog().findViewById(R.id.initial_price);
            TextView discountPrice = (TextView) getDialog().findViewById(R.id.discount);
            TextView zoCashValue = (TextView) getDialog().findViewById(R.id.zo_cash);
            TextView finalPrice = (TextView) getDialog().findViewById(R.id.price);


            // Nights are the day count AppUtils.numberOfDays returns for check-in to check-out;
            // rooms is the number of occupancy entries.
            int nights = AppUtils.numberOfDays(CurrentBookingManager.getInstance(getActivity()).getCheckInDate(),
                    CurrentBookingManager.getInstance(getActivity()).getCheckOutDate());

            int rooms = CurrentBookingManager.getInstance(getActivity()).getOccupancies().size();


            // Each plural resource picks its quantity form from the count and also substitutes the
            // count; both phrases are then placed into the break_up_detail format.
            String nightText = getResources().getQuantityString(R.plurals.no_of_night, nights, nights);
            String roomText = getResources().getQuantityString(R.plurals.no_of_rooms, rooms, rooms);

            String breakup = String.format(getString(R.string.break_up_detail), roomText, nightText);

            breakUpDetail.setText(breakup);

            hotelName.setText(CurrentBookingManager.getInstance(getActivity()).getHotel().hotel.name);

            initialPrice.setText(getString(R.string.price, AppUtils.getRoundOffValue(totalAmount)));
            // A deduction gets a leading "- " only when it is non-zero, e.g. a discount of 500
            // shows the sign before the formatted price, while 0 is shown without it.
            discountPrice.setText((discount != 0 ? "- " : "") + getString(R.string.price, AppUtils.getRoundOffValue(discount)));
            zoCashValue.setText((zoCash != 0 ? "- " : "") + getString(R.string.price, AppUtils.getRoundOffValue(zoCash)));
            finalPrice.setText(getString(R.string.price, AppUtils.getRoundOffValue(payableAmount)));

            if (UserManager.getInstance(getActivity()).isLoggedIn()) {

                getDialog().findViewById(R.id.zo_cash_container).setVisibility(View.VISIBLE);
            } else {
                getDialog().findViewById(R.id.zo_cash_container).setVisibility(View.GONE);
            }

            getDialog().findViewById(R.id.cross).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.cross:
                getDialog().dismiss();
                break;
        }
    }
}
