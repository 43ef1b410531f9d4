/*
 * Request that creates a booking and keeps the returned NewBooking. After processData, its getters
 * expose the booking id, payable amount, payment mode and analytics data.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.objects.NewBooking;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

public class CreateBookingRequest extends RequestObject<NewBooking> {

    private Context context;
    private NewBooking booking;

    public CreateBookingRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, NewBooking.class);
        this.context = context;
    }

    @Override
    public void processData() {
        if (getVolleyResponse() != null) {
            booking = getVolleyResponse();
        }

        super.processData();

    }

    /**
     * Each getter dereferences booking, which is set only when processData received a response.
     * Concatenating with "" turns bookingId into a String.
     */
    public String getBookingId() {
        return "" + booking.bookingId;
    }

    /**
     * The amount is narrowed to int before being widened to double, so any fraction is dropped;
     * for example, 1499.75 is returned as 1499.0.
     */
    public double getPayableAmount() {
        return booking.payableAmount.intValue();
    }

    public int getPaymentMode() {
        return booking.paymentMode;
    }

    public NewBooking getNewBooking() {
        return booking;
    }

    public NewBooking.GaEcommerceData getGaEcommerceData() {
        return booking.gaEcommerceData;
    }
}
