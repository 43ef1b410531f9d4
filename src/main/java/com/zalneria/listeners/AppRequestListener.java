/*
 * BaseRequest calls onRequestCompleted on the main looper after sendMessage, but only when a
 * listener is set.
 */
package com.zalneria.listeners;

import com.zalneria.baserequests.BaseRequest;

public interface AppRequestListener {
    <T> void onRequestCompleted(BaseRequest<T> request);
    <T> void onRequestStarted(BaseRequest<T> request);
    <T> void onRequestFailed(BaseRequest<T> request);
}
