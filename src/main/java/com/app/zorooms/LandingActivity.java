/*
 * Shows a splash screen that pans a height-scaled background image back and forth, collects launch
 * data, then hands off to the walkthrough on first launch or to the home screen otherwise.
 * onCreate posts a runnable that scales the image and starts the pan. On first launch that
 * runnable also fills the local database before calling verifyApp. verifyApp either fetches
 * settings from the server and saves them to AppPreferences, or waits briefly when offline; every
 * path ends in startApp, which opens the next screen and finishes this one. Location is fetched in
 * parallel, after a runtime grant where one is needed, and the nearest city is saved.
 */
package com.app.zorooms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.DataManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.database.OnQueryCompleteListener;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.services.RegistrationIntentService;
import com.app.zorooms.services.SyncService;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.CurrentLocationTracker;
import com.apsalar.sdk.Apsalar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draranix.api.GcmClient;
import com.draranix.api.auth.DraranixCredentials;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.JSONObjectRequestObject;

import org.json.JSONObject;

/**
 * Splash activity that pans the background image and redirects to
 * WalkThroughActivity or HomeActivity.
 */
public class LandingActivity extends BaseActivity {
    /**
     * Shared by the initial scaling and every animation frame; the frame listener rebuilds it, so
     * it always holds the scale followed by the current horizontal offset.
     */
    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;

    private static final int DURATION = 12000;
    /**
     * Ratio of the view's height to the drawable's own height, applied to both axes so the image
     * fills the view's height and keeps its aspect ratio.
     */
    private float scaleFactor;
    private static final int RIGHT_TO_LEFT = 1;
    private static final int LEFT_TO_RIGHT = 2;
    /**
     * Which edge the current sweep moves toward; it is flipped when each sweep ends.
     */
    private int direction = RIGHT_TO_LEFT;
    private ImageView backgroundImageView, logoView;
    /**
     * Reused holder for the drawable's bounds after mapping through the matrix; its left edge
     * gives the current horizontal offset.
     */
    private RectF displayRect = new RectF();
    private GoogleCloudMessaging gcm;
    private String regId;

