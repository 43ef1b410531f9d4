package com.app.zorooms.booking;

/**
 * Callback invoked when an asynchronous step has completed successfully
 */
public interface OnSuccessHandler {
    void onSuccess();
}
