/*
 * Request that checks the app's version with the server and records the integer app_version_status
 * from the JSON response for getAppVersionStatus.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.JSONObjectRequestObject;

import org.json.JSONException;

public class VerifyAppRequest extends JSONObjectRequestObject {

    private Context context;
    private int appVersionStatus;

    public VerifyAppRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener);
        this.context = context;
    }

    @Override
    public void processData() {

        if (getVolleyResponse() != null) {
            // getInt throws JSONException when the key is missing or its value cannot be read as
            // an int. The exception is only printed, so the status keeps its default of 0. For
            // example, {"app_version_status": 2} yields 2, while {} leaves 0.
            try {
                appVersionStatus = getVolleyResponse().getInt("app_version_status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        super.processData();

    }

    public int getAppVersionStatus() {
        return appVersionStatus;
    }
}
