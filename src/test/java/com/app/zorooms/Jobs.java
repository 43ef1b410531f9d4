package com.app.zorooms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.zorooms.network.RequestApi;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StubServer;

/**
 * What the jobs' tests share: the stub server, started once for the run on the port that the
 * setting names (a free one when it is unset), and a bounded wait that idles the main looper until
 * a reply has come.
 */
public final class Jobs {

    private static StubServer server;

    private Jobs() {
    }

    /**
     * Starts the stub server once and pauses the frame clock, so that the splash's endless background
     * pan doesn't keep the looper busy: frames run only as idleUntil advances the clock.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            String url = System.getProperty("zorooms.server");
            server = StubServer.start(url == null ? 0 : URI.create(url).getPort());
            System.setProperty("zorooms.server", server.url());
        }
        ShadowChoreographer.setPaused(true);
        return server;
    }

    /**
     * Signs a stub-server user in through the app's own request, as SignInActivity does, and waits
     * until UserManager holds the user.
     */
    public static void signIn(final Context context, String email, String password) throws Exception {
        server();
        final boolean[] done = new boolean[1];
        RequestApi.getInstance().performSignIn(email, password, new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {
            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                done[0] = true;
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {
                throw new AssertionError("sign-in failed");
            }
        }, context);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Idles the main looper, a frame at a time, until the condition holds; fails after thirty seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
