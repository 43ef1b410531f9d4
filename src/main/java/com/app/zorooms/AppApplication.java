package com.app.zorooms;

import android.app.Application;

import com.app.zorooms.network.RequestApi;
import com.evrevex.tracking.Cube26Tracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Sets up, once per process, what the screens use without setting it up themselves: the image
 * loader, the Google Analytics tracker and the event tracker.
 */
public class AppApplication extends Application {

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
    private static final String EVREVEX_APP_ID = "YOUR_EVREVEX_APP_ID";

    /**
     * Set in onCreate, which runs before any activity or service, so the screens always get it.
     */
    private static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // displayImage and loadImageSync throw until the loader has a configuration. Its downloads
        // follow the setting, like every other request the app sends.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        return super.createConnection(RequestApi.rewrite(url), extra);
                    }
                }).build());
        mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        // Sends "activated" on the first run and "app_engagement" after, plus any unsent events.
        Cube26Tracker.init(this, EVREVEX_APP_ID, false);
    }

    /**
     * The app's one Google Analytics tracker.
     */
    public static Tracker getTracker() {
        return mTracker;
    }
}
