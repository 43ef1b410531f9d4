package com.app.zorooms;

import android.support.v7.app.AppCompatActivity;

import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.draranix.api.GcmClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Parent of every activity of the app: screen tracking, the Play services check and the push
 * subscriber client that LandingActivity creates once for the whole process.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created by LandingActivity on each launch; null in a process that did not start there, so
     * every user checks it before tracking.
     */
    public static GcmClient mGcmClient;

    /**
     * Records a view of this screen under the given name (Google Analytics and Localytics).
     */
    protected void sendActivityToGA(String screenName) {
        AnalyticsUtils.sendScreenView(screenName);
    }

    /**
     * True when Google Play services can be used on this device, which push registration needs.
     * Like the push subscriber client's own check, any other answer only logs and skips it.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            AppUtils.logMessage("Google Play services are not available: " + resultCode);
            return false;
        }
        return true;
    }
}
