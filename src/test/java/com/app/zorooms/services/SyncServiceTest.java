/*
 * Runs the sync service's intent handler directly against the seed data and the test server, then
 * checks the request it sent, the hotels and localities it wrote and the last-sync time it stored.
 * setUp prepares the seed data through AccountJobs before the service is built, so each test
 * starts from the seed's sync time. One test syncs while online and expects additions, updates,
 * deletions and a new time. The other test removes the network and expects no request and no
 * change.
 */
package com.app.zorooms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.app.zorooms.AccountJobs;
import com.app.zorooms.Jobs;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.database.helpers.HotelsHelper;
import com.app.zorooms.database.helpers.LocalitiesHelper;
import com.app.zorooms.data.objects.Localities;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The background sync applies what changed on the server since the seed data's time.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private Application app;
    private SyncService service;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        app = RuntimeEnvironment.getApplication();
        AccountJobs.copySeedData(app);
        service = Robolectric.buildService(SyncService.class).create().get();
    }

    @Test
    public void appliesAddedUpdatedAndDeletedSinceTheLastSync() {
        // Calling onHandleIntent directly runs the handler on the test thread, so the assertions
        // below see its results without waiting.
        service.onHandleIntent(new Intent(app, SyncService.class));
        List<String> requests = Jobs.server().requests();
        // The request must carry the time stored before the sync, 1451606400, which is the value
        // the offline test still finds afterwards.
        assertTrue(requests.get(requests.size() - 1).startsWith("GET /api.hotel-app.example/sync/?timestamp=1451606400"));
        HotelsHelper hotels = HotelsHelper.getInstance(app);
        // Hotel 304 is one the sync added, 202 one it updated and 303 one it deleted; the count of
        // 14 is taken after all three changes.
        assertEquals("Aerocity Transit Hotel", hotels.getHotelsById(304).name);
        assertEquals(2099, hotels.getHotelsById(202).price);
        assertNull(hotels.getHotelsById(303));
        assertEquals(14, hotels.getAllHotelsFromDatabase().size());
        boolean aerocity = false;
        for (Localities.Locality locality : LocalitiesHelper.getInstance(app).getAllLocalitiesFromDatabase()) {
            aerocity |= locality.name.equals("Aerocity");
        }
        assertTrue(aerocity);
        // After a successful sync the stored time moves on to the server's newer value.
        assertEquals("1454284800", AppPreferences.getLastSyncTime(app));
    }

    @Test
    public void offlineItAsksNothingAndKeepsTheTime() {
        // A null active network makes the device look offline to the service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The server's request log is read before the call so that only requests made by this call
        // are counted.
        int sent = Jobs.server().requests().size();
        service.onHandleIntent(new Intent(app, SyncService.class));
        assertEquals(sent, Jobs.server().requests().size());
        // Hotel 303 is still present and the time is unchanged, so nothing from the server was
        // applied.
        assertNotNull(HotelsHelper.getInstance(app).getHotelsById(303));
        assertEquals("1451606400", AppPreferences.getLastSyncTime(app));
    }
}
