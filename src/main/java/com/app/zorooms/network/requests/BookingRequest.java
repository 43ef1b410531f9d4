/*
 * Wraps a request whose response is a single booking record: processData copies the parsed
 * response into a field and then hands off to the base class, so getData can read it afterward.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.objects.BookingHistory;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

/**
 * Same pattern as BookingHistoryRequest, but for a single booking.
 */
public class BookingRequest extends RequestObject<BookingHistory.SingleBooking> {

    private Context context;
    private BookingHistory.SingleBooking data;

    public BookingRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, BookingHistory.SingleBooking.class);
        this.context = context;
    }

    @Override
    public void processData() {
        // With no response, data stays null and getData() returns null.
        if (getVolleyResponse() != null) {
            data = getVolleyResponse();
        }

        // Runs after the assignment, so the booking is already stored when the base class
        // continues its processing.
        super.processData();

    }

    public BookingHistory.SingleBooking getData() {
        return data;
    }
}
