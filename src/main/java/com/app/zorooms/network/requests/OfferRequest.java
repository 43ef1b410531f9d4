/*
 * Holds the offers parsed from a response: processData stores them and then lets the base class
 * carry on, so getData can return them afterward.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.objects.Offers;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

/**
 * Holds the parsed offers until the caller reads them.
 */
public class OfferRequest extends RequestObject<Offers> {

    private Context context;
    private Offers data;

    public OfferRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, Offers.class);
        this.context = context;
    }

    @Override
    public void processData() {

        // Data stays null when the response is absent.
        if (getVolleyResponse() != null) {
            data = getVolleyResponse();
        }

        // Called last so the offers are already stored before the base class continues.
        super.processData();

    }

    /**
     * Null until processData has run with a response.
     */
    public Offers getData() {
        return data;
    }
}
