/*
 * Parses a Volley response body as a JSON object and turns it into an error when it carries a
 * false success flag; processData then hands off to sendMessage from BaseRequest. The status code
 * is stored in responseCode before any parsing, so it is kept even when the body is not valid
 * JSON.
 */
package com.zalneria.requestobjects;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for implementing request JsonObjectResponse.
 */

public class JSONObjectRequestObject extends BaseRequest<JSONObject>
{
    /**
     * Constructor.
     *
     * @param method
     * @param url
     * @param listener
     * @param requestTag
     * @param requestListener
     */

    public JSONObjectRequestObject(int method, String url, Response.ErrorListener listener,
                                   String requestTag, AppRequestListener requestListener)
    {
        super(method, url, listener, requestTag, requestListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        responseCode = response.statusCode;

        JSONObject json;
        try
        {
            String resString = new String(response.data);
            json = new JSONObject(resString);

            // A body with no success key counts as a success, and only an explicit false becomes
            // an error, with the raw body passed to both setters; a non-boolean success value
            // makes getBoolean throw a JSONException, which lands in the catch below.
            if(json.has("success"))
            {
                if(!json.getBoolean("success"))
                {
                    setErrorResponse(new String(response.data));
                    setStatusMessage(new String(response.data));
                    return Response.error(new VolleyError(response));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return Response.error(new VolleyError(response));
        }

        return Response.success(json, getCacheEntry());
    }

    /**
     * for processing the Data.
     */

    @Override
    public void processData()
    {
        sendMessage();
    }
}
