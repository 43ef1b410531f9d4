package com.zalneria.baserequests;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;
import com.zalneria.requestmanagers.RequestPoolManager;
import com.zalneria.requestobjects.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Base for asynchronous requests. Volley's deliverResponse(T) only stores the result and hands
 * this request to RequestPoolManager. The listener is told separately, through deliverResponse()
 * on the main thread. Subclasses supply processData.
 */
public abstract class BaseRequest<T> extends Request<T> {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    protected static final int MY_SOCKET_TIMEOUT_MS = 15 * 1000;
    protected static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    protected static final int DEFAULT_BACKOFF_MULT = 2;
    protected static final int DEFAULT_MAX_RETRIES = 2;
    public Map<String, String> headers = new HashMap<String, String>();
    protected boolean status = false;
    protected String message = "";
    protected String requestTag;
    protected AppRequestListener requestListener;
    protected Handler handler;
    protected MultipartEntity multipartEntity;
    protected String jsonStringBody;

    /**
     * Parameters returned from {@link #getParams()}
     */
    protected Map<String, String> bundle;
    protected int responseCode;
    protected String errorResponse;
    protected String statusMessage;
    private T volleyResponse;
    protected RequestBody requestBody;


    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        //Disable default caching mechanism
        setShouldCache(false);
        // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier on each retry.
        // Here the attempts get 15 s, then 45 s, then 135 s.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,

                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
    }

    public BaseRequest(int method, String url, Response.ErrorListener listener, String requestTag,
                       AppRequestListener requestListener) {
        this(method, url, listener);
        this.requestTag = requestTag;
        this.requestListener = requestListener;
        // Volley's own tag is set only here. setRequestTag later changes requestTag but not the
        // tag Volley uses for cancelAll.
        super.setTag(requestTag);
    }

    public abstract void processData();

    protected void setStatusMessage(String message) {
        statusMessage = message;
    }

    public void setRequestListener(AppRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public AppRequestListener getRequestListener() {
        return requestListener;
    }

    public void setMultipartEntity(MultipartEntity multipartEntity) {
        this.multipartEntity = multipartEntity;
    }

    public MultipartEntity getMultipartEntity() {
        return multipartEntity;
    }

    public void setJsonStringBody(String jsonStringBody) {
        this.jsonStringBody = jsonStringBody;
    }

    public String getJsonStringBody() {
        return jsonStringBody;
    }

    public void setRequestTag(String tag) {
        this.requestTag = tag;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    protected Map<String, String> getBundle() {
        return bundle;
    }

    protected void setBundle(Map<String, String> mBundle) {
        this.bundle = mBundle;
    }

    /**
     * Get the headers for this request.
     *
     * @return A map containing the headers sent with the request.
     */
    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made by the caller are sent with the request.
        return headers;
    }

    public void setHeader(String title, String content) {
        headers.put(title, content);
    }

    public void setHeaders(Map<String, String> headers) {
        // Merges into the existing headers. Same-named keys are replaced and the others are kept.
        this.headers.putAll(headers);
    }

    public T getVolleyResponse() {
        return volleyResponse;
    }

    private void setVolleyResponse(T response) {
        this.volleyResponse = response;
    }

    /**
     * Returns the response code for the request
     *
     * @return The HTTP status code of a failed request, -1 when there was no connection, -2 on
     * timeout, otherwise zero
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Gets the current status message of the request.
     *
     * @return The body of the error response, or null if none was received
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Sets the error message that must be return if the request is not successful
     *
     * @param error The error response
     */
    protected void setErrorResponse(String error) {
        errorResponse = error;
    }

    /**
     * Get the error response if any.
     *
     * @return Null if there is no error else the response error.
     */
    public String getErrorResponse() {
        return errorResponse;
    }



    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Override this to change the content-type of the request. Defaults to {@code
     * application/json;charset=utf-8}
     *
     * @return Return the content-type of this request
     */
    @Override
    public String getBodyContentType() {
        // Must stay in step with getBody. A multipart entity decides both the body and its content
        // type, otherwise both are JSON.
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
        // A multipart entity takes precedence, and any JSON body or RequestBody is ignored.
        if (multipartEntity != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                multipartEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            resultBytes = bos.toByteArray();
        } else {
            // A RequestBody overwrites jsonStringBody each time the body is built. If mapping
            // fails, the previous jsonStringBody is sent instead.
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

        // Null when neither a multipart entity nor any JSON body is set.
        return resultBytes;
    }

    protected void sendMessage() {
        // A Handler on the main looper makes deliverResponse() run on the UI thread, whatever
        // thread calls this.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                deliverResponse();
            }
        };
        // The message content is never read. It only triggers handleMessage.
        handler.sendEmptyMessage(0);
    }

    public void finish() {

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // getBody in this class does not read this map, so the bundle is not written into the body
        // here.
        return bundle;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null) {
            responseCode = networkResponse.statusCode;
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String strData = new String(networkResponse.data);
            setErrorResponse(strData);
            setStatusMessage(strData);
        }
        // These checks come after the HTTP code on purpose. A timeout always reports -2 and no
        // connection -1, even if a network response was present.
        if (volleyError instanceof TimeoutError) {
            responseCode = -2;
        }
        if (volleyError instanceof NoConnectionError) {
            responseCode = -1;
        }
        return super.parseNetworkError(volleyError);
    }

    /**
     * The listener is not called here. It is notified only when deliverResponse() runs.
     */
    @Override
    protected void deliverResponse(T response) {
        //update the class variable
        setVolleyResponse(response);
        //Execute the request
        RequestPoolManager.getInstance().executeRequest(this);
    }

    /**
     * Notify the listening class when the request is completed.
     */
    protected void deliverResponse() {
        // With no listener set, the completion is silently dropped.
        if (requestListener != null) {
            requestListener.onRequestCompleted(this);
        }
    }
}
