package com.app.zorooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.BookingHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * One row per booking of the user: hotel, booking code, stay dates and the status in its colour.
 * A null list shows no rows, so the list's empty view appears.
 */
public class BookingHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<BookingHistory.Booking> bookings;

    /**
     * Check-in and check-out come as "yyyy-MM-dd" and are shown as e.g. "05 Mar".
     */
    private SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

    public BookingHistoryAdapter(Context context, List<BookingHistory.Booking> bookings) {
        this.context = context;
        this.bookings = bookings;
    }

    /**
     * Rows are redrawn from the given list, e.g. after a booking was cancelled on its details
     * screen.
     */
    public void setData(List<BookingHistory.Booking> bookings) {
        this.bookings = bookings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookings == null ? 0 : bookings.size();
    }

    @Override
    public BookingHistory.Booking getItem(int position) {
        return bookings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_booking_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookingHistory.Booking booking = bookings.get(position);
        holder.hotelName.setText(booking.hotel.name);
        holder.hotelAddress.setText(booking.hotel.locality);
        holder.bookingCode.setText(booking.code);
        holder.stayDates.setText(formatDate(booking.checkin) + " - " + formatDate(booking.checkout));
        holder.bookingStatus.setText(BookingHistory.getBookingStatus(booking));
        holder.bookingStatus.setTextColor(context.getResources().getColor(BookingHistory.getBookingColor(booking)));
        return convertView;
    }

    /**
     * A date that does not parse is shown as it came.
     */
    private String formatDate(String date) {
        try {
            return outputDateFormat.format(inputDateFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Holds the row's views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView hotelName, hotelAddress, bookingCode, stayDates, bookingStatus;

        ViewHolder(View view) {
            hotelName = (TextView) view.findViewById(R.id.hotel_name);
            hotelAddress = (TextView) view.findViewById(R.id.hotel_address);
            bookingCode = (TextView) view.findViewById(R.id.booking_code);
            stayDates = (TextView) view.findViewById(R.id.stay_dates);
            bookingStatus = (TextView) view.findViewById(R.id.booking_status);
        }
    }
}
