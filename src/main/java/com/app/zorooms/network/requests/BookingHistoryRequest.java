/*
 * Request that fetches booking history and keeps the BookingHistory parsed by the superclass. Once
 * processData has run, callers read the result through getData.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.objects.BookingHistory;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

public class BookingHistoryRequest extends RequestObject<BookingHistory> {

    private Context context;
    private BookingHistory data;

    public BookingHistoryRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, BookingHistory.class);
        this.context = context;
    }

    @Override
    public void processData() {
        // With no parsed response the field stays null, so getData returns null.
        if (getVolleyResponse() != null) {
            data = getVolleyResponse();
        }

        super.processData();

    }

    /**
     * Returns null until processData has stored a response.
     */
    public BookingHistory getData() {
        return data;
    }
}
