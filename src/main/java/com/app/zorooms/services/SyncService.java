/*
 * Pulls incremental changes from the server on the IntentService worker thread and applies them to
 * the local hotel, city and locality tables. onHandleIntent asks RequestApi for all changes since
 * the stored last sync time and maps the JSON response to a SyncDataObject. It then writes added
 * and updated rows, deletes removed hotels, and stores the server's timestamp as the new last sync
 * time. A failed request or an unmappable response is retried immediately, up to a fixed number of
 * attempts.
 */
package com.app.zorooms.services;

import android.app.IntentService;
import android.content.Intent;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.objects.SyncDataObject;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.database.helpers.HotelsHelper;
import com.app.zorooms.database.helpers.LocalitiesHelper;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.ServiceHandlerResponse;
import com.app.zorooms.utils.AppUtils;
import com.zalneria.exceptions.MapperException;
import com.zalneria.mapper.ZoMapper;

public class SyncService extends IntentService {

    private static final String SERVICE_TAG = "Sync";

    /**
     * Because the counter is decremented before each attempt, a value of 5 allows four requests.
     */
    private static final int MAX_RETRY_COUNT = 5;

    // Must create a default constructor
    public SyncService() {
        // Used to name the worker thread, important only for debugging.
        super(SERVICE_TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate(); // if you override onCreate(), make sure to call super().
        // If a Context object is needed, call getApplicationContext() here.
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no connection, the intent is dropped without any request or retry.
        if (AppUtils.isConnected(getApplicationContext())) {
            int retryCount = MAX_RETRY_COUNT;
            boolean retry = true;
            while (retry) {
                // Trace: retryCount goes 5 to 4, 3, 2 and 1 across four attempts. On the fifth
                // pass it reaches 0, and the method returns without saving a new sync time.
                if (--retryCount <= 0)
                    return;
                // Runs synchronously, so the worker thread waits here until the server answers.
                ServiceHandlerResponse serviceHandlerResponse = RequestApi.getInstance().performSyncSynchronous(AppPreferences.getLastSyncTime(getApplicationContext()), getApplicationContext());
                if (serviceHandlerResponse != null && serviceHandlerResponse.getResponse() != null && serviceHandlerResponse.getResponseCode() == 200) {
                    AppUtils.logMessage(serviceHandlerResponse.getResponse());
                    SyncDataObject syncDataObject = null;
                    try {
                        // A mapping failure leaves syncDataObject null, and the check below then
                        // treats it like a failed request and retries.
                        syncDataObject = ZoMapper.getInstance().map(serviceHandlerResponse.getResponse(), SyncDataObject.class);
                    } catch (MapperException e) {
                    }

                    if (syncDataObject != null && syncDataObject.data != null) {
                        // Additions are written first, then updates, and hotel deletions run after
                        // all writes from this response.
                        if (syncDataObject.data.hotelAdded != null)
                            HotelsHelper.getInstance(getApplicationContext()).updateHotelsInDatabase(syncDataObject.data.hotelAdded);
                        if (syncDataObject.data.cityAdded != null)
                            CitiesHelper.getInstance(getApplicationContext()).updateCitiesInDatabase(syncDataObject.data.cityAdded);
                        if (syncDataObject.data.localityAdded != null)
                            LocalitiesHelper.getInstance(getApplicationContext()).updateLocalitiesInDatabase(syncDataObject.data.localityAdded);
                        if (syncDataObject.data.localityAdded != null)
                            LocalitiesHelper.getInstance(getApplicationContext()).updateLocalitiesInDatabase(syncDataObject.data.localityAdded);
                        if (syncDataObject.data.hotelUpdated != null)
                            HotelsHelper.getInstance(getApplicationContext()).updateHotelsInDatabase(syncDataObject.data.hotelUpdated);
                        if (syncDataObject.data.cityUpdated != null)
                            CitiesHelper.getInstance(getApplicationContext()).updateCitiesInDatabase(syncDataObject.data.cityUpdated);
                        if (syncDataObject.data.localityUpdated != null)
                            LocalitiesHelper.getInstance(getApplicationContext()).updateLocalitiesInDatabase(syncDataObject.data.localityUpdated);

                        if (syncDataObject.data.hotelDeleted != null) {
                            for (int i = 0; i < syncDataObject.data.hotelDeleted.size(); i++)
                                HotelsHelper.getInstance(getApplicationContext()).deleteHotelInDatabase(syncDataObject.data.hotelDeleted.get(i).id);
                        }
                        //deletion pending for cities and localities
                        AppPreferences.saveLastSyncTime(getApplicationContext(), syncDataObject.timestamp);
                        // This is the only exit that ends the loop early, and it is reached only
                        // after the changes and the server timestamp are stored. Every other path
                        // keeps looping until the attempts run out.
                        retry = false;
                    }

                }
            }
        }
    }
}
