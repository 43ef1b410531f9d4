/*
 * Checks that launching LandingActivity starts RegistrationIntentService, and that running that
 * service sends the push token to the server. newProcess() is called first to reset the state
 * shared with GcmIntentServiceTest.
 */
package com.app.zorooms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.zorooms.Jobs;
import com.app.zorooms.LandingActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * At launch the push token is fetched and registered with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void launchRegistersThePushToken() throws Exception {
        GcmIntentServiceTest.newProcess();
        Jobs.server();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LandingActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Started services do not run on their own here; the captured intent is handled directly
        // on this thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the app logs that the token was registered.
                return GcmIntentServiceTest.logged("ZoRooms", "Push token registered");
            }
        });
        // The token sent is the one Play services gave.
        String token = ShadowLog.getLogsForTag("InstanceID").get(0).msg.replaceAll(".*: ", "");
        // The expected request must match exactly, including the JSON body that carries the token.
        assertTrue(Jobs.server().requests().contains("POST /api.hotel-app.example/push_token/ {\"push_token\":\"" + token + "\"}"));
    }
}
