/*
 * Checks whether a cab ride is available to a hotel and, if so, wires a button that opens a ride
 * selection dialog. After init gets the device location and saves it in preferences, the instance
 * requests pickup time estimates there. When that list is non-empty it keeps them and requests
 * fare estimates from the saved location to the hotel. The instance listens to both requests
 * itself and tells them apart by tag. Only when both lists are non-empty does it show the shortest
 * pickup time and attach the click handler; otherwise it reports through the optional listener and
 * shows a no-cab text. Two static helpers each make a single request for callers without views.
 */
package com.app.zorooms.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.data.objects.Hotels;
import com.app.zorooms.data.objects.UberData;
import com.app.zorooms.dialogfragments.SelectUberDialog;
import com.app.zorooms.network.RequestApi;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;
import com.zalneria.requestobjects.JSONObjectRequestObject;

import org.json.JSONObject;

public class UberRideManager implements AppRequestListener{

    /**
     * The button and its label may both be null, leaving the listener as the only output. When the
     * button is set the label must be too, because several label writes are guarded only by the
     * button check.
     */
    private View uberButton;
    private TextView timeEstimateView;
    /**
     * Must be an Activity when init runs, since init casts it for the location access check.
     */
    private Context context;
    /**
     * Each public constructor sets one of these two hotel fields. Code reads hotelBooking first
     * and falls back to hotelDetail when it is null.
     */
    private BookingHistory.Hotel hotelBooking;
    private Hotels.Hotel hotelDetail;
    /**
     * Set from the time response and read when the fare response arrives, so the fare step depends
     * on the time step having completed on this instance first.
     */
    private UberData.EstimatesTime estimatesTime;
    private FragmentManager fragmentManager;
    private UberAvailabilityListener mListener;

    /**
     * uberNotAvailableForLocation means no pickup times were found, or no fares in the static fare
     * check. uberNotAvailableForDestination means times were found but no fares. onError covers
     * failed requests and some mapping failures.
     */
    public interface UberAvailabilityListener{
        public void uberNotAvailableForLocation();
        public void uberNotAvailableForDestination();
        public void uberAvailable(UberData.EstimatesTime estimatesTime);
        public void onError();
    }

    /**
     * A package-private constructor that leaves every field null.
     */
    UberRideManager(){}

    public UberRideManager(Context context, FragmentManager fragmentManager, View uberButton, TextView timeEstimateView, BookingHistory.Hotel hotelBooking){
        this.context = context;
        this.uberButton = uberButton;
        this.timeEstimateView = timeEstimateView;
        this.fragmentManager = fragmentManager;
        this.hotelBooking = hotelBooking;
    }

    public UberRideManager(Context context, FragmentManager fragmentManager, View uberButton, TextView timeEstimateView, Hotels.Hotel hotelDetail){
        this.context = context;
        this.uberButton = uberButton;
        this.timeEstimateView = timeEstimateView;
        this.fragmentManager = fragmentManager;
        this.hotelDetail = hotelDetail;
    }

    public void setUberAvailabiltyListener(UberAvailabilityListener listener){
        this.mListener = listener;
    }

