/*
 * Tests the request layer against the test server. Queued requests made through RequestApi report
 * to an AppRequestListener, which Outcome records and polls for. A reply with "success": false
 * counts as a failure even with HTTP 200. A synchronous request runs on a worker thread, and
 * SharePhotoAsyncTask uploads a multipart file and maps the JSON reply to a bean.
 */
package com.zalneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.app.zorooms.Jobs;
import com.app.zorooms.data.objects.Offers;
import com.app.zorooms.data.objects.User;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.ServiceHandlerResponse;
import com.app.zorooms.network.requests.OfferRequest;
import com.app.zorooms.services.GcmIntentServiceTest;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.listeners.ImageUploadListener;
import com.zalneria.tasks.SharePhotoAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request framework: queued requests mapped to beans, "success": false as a failure,
 * synchronous requests and the photo upload task.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFrameworkTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        GcmIntentServiceTest.newProcess();
        Jobs.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Collects the one outcome of a queued request. */
    private static class Outcome implements AppRequestListener {
        /**
         * Each field is set by its callback, and await returns as soon as either is set.
         */
        BaseRequest<?> done, failed;

        @Override
        public <T> void onRequestStarted(BaseRequest<T> request) {
        }

        @Override
        public <T> void onRequestCompleted(BaseRequest<T> request) {
            done = request;
        }

        @Override
        public <T> void onRequestFailed(BaseRequest<T> request) {
            failed = request;
        }

        Outcome await() throws Exception {
            Jobs.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done != null || failed != null;
                }
            });
            return this;
        }
    }

    @Test
    public void queuedRequestIsMappedToItsBean() throws Exception {
        Outcome outcome = new Outcome();
        RequestApi.getInstance().getOffers(outcome, app);
        // The completed request is an OfferRequest whose data is already mapped to the Offers
        // bean.
        Offers offers = ((OfferRequest) outcome.await().done).getData();
        // The expired coupon is no offer.
        assertEquals(2, offers.data.size());
        assertEquals("ZOFIRST", offers.data.get(0).code);
    }

    @Test
    public void successFalseIsAFailureWithTheServerMessage() throws Exception {
        Outcome signIn = new Outcome();
        RequestApi.getInstance().performSignIn("asha@example.com", "wrong", signIn, app);
        BaseRequest<?> failed = signIn.await().failed;
        // The HTTP status is 200, yet the request failed, because the body says success is false.
        // The error response holds that body.
        assertEquals(200, failed.getResponseCode());
        assertFalse(new JSONObject(failed.getErrorResponse()).getBoolean("success"));

        // The same for a request read as plain JSON.
        Outcome token = new Outcome();
        // An empty push token is refused by the server. The request, read as plain JSON, also
        // fails and carries the server's message.
        RequestApi.getInstance().sendPushToken("", token, app);
        assertEquals("The push token is missing", new JSONObject(token.await().failed.getErrorResponse()).getString("message"));
    }

    @Test
    public void synchronousRequestAnswersOnTheCallersThread() throws Exception {
        final Context context = app;
        // The synchronous call blocks until the reply arrives, so it runs on an executor thread
        // while the test waits on the Future.
        Future<ServiceHandlerResponse> sync = Executors.newSingleThreadExecutor().submit(new Callable<ServiceHandlerResponse>() {
            @Override
            public ServiceHandlerResponse call() {
                return RequestApi.getInstance().performSyncSynchronous("", context);
            }
        });
        ServiceHandlerResponse response = sync.get();
        assertEquals(200, response.getResponseCode());
        // The response wraps the server's JSON, whose data object reports the sync changes such as
        // hotel_added.
        assertTrue(new JSONObject(response.getResponse().toString()).getJSONObject("data").has("hotel_added"));
    }

    @Test
    public void photoIsUploadedAndTheReplyMapped() throws Exception {
        File photo = new File(app.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // The photo is 3000 zero bytes, so the multipart body, with its boundaries and headers,
        // lands between 3000 and 3999 bytes, as the pattern below expects.
        out.write(new byte[3000]);
        out.close();
        // The one-element array lets the anonymous listener pass back a User, an exception or the
        // string "failed".
        final Object[] reply = new Object[1];
        new SharePhotoAsyncTask<User>(app, RequestApi.rewrite(RequestApi.USER_PROFILE), photo, new ImageUploadListener() {
            @Override
            public <T> void onRequestCompleted(Context context, T response) {
                reply[0] = response;
            }

            @Override
            public <T> void onRequestError(Context context, Exception e) {
                reply[0] = e;
            }

            @Override
            public <T> void onRequestFailed(Context context) {
                reply[0] = "failed";
            }
        }, null, null, User.class, new MultipartEntity()).execute();
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        // Without a session the server refuses the picture, in its JSON reply.
        assertEquals("Please sign in first", ((User) reply[0]).message);
        boolean whole = false;
        for (String request : Jobs.server().requests()) {
            whole |= request.matches("POST /api.hotel-app.example/userprofile/ \\[multipart, 3\\d\\d\\d bytes\\]");
        }
        assertTrue(whole);
    }
}
