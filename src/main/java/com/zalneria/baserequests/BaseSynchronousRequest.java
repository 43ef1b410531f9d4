package com.zalneria.baserequests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalneria.exceptions.MapperException;
import com.zalneria.mapper.ZoMapper;
import com.zalneria.requestobjects.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Request whose response body is mapped by ZoMapper into responseClass and passed to the
 * Response.Listener. It has a longer timeout than BaseRequest and no main-thread relay.
 */
public class BaseSynchronousRequest<T> extends Request<T> {


    protected static final int DEFAULT_BACKOFF_MULT = 2;
    protected static final int MY_SOCKET_TIMEOUT_MS = 25 * 1000;
    protected static final String PROTOCOL_CHARSET = "utf-8";
    protected static final int DEFAULT_MAX_RETRIES = 2;
    protected static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    public Map<String, String> headers = new HashMap<String, String>();

    private final Response.Listener<T> listener;
    private int responseCode;
    private String errorResponse;
    /**
     * Must be set before the response arrives, or mapping fails in parseNetworkResponse.
     */
    private Class<T> responseClass;
    protected MultipartEntity multipartEntity;
    protected String jsonStringBody;
    protected RequestBody requestBody;

    public BaseSynchronousRequest(int method, String url, Response.Listener<T> listener,
                                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        setShouldCache(false);
        // With a 25 s start and a multiplier of 2, the attempts get 25 s, then 75 s, then 225 s.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
    }

    /**
     * Returns the response code for the request
     *
     * @return The HTTP status code of a failed request, otherwise zero
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sets the error message that must be return if the request is not successful
     *
     * @param error The error response
     */
    private void setErrorResponse(String error) {
        errorResponse = error;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * Get the error response if any.
     *
     * @return Null if there is no error else the response error.
     */
    public String getErrorResponse() {
        return errorResponse;
    }

    public void setJsonStringBody(String jsonStringBody) {
        this.jsonStringBody = jsonStringBody;
    }

    public String getJsonStringBody() {
        return jsonStringBody;
    }

    public void setMultipartEntity(MultipartEntity multipartEntity) {
        this.multipartEntity = multipartEntity;
    }

    public MultipartEntity getMultipartEntity() {
        return multipartEntity;
    }

    public void setHeader(String title, String content) {
        headers.put(title, content);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Get the headers for this request.
     *
     * @return A map containing the headers sent with the request.
     */
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }


    @Override
    protected void deliverResponse(T response) {
        // The listener comes from the constructor and is never checked, so it must be non-null.
        listener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        // Errors without a network response, such as timeouts, leave responseCode at 0 and
        // errorResponse unchanged.
        if (networkResponse != null) {
            responseCode = networkResponse.statusCode;
            if (networkResponse.data != null) {
                String strData = new String(networkResponse.data);
                setErrorResponse(strData);
            }
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<T> parsedResponse;
        try {
            // Uses the platform default charset, which is UTF-8 on Android.
            String strData = new String(networkResponse.data);
            T responseData = ZoMapper.getInstance().map(strData, responseClass);
            parsedResponse = Response.success(responseData, getCacheEntry());
        } catch (Exception exception) {
            setErrorResponse(exception.getMessage());
            exception.printStackTrace();
            parsedResponse = Response.error(new VolleyError(networkResponse));
        }
        return parsedResponse;
    }

    /**
     * Override this to change the content-type of the request. Defaults to {@code
     * application/json;charset=utf-8}
     *
     * @return Return the content-type of this request
     */
    @Override
    public String getBodyContentType() {
        // Must match getBody: multipart content type if an entity is set, otherwise JSON.
        if (multipartEntity == null) {
            return PROTOCOL_CONTENT_TYPE;
        } else {
            return multipartEntity.getContentType().getValue();
        }
    }

    /**
     * Override this to set the raw body of the request, for example a string or image data.
     * A {@link MultipartEntity} is used if set, otherwise the JSON body.
     *
     * @return The body bytes
     * @throws AuthFailureError
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] resultBytes = null;
        // A multipart entity takes precedence over any JSON body or RequestBody.
        if (multipartEntity != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                multipartEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            resultBytes = bos.toByteArray();
        } else {
            // A RequestBody replaces jsonStringBody on every call. If mapping fails, the earlier
            // string is sent.
            if (requestBody != null) {
                try {
                    jsonStringBody = ZoMapper.getInstance().convertToJsonString(requestBody.get());
                } catch (MapperException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (jsonStringBody != null) {
                    resultBytes = jsonStringBody.getBytes(PROTOCOL_CHARSET);
                }
            } catch (UnsupportedEncodingException uee) {
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                        jsonStringBody, PROTOCOL_CHARSET);
            }
        }

        // Null when no body source is set.
        return resultBytes;
    }
}
