/*
 * Three outcome callbacks, each given a Context; completion alone carries a response, and error
 * alone carries an Exception.
 */
package com.zalneria.listeners;

import android.content.Context;

public interface ImageUploadListener {
    <T> void onRequestCompleted(Context context, T response);
    <T> void onRequestError(Context context, Exception e);
    <T> void onRequestFailed(Context context);
}
