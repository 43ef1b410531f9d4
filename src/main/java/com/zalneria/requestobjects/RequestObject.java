/*
 * Turns a Volley response body into an instance of responseClass. The text is first read as a JSON
 * object to check for a false success flag, then mapped with the shared ZoMapper. Any parse or
 * mapping failure becomes a VolleyError built from the raw response, so the caller sees either a
 * success holding a mapped object or an error. processData forwards to sendMessage from
 * BaseRequest.
 */
package com.zalneria.requestobjects;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to create Volley Request
 * @param <T>
 */

public class RequestObject<T> extends BaseRequest<T>
{
    /**
     * Target type passed to ZoMapper.map; the body's fields must fit it, though the mapper is
     * configured to ignore unknown properties.
     */
    Class<T> responseClass;
    
    /**
     * Constructor
     * @param method
     * @param url
     * @param listener
     * @param requestTag
     * @param requestListener
     * @param responseClass
     */

    public RequestObject(int method, String url, Response.ErrorListener listener, String requestTag,
                         AppRequestListener requestListener, Class<T> responseClass)
    {
        super(method, url, listener, requestTag, requestListener);
        this.responseClass = responseClass;
    }

    /**
     * Method that will be called when respcnse is success or fail.
     */
    @Override
    public void processData()
    {
        sendMessage();
    }

    /**
     * Method for parsing the responses.
     *
     * @param response
     */

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        responseCode = response.statusCode;

        T responseT = null;
        JSONObject json;
        try
        {
            String resString = new String(response.data);
            json = new JSONObject(resString);
            // Logs the re-serialized object, not the raw text.
            Log.v("Response :: ", "" + json.toString());

            if(json.has("success"))
            {
                if(!json.getBoolean("success"))
                {
                    setErrorResponse(new String(response.data));
                    setStatusMessage(new String(response.data));
                    return Response.error(new VolleyError(response));
                }
            }

            // Mapping reuses resString rather than json, so the body is parsed twice: once by
            // org.json for the success check and once by Jackson for the result.
            responseT = ZoMapper.getInstance().map(resString, responseClass);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return Response.error(new VolleyError(response));
        }
        catch (MapperException e)
        {
			// A mapping failure, such as a body whose shape does not fit responseClass, takes the
			// same error path as invalid JSON.
			e.printStackTrace();
            return Response.error(new VolleyError(response));
		}

        return Response.success(responseT, getCacheEntry());
    }

}
