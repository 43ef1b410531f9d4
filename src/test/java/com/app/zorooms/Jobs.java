package com.app.zorooms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the jobs' tests share: the stub server, started once for the run with the setting pointed at
 * it, and a bounded wait that idles the main looper until a reply has come.
 */
public final class Jobs {

    private static StubServer server;

    private Jobs() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("zorooms.server", server.url());
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
