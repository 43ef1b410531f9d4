package com.google.android.gms.common.api;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' PendingResult (the served base 8.4.0 can't host the Places
 * stand-in): runs the call in the background, as the real one waits for its remote call, and hands
 * its result to the callback on the main thread, unless cancelled first.
 */
public final class PendingResult<R extends Result> {
    private R result;
    private ResultCallback<? super R> callback;
    private boolean canceled;

    public PendingResult(final Callable<R> call) {
        new AsyncTask<Void, Void, R>() {
            @Override
            protected R doInBackground(Void... none) {
                try {
                    return call.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            protected void onPostExecute(R made) {
                result = made;
                deliver();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Called on the main thread, as every other member. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        if (!canceled && callback != null && result != null) {
            callback.onResult(result);
            callback = null;
        }
    }

    /** The callback is no longer told the result. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
