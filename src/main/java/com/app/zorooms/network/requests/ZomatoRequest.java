/*
 * Receives a response parsed into the data type given to the base class, keeps it in a field
 * during processData, and exposes it through getData once the base class has been called.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.objects.ZomatoData;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

/**
 * Same pattern as the other typed requests, holding ZomatoData.
 */
public class ZomatoRequest extends RequestObject<ZomatoData> {

    private Context context;
    private ZomatoData data;

    public ZomatoRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, ZomatoData.class);
        this.context = context;
    }

    @Override
    public void processData() {

        // Data stays null if the response is absent.
        if (getVolleyResponse() != null) {
            data = getVolleyResponse();
        }

        // The base call follows the assignment, so the stored data is in place when the base class
        // continues.
        super.processData();

    }

    public ZomatoData getData() {
        return data;
    }
}
