package com.app.zorooms.data;

import android.content.Context;
import android.os.AsyncTask;

import com.app.zorooms.data.objects.SyncDataObject;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.database.helpers.HotelsHelper;
import com.app.zorooms.database.helpers.LocalitiesHelper;
import com.zalneria.exceptions.MapperException;
import com.zalneria.mapper.ZoMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains the methods to manage local data of the app.
 *
 * This class contains only static methods to do the following operations,
 *  1: Load asset file as String.
 *  2: Fill the data in database.
 *
 */
public class DataManager {
    /**
     * Name of the sync data asset file
     */
    private static final String SYNC_DATA_FILE_NAME = "sync.json";

    /**
     * This interface is used to get callback for when local data is filled in the database.
     */
    public interface OnFileCopiedListener {
        /**
         * This runs on the main thread after all three tables have been filled.
         */
        void onFileCopied();
    }

    /**
     * This static method is called to start filling the local data from assets in the database.
     * @param context Application context for various purpose.
     * @param listener a callback interface to get notified when the data is filled.
     */
    public static void fillLocalDataInDB(Context context,
            OnFileCopiedListener listener) {
        // AsyncTask runs the work on a background thread; execute must be called from the main
        // thread.
        new FillLocalDataInDB(context, listener).execute();
    }

    /**
     * This method loads a file from asset folder and load it as string.
     *
     * @param context Application context required to get the asset.
     * @param name Name of the file.
     * @return The data of file as string.
     */
    private static String loadFileFromAsset(Context context, String name) {
        try {
            InputStream inputStream = context.getAssets().open(name);
            // The whole asset is read in one call, with the buffer sized by available().
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers receive null when the asset cannot be opened or read.
            return null;
        }
    }

    /**
     * This class is used to fills the local data in database asynchronously.
     */
    private static class FillLocalDataInDB extends AsyncTask<Void, Void, Void> {
        private Context context; //Application context.
        private OnFileCopiedListener listener; //A call back listener.

        public FillLocalDataInDB(Context context, OnFileCopiedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs off the main thread, so database writes here do not block the UI.
            String data = loadFileFromAsset(context, SYNC_DATA_FILE_NAME); // Load asset sync file
            SyncDataObject syncData = null;
            try {
                // Map the file data in SyncDataObject
                syncData = ZoMapper.getInstance().map(data, SyncDataObject.class);
            } catch (MapperException e) {
                e.printStackTrace();
            }
            // Adding all hotels, cities and localities in database.
            HotelsHelper.getInstance(context).updateHotelsInDatabase(syncData.data.hotelAdded);
            CitiesHelper.getInstance(context).updateCitiesInDatabase(syncData.data.cityAdded);
            LocalitiesHelper.getInstance(context).updateLocalitiesInDatabase(syncData
                    .data.localityAdded);
            // The sync time is saved only after hotels, cities and localities are all written. If
            // any of those steps throws, no timestamp is recorded.
            AppPreferences.saveLastSyncTime(context, syncData.timestamp); //Saving sync time.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The listener may be null; in that case the fill runs without a callback.
            if (listener != null) {
                listener.onFileCopied(); //Notify the listener when data is inserted.
            }
            super.onPostExecute(aVoid);
        }
    }
}