    public static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 100;
    CurrentLocationTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        sendActivityToGA("Splash");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        /* Remove single instance of booking */
        CurrentBookingManager.getInstance(this).destroyInstance();
        backgroundImageView = (ImageView) findViewById(R.id.background);
        logoView = (ImageView) findViewById(R.id.logo);
        logoView.setAlpha(0f);
        logoView.animate().alpha(1f).setDuration(500);
        // Posted so it runs after layout, when getHeight returns the real view height rather than
        // 0.
        backgroundImageView.post(new Runnable() {
            @Override
            public void run() {
                // For example, a view 1920 px tall showing a drawable 960 px tall gives a factor
                // of 2.0.
                scaleFactor = (float) backgroundImageView.getHeight()
                        / backgroundImageView.getDrawable().getIntrinsicHeight();
                matrix.postScale(scaleFactor, scaleFactor);
                backgroundImageView.setImageMatrix(matrix);
                animateBackground();
                // The first-launch flag is cleared only in startApp, so it is still true here and
                // the database copy finishes before verification starts.
                if (AppPreferences.isFirstTimeLaunch(LandingActivity.this)) {
                    DataManager.fillLocalDataInDB(LandingActivity.this, new DataManager.OnFileCopiedListener() {
                        @Override
                        public void onFileCopied() {
                            verifyApp();
                        }
                    });
                } else {
                    verifyApp();
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progress = (ProgressBar) findViewById(R.id.loader);
            // The multiply colour zeroes red, green and blue and the add colour sets them to full,
            // so the spinner is drawn white while keeping its own alpha.
            progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0x00FFFFFF));
        }


        tracker = new CurrentLocationTracker();
        // From M onward, location needs a runtime grant; if it is missing, the fetch is deferred
        // to onRequestPermissionsResult. Earlier versions grant it at install, so the fetch starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!tracker.canAccessLocation(LandingActivity.this)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
            } else {
                if (!tracker.getLocation(LandingActivity.this, new LocationFetchListener())) {
                    AppUtils.logMessage("Location Provider Not Available");
                }
            }
        } else {
            if (!tracker.getLocation(LandingActivity.this, new LocationFetchListener())) {
                AppUtils.logMessage("Location Provider Not Available");
            }
        }


        // The registration service is started only when checkPlayServices returns true.
        if (checkPlayServices()) {
            /* Start service to register app for Google play services */
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        /* APSALAR */
        Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
        Apsalar.setFBAppId(getString(R.string.app_id));
        mGcmClient = GcmClient.getClient(new DraranixCredentials(
                "YOUR_DRARANIX_API_KEY",
                "YOUR_DRARANIX_API_SECRET"
        ), this);

        UserManager userManager = UserManager.getInstance(this);
        // The client is initialized with the user's email only when a user is logged in.
        if (userManager != null && userManager.isLoggedIn()) {
            mGcmClient.initialize(String.valueOf(userManager.getUser().email));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request code is handled. A denied or cancelled request fetches
        // nothing, so the saved coordinates and city stay as they were.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!tracker.getLocation(LandingActivity.this, new LocationFetchListener())) {
                        AppUtils.logMessage("Location Provider Not Available");
                    }
                }
                return;
            }
        }


    }


    /**
     * Saves the fetched coordinates, then asks CitiesHelper asynchronously for the nearest city
     * and saves that city's id. A null location saves nothing.
     */
    private class LocationFetchListener implements CurrentLocationTracker.LocationResult {
        @Override
        public void gotLocation(Location location) {
            if (location != null) {
                AppPreferences.saveUserLatitude(LandingActivity.this, location.getLatitude());
                AppPreferences.saveUserLongitude(LandingActivity.this, location.getLongitude());
                CitiesHelper.getInstance(LandingActivity.this).getNearestCityAsync(LandingActivity.this, location.getLatitude(), location.getLongitude(), new OnQueryCompleteListener() {
                    @Override
                    public void onQueryCompleted(Object object) {
                        // A null result means no city was found, and the previously saved nearest
                        // city is kept.
                        if (object!=null){
                            AppPreferences.saveNearestCity(LandingActivity.this, ((Cities.City) object).id);
                        }
                    }
                });
            }
        }
    }

    /**
     * Recomputes the image bounds from the matrix left by the last sweep, so each sweep starts
     * where the previous one ended. Right-to-left slides the image until its right edge meets the
     * view's right edge. For example, with a scaled width of 3000, a view width of 1080 and left
     * at 0, the target is 0 - (3000 - 1080) = -1920.
     */
    private void animateBackground() {
        updateDisplayRect();
        if (direction == RIGHT_TO_LEFT) {
            final float targetX = displayRect.left
                    - (displayRect.right - backgroundImageView.getWidth());
            animate(displayRect.left, targetX);
        } else {
            // An offset of 0 puts the image's left edge back at the view's left edge.
            final float targetX = 0;
            animate(displayRect.left, targetX);
        }
    }

    /**
     * Animates the horizontal offset from sourceX to targetX over DURATION ms with easing at both
     * ends; the end listener below chains the next sweep.
     */
    private void animate(float sourceX, float targetX) {
        animator = ValueAnimator.ofFloat(sourceX, targetX);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                // Rebuilding from reset each frame keeps the offset absolute; adding postTranslate
                // to the previous frame's matrix would pile the offsets up.
                matrix.reset();
                matrix.postScale(scaleFactor, scaleFactor);
                matrix.postTranslate(currentValue, 0);
                backgroundImageView.setImageMatrix(matrix);
            }
        });
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Flipping direction and restarting gives an endless back-and-forth pan until the
                // activity is destroyed.
                if (direction == RIGHT_TO_LEFT) {
                    direction = LEFT_TO_RIGHT;
                } else {
                    direction = RIGHT_TO_LEFT;
                }
                animateBackground();
            }
        });
        animator.start();
    }

    @Override
    protected void onResume() {
        // Animator pause and resume exist only from KITKAT, so on older versions the pan keeps
        // running while the screen is paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && animator != null) {
            animator.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && animator != null) {
            animator.pause();
        }
        // Unregisters Apsalar's receiver when the screen leaves the foreground.
        Apsalar.unregisterApsalarReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The end listener is removed first, as cancelling would otherwise start the next sweep.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Maps the drawable's unscaled bounds through the current matrix, so displayRect.left is the
     * current offset and its width is the scaled width.
     */
    private void updateDisplayRect() {
        displayRect.set(0, 0, backgroundImageView.getDrawable()
                        .getIntrinsicWidth(),
                backgroundImageView.getDrawable().getIntrinsicHeight()
        );
        matrix.mapRect(displayRect);
    }

    /**
     * Every branch ends in startApp, so the splash always leaves, whether the request succeeds,
     * fails or the device is offline.
     */
    private void verifyApp() {
        if (AppUtils.isConnected(this)) {
            // The sync service is started only when a connection is available.
            startService(new Intent(this, SyncService.class));

            RequestApi.getInstance().verifyApp(new AppRequestListener() {
                @Override
                public <T> void onRequestStarted(BaseRequest<T> baseRequest) {

                }

                @Override
                public <T> void onRequestCompleted(BaseRequest<T> request) {
                    if (request instanceof JSONObjectRequestObject) {
                        JSONObject response = ((JSONObjectRequestObject) request).getVolleyResponse();
                        // optBoolean returns false when the key is missing, so a response without
                        // the flag turns the referral program off.
                        boolean isReferralProgramActive = response.optBoolean("isReferralProgramActive");
                        AppPreferences.saveReferralProgramActive(LandingActivity.this, isReferralProgramActive);
                        JSONObject data = response.optJSONObject("data");
                        String type = response.optString("type");

                        JSONObject refundData = response.optJSONObject("refund_policy");
                        // A missing policy object leaves the saved title and description
                        // unchanged. When the object is present, a missing or empty field is saved
                        // as an empty string, which overwrites the earlier value.
                        if (refundData != null) {
                            String refundTitle = refundData.optString("title");
                            if (!TextUtils.isEmpty(refundTitle)) {
                                AppPreferences.saveRefundTitle(getApplicationContext(), refundTitle);
                            } else {
                                AppPreferences.saveRefundTitle(getApplicationContext(), "");
                            }
                            String refundDescription = refundData.optString("detailed_description");
                            if (!TextUtils.isEmpty(refundDescription)) {
                                AppPreferences.saveRefundDescription(getApplicationContext(), refundDescription);
                            } else {
                                AppPreferences.saveRefundDescription(getApplicationContext(), "");
                            }
                        }

                        JSONObject zoCashPolicyData = response.optJSONObject("zo_cash_policy");
                        if (zoCashPolicyData != null) {
                            String zoCashPolicyTitle = zoCashPolicyData.optString("title");
                            if (!TextUtils.isEmpty(zoCashPolicyTitle)) {
                                AppPreferences.saveZoCashPolicyTitle(getApplicationContext(), zoCashPolicyTitle);
                            } else {
                                AppPreferences.saveZoCashPolicyTitle(getApplicationContext(), "");
                            }
                            String zoCashPolicyDescription = zoCashPolicyData.optString("detailed_description");
                            if (!TextUtils.isEmpty(zoCashPolicyDescription)) {
                                AppPreferences.saveZoCashPolicyDescription(getApplicationContext(), zoCashPolicyDescription);
                            } else {
                                AppPreferences.saveZoCashPolicyDescription(getApplicationContext(), "");
                            }
                        }


                        // type and data come from the response and may be empty or null; startApp
                        // adds only the non-null ones to the intent.
                        startApp(type, data);
                    } else {
                        // A completed request that is not a JSON object request still moves on,
                        // just without extras.
                        startApp(null, null);
                    }
                }

                @Override
                public <T> void onRequestFailed(BaseRequest<T> baseRequest) {
                    // On failure the app still moves on, with no server data passed to the home
                    // screen.
                    startApp(null, null);
                }
            }, this);
        } else {
            /* If no net connection, wait for  .5 sec and then go to home activity/ walkthrough   */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startApp(null, null);
                }
            }, 500);
        }
    }

    /**
     * Start the walkthrough/Homeactivity based on whether it is 1st time launch.
     */
    private void startApp(String type, JSONObject data) {
        // The flag is cleared only after the walkthrough is started, and extras from the server
        // are used only on later launches.
        if (AppPreferences.isFirstTimeLaunch(this)) {
            startActivity(new Intent(this, WalkThroughActivity.class));
            AppPreferences.saveFirstTimeLaunch(this, false);
        } else {
            Intent intent = new Intent(LandingActivity.this, HomeActivity.class);
            if (type != null) {
                intent.putExtra("type", type);
            }
            if (data != null) {
                // The JSON object is passed as a string extra, so the home screen has to parse it
                // again.
                intent.putExtra("data", data.toString());
            }
            startActivity(intent);
        }
        // Finishing removes the splash from the back stack, so pressing back does not return to
        // it.
        finish();
    }
}