    /**
     * Shows the button with a searching text right away. If location access is not granted, or the
     * location comes back null, the flow stops there and the searching text remains.
     */
    public void init(){
        if(uberButton != null){
            uberButton.setVisibility(View.VISIBLE);
            timeEstimateView.setText(R.string.searching_uber);
        }
        CurrentLocationTracker currentLocationTracker = new CurrentLocationTracker();
        if(currentLocationTracker.canAccessLocation((Activity) context)) {
            currentLocationTracker.getLocation(context, new CurrentLocationTracker.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    if (location != null) {
                        AppPreferences.saveUserLatitude(context, location.getLatitude());
                        AppPreferences.saveUserLongitude(context, location.getLongitude());
                        // Starts the two-step chain; the response returns to this instance's
                        // onRequestCompleted.
                        RequestApi.getInstance().getUberTimeEstimates(location.getLatitude(), location.getLongitude(), UberRideManager.this, context);
                    }
                }
            });
        }
    }

    /**
     * Checks fares from the user's last saved coordinates, saved for instance by init, to the
     * given point. A non-empty price list reports available with null estimates, since no time
     * request is made here.
     */
    public static void checkUberAvailabilityForMeInCity(final Context context, final double latitude, final double longitude, final UberAvailabilityListener uberListener){
        RequestApi.getInstance().getUberFareEstimates(AppPreferences.getUserLatitude(context),
                AppPreferences.getUserLongitude(context), latitude, longitude, new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {

            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                if (request instanceof JSONObjectRequestObject) {
                    if (request.getTag().equals(RequestApi.UBER_PRICE_ESTIMATES)) {
                        JSONObject data = ((JSONObjectRequestObject) request).getVolleyResponse();
                        try {
                            Log.e("data.toString() = ", "" + data.toString());
                            UberData.EstimatesPrice estimatedPrices = ZoMapper.getInstance().map(data.toString(), UberData.EstimatesPrice.class);
                            if(estimatedPrices != null && estimatedPrices.prices != null && estimatedPrices.prices.size() > 0){
                                if (uberListener != null) {
                                    uberListener.uberAvailable(null);
                                }
                            } else{
                                if (uberListener != null) {
                                    uberListener.uberNotAvailableForLocation();
                                }
                            }
                        } catch (MapperException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {
                if (uberListener != null) {
                    uberListener.onError();
                }
            }
        }, context);
    }
    /**
     * Checks pickup times at the given point alone and passes the mapped estimates on when the
     * list is non-empty. Mapping failures and request failures both report onError.
     */
    public static void checkUberAvailabilityInCity(final Context context, final double latitude, final double longitude, final UberAvailabilityListener uberListener){
        RequestApi.getInstance().getUberTimeEstimates(latitude, longitude, new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {

            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                if (request instanceof JSONObjectRequestObject) {
                    if (request.getTag().equals(RequestApi.UBER_TIME_ESTIMATES)) {
                        JSONObject data = ((JSONObjectRequestObject) request).getVolleyResponse();
                        try {
                            UberData.EstimatesTime estimatesTime = ZoMapper.getInstance().map(data.toString(), UberData.EstimatesTime.class);
                            if(estimatesTime != null && estimatesTime.times != null && estimatesTime.times.size() > 0){
                                if (uberListener != null) {
                                    uberListener.uberAvailable(estimatesTime);
                                }
                            } else{
                                if (uberListener != null) {
                                    uberListener.uberNotAvailableForLocation();
                                }
                            }
                        } catch (MapperException e) {
                            e.printStackTrace();
                            if (uberListener != null) {
                                uberListener.onError();
                            }
                        }
                    }
                }
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {
                if (uberListener != null) {
                    uberListener.onError();
                }
            }
        }, context);
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {

    }

    /**
     * Dispatches on the request tag: a time response triggers the fare request, and a fare
     * response updates the views.
     */
    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {

        if (request instanceof JSONObjectRequestObject) {
            if (request.getTag().equals(RequestApi.UBER_TIME_ESTIMATES)) {
                JSONObject data = ((JSONObjectRequestObject) request).getVolleyResponse();
                UberData.EstimatesTime estimatesTime = null;
                try {
                    estimatesTime= ZoMapper.getInstance().map(data.toString(), UberData.EstimatesTime.class);
                } catch (MapperException e) {
                    e.printStackTrace();
                }
                // A time response that fails to map also lands in the else branch, because
                // estimatesTime stays null after the MapperException.
                if(estimatesTime != null && estimatesTime.times != null && estimatesTime.times.size() > 0){
                    this.estimatesTime = estimatesTime;
                    // The destination is whichever hotel object was supplied; its coordinates are
                    // held as strings and parsed here.
                    double latitude = Double.parseDouble(hotelBooking == null ? hotelDetail.latitude : hotelBooking.latitude);
                    double longitude = Double.parseDouble(hotelBooking == null ? hotelDetail.longitude : hotelBooking.longitude);
                    // The origin is the location saved by init, so the fare covers the trip from
                    // the user to the hotel, and this instance receives the reply.
                    RequestApi.getInstance().getUberFareEstimates(AppPreferences.getUserLatitude(context),
                            AppPreferences.getUserLongitude(context), latitude, longitude, this, context);
                } else{
                    if (mListener != null) {
                        mListener.uberNotAvailableForLocation();
                    }
                    if (timeEstimateView != null) {
                        timeEstimateView.setText(R.string.no_cab_available);
                    }
                }
            } else if (request.getTag().equals(RequestApi.UBER_PRICE_ESTIMATES)) {
                JSONObject data = ((JSONObjectRequestObject) request).getVolleyResponse();
                try {
                    final UberData.EstimatesPrice estimatedPrices = ZoMapper.getInstance().map(data.toString(), UberData.EstimatesPrice.class);
                    if(estimatedPrices != null && estimatedPrices.prices != null && estimatedPrices.prices.size() > 0){
                        // Finds the smallest estimate, which is then divided by 60 into minutes.
                        // Example: 420, 180 and 300 give 180, shown as 3; integer division
                        // truncates, so 150 shows as 2.
                        int minime = estimatesTime.times.get(0).estimate;
                        for(int i = 1; i < estimatesTime.times.size(); i++){
                            if(minime > estimatesTime.times.get(i).estimate){
                                minime = estimatesTime.times.get(i).estimate;
                            }
                        }
                        final int timeInMinute = minime / 60;

                        if (mListener != null) {
                            mListener.uberAvailable(estimatesTime);
                        }
                        if (uberButton != null) {
                            timeEstimateView.setText(context.getString(R.string.pickup_in, "" + timeInMinute));
                            uberButton.setVisibility(View.VISIBLE);
                            // The click handler is replaced each time a fare response arrives. On
                            // click it logs an analytics hit named after the current screen, then
                            // opens the dialog with both estimate sets.
                            uberButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(hotelBooking == null){
                                        AnalyticsUtils.sendHit("Browse Property", "Click",
                                                "Uber", "Hotel Detail");
                                    } else{
                                        AnalyticsUtils.sendHit("Booking Details", "Click",
                                                "Uber", "Booking Details");
                                    }
                                    SelectUberDialog dialog = new SelectUberDialog();
                                    if (hotelBooking != null) {
                                        dialog.setEstimates(hotelBooking, estimatesTime, estimatedPrices);
                                    } else{
                                        dialog.setEstimates(hotelDetail, estimatesTime, estimatedPrices);
                                    }
                                    dialog.show(fragmentManager, SelectUberDialog.class.getName());
                                }
                            });
                        }
                    } else{
                        // Here pickup times were found but the trip to the hotel has no fares.
                        if (mListener != null) {
                            mListener.uberNotAvailableForDestination();
                        }
                        if (timeEstimateView != null) {
                            timeEstimateView.setText(R.string.no_cab_available);
                        }
                    }
                } catch (MapperException e) {
                    e.printStackTrace();
                    // An unreadable price response ends the chain as a failed request does.
                    onRequestFailed(request);
                }
            }
        }
    }

    /**
     * A failure in either step ends the chain here: it reports an error and replaces the searching
     * text.
     */
    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        if(mListener != null){
            mListener.onError();
        }
        if(timeEstimateView != null){
            timeEstimateView.setText(R.string.no_cab_available);
        }
    }
}
