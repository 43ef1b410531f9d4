package com.app.zorooms.network;

/**
 * Result of a blocking call (RequestApi.performSyncSynchronous): the body as text and the HTTP
 * status code. After a failure the body is the error body, or null when no reply came.
 */
public class ServiceHandlerResponse {

    private final String response;
    private final int responseCode;

    public ServiceHandlerResponse(String response, int responseCode) {
        this.response = response;
        this.responseCode = responseCode;
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return response;
    }
}
