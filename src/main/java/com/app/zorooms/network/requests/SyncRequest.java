/*
 * Applies an incremental data sync to the local database. The JSON response is mapped into a
 * SyncDataObject. Added and updated hotels, cities and localities are written through their
 * helpers, and deleted hotels are then removed by id. The server timestamp is saved as the last
 * sync time only after those writes. The mapped object stays available through getData.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.objects.SyncDataObject;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.database.helpers.HotelsHelper;
import com.app.zorooms.database.helpers.LocalitiesHelper;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;
import com.zalneria.requestobjects.JSONObjectRequestObject;

public class SyncRequest extends JSONObjectRequestObject {

    private Context context;
    private SyncDataObject data;

    public SyncRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener);
        this.context = context;
    }

    @Override
    public void processData() {
        if (getVolleyResponse() != null) {

            // A mapping failure is only printed, so data stays null. The database is not touched
            // and the sync time is not advanced, so the next sync starts from the same point.
            try {
                data = ZoMapper.getInstance().map(getVolleyResponse().toString(), SyncDataObject.class);
            } catch (MapperException e) {
                e.printStackTrace();
            }

            if (data != null) {
                // Each list is applied only when present. Additions and updates go through the
                // same update method of each helper.
                if (data.data.hotelAdded != null) {
                    HotelsHelper.getInstance(context).updateHotelsInDatabase(data.data.hotelAdded);
                }
                if (data.data.cityAdded != null) {
                    CitiesHelper.getInstance(context).updateCitiesInDatabase(data.data.cityAdded);
                }
                if (data.data.localityAdded != null) {
                    LocalitiesHelper.getInstance(context).updateLocalitiesInDatabase(data.data.localityAdded);
                }
                if (data.data.localityAdded != null) {
                    LocalitiesHelper.getInstance(context).updateLocalitiesInDatabase(data.data.localityAdded);
                }
                if (data.data.hotelUpdated != null) {
                    HotelsHelper.getInstance(context).updateHotelsInDatabase(data.data.hotelUpdated);
                }
                if (data.data.cityUpdated != null) {
                    CitiesHelper.getInstance(context).updateCitiesInDatabase(data.data.cityUpdated);
                }
                if (data.data.localityUpdated != null) {
                    LocalitiesHelper.getInstance(context).updateLocalitiesInDatabase(data.data.localityUpdated);
                }
                // Deletions run after additions and updates. A hotel that is updated and deleted
                // in the same sync therefore ends up removed.
                if (data.data.hotelDeleted != null) {
                    for (int i = 0; i < data.data.hotelDeleted.size(); i++) {
                        HotelsHelper.getInstance(context).deleteHotelInDatabase(data.data.hotelDeleted.get(i).id);
                    }
                }
                // Saving the timestamp last means it records a point whose changes have all been
                // applied.
                AppPreferences.saveLastSyncTime(context, data.timestamp);
            }
        }

        super.processData();
    }

    /**
     * Null if no response arrived or mapping failed.
     */
    public SyncDataObject getData() {
        return data;
    }
}
