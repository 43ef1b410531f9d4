package com.zalneria.requestobjects;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class to get the JsonArrayResponse
 */

public class JSONArrayRequestObject extends BaseRequest<JSONArray>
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

    public JSONArrayRequestObject(int method, String url, Response.ErrorListener listener,
                                  String requestTag, AppRequestListener requestListener)
    {
        super(method, url, listener, requestTag, requestListener);
    }

    /**
     * Method to Set final JsonArray response.
     * @param response
     * @return
     */

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
    {
        // The status code is recorded before parsing, so it is kept even when the body is not
        // valid JSON.
        responseCode = response.statusCode;

        JSONArray json;
        try
        {
            // The bytes are decoded with the platform default charset.
            String resString = new String(response.data);
            json = new JSONArray(resString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A body that is not a JSON array becomes an error that carries the raw network
            // response.
            return Response.error(new VolleyError(response));
        }
        // The parsed array is delivered together with the entry from getCacheEntry.
        return Response.success(json, getCacheEntry());
    }

    /**
     * Method that sends the response message.
     */

    @Override
    public void processData()
    {
        sendMessage();
    }
}
