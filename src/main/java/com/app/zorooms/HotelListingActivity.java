/*
 * Shows the filtered hotel search results as a list or a map and lets the user sort them by price
 * or distance and pick a locality. onCreate takes the filtered hotels from CurrentBookingManager,
 * sorts them by ascending price, fills the toolbar and shows the list fragment. A chosen locality
 * comes in through the search dialog and goes to setLocalityAndSort, which stores the location,
 * sets the locality text and re-sorts by distance. Every sort reorders the shared hotels list in
 * place and then tells currentFragment to refresh. The Places client is connected in onStart and
 * disconnected in onStop, and place lookups run only while it is connected.
 */
package com.app.zorooms;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.data.objects.Localities;
import com.app.zorooms.dialogfragments.LocationSearchDialog;
import com.app.zorooms.fragments.HotelListFragment;
import com.app.zorooms.fragments.HotelMapFragment;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.BrowseFragment;
import com.app.zorooms.utils.DistanceComparator;
import com.app.zorooms.utils.GetAddressTask;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixUtils;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.draranix.resource.DraranixActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HotelListingActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Values for currentSortMode; a price_sort tap switches from 1 to 2 and from any other mode to
     * 1.
     */
    private static final int SORT_MODE_PRICE_INCREASING = 1;
    private static final int SORT_MODE_PRICE_DECREASING = 2;
    private static final int SORT_MODE_DISTANCE = 3;
    private TextView localityView;
    private ImageButton priceSortButton;
    private ImageButton distanceSortButton;
    /**
     * Fragment that is in the container now and is told about each re-sort; null until replaceList
     * runs.
     */
    private BrowseFragment currentFragment;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shared with the fragments through getHotels and sorted in place, so a fragment that reads it
     * sees the new order without a copy being passed.
     */
    private List<HotelSearchResult.HotelResult> hotels;
    /**
     * Null until a locality is chosen; while it is null, distance sorting does nothing and price
     * sorting has no distance tie-break.
     */
    private LatLng currentSelectedLocation;
    /**
     * Kept so that a newer locality choice can cancel a reverse geocode that is still running.
     */
    private GetAddressTask getAddressTask;
    private CoordinatorLayout coordinator;
    private ZoProgressDialog progressDialog;
    private AppBarLayout appBar;

    /**
     * Starts at 0 and becomes SORT_MODE_PRICE_INCREASING during onCreate's first sort.
     */
    private int currentSortMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_listing);
        sendActivityToGA("Hotel Listing Main");

        // The connection callbacks below are empty; callers check isConnected before they use the
        // client.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Must run before sortByPrice, which sets the image and selection of the sort buttons that
        // this finds.
        initBrowseActionBar();

        hotels = CurrentBookingManager.getInstance(this).getFilteredHotel();
        // The rest of the setup runs only when AppUtils.requireShouldProceed accepts the filtered
        // list.
        if (AppUtils.requireShouldProceed(this, hotels)) {

            if (hotels != null)
                LocalyticsTracker.getInstance().addEventValue("Search Results","Result Count",hotels.size());
            LocalyticsTracker.getInstance().addEventValue("Search Results","Price Sorted",true);
            // No location is chosen yet, so this is a plain ascending price sort.
            sortByPrice(SORT_MODE_PRICE_INCREASING);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                String currentCity;
                if (CurrentBookingManager.getInstance(this).getCity() == null) {
                    finish();
                } else {
                    currentCity = CurrentBookingManager.getInstance(this).getCity().name;
                    TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                    title.setText(String.format(getString(R.string.title_listing), currentCity));
                    TextView subTitle = (TextView) toolbar.findViewById(R.id.sub_title);
                    // Check-in and check-out are each formatted as day and short month, then the
                    // room_count string is filled with the occupancy count as text, so two
                    // occupancies give "2".
                    String subTitleText = DateFormat.format("dd MMM", CurrentBookingManager.getInstance(this).getCheckInDate()) + " - " + DateFormat.format("dd MMM", CurrentBookingManager.getInstance(this).getCheckOutDate()) + ", " + String.format(getString(R.string.room_count), CurrentBookingManager.getInstance(this).getOccupancies().size() + "");
                    subTitle.setText(subTitleText.toUpperCase(Locale.ENGLISH));
                }
                setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                coordinator = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
                appBar = (AppBarLayout) findViewById(R.id.app_bar);
                progressDialog = new ZoProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.sorting_hotels));

                // Called last so that the progress dialog and layout fields are set before the
                // list fragment can call back into the activity.
                replaceList();
            }
            // Reports the first search without a locality.
            sendDraraNixSearchActivity(false);
        }
    }

    public Toolbar getToolbar(){
        return (Toolbar)findViewById(R.id.toolbar);
    }

    /**
     * Builds an event named "Android Search Locality" or "Android Search", and both login branches
     * pick the same name. Adds city, dates and travellers, and sends it only when mGcmClient is
     * set. Any exception is printed and ignored, so tracking cannot stop the screen from loading.
     */
    private void sendDraraNixSearchActivity(boolean isSearchWithLocality){

        try {
            DraranixActivity activity;
            UserManager um = UserManager.getInstance(this);
            if (um != null &&  um.isLoggedIn()) {
                if(isSearchWithLocality){
                    activity = new DraranixActivity("Android Search Locality");
                }else {
                    activity = new DraranixActivity("Android Search");
                }
            }else {
                if(isSearchWithLocality){
                    activity = new DraranixActivity("Android Search Locality");
                }else {
                    activity = new DraranixActivity("Android Search");
                }
            }

            JSONObject properties = new JSONObject();
            properties.put("City Name", CurrentBookingManager.getInstance(this).getCity());
            properties.put("Check In", CurrentBookingManager.getInstance(this).getCheckInDate());
            properties.put("Check Out", CurrentBookingManager.getInstance(this).getCheckOutDate());
            properties.put("Travellers", DraraNixUtils.getTotalTravellers(this));
            // Adds Locality only for a locality search and only when the text is not the
            // R.string.locality placeholder.
            if(isSearchWithLocality && localityView != null && !localityView.getText().equals(getString(R.string.locality))) {
                properties.put("Locality", localityView.getText().toString());
            }
            activity.setProperties(properties);
            if(mGcmClient != null) {
                mGcmClient.track(activity);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the locality field and both sort buttons to onClick; distance sorting stays disabled
     * until setLocalityAndSort supplies a location.
     */
    private void initBrowseActionBar() {
        localityView = (TextView) findViewById(R.id.locality_query);
        localityView.setOnClickListener(this);
        priceSortButton = (ImageButton) findViewById(R.id.price_sort);
        priceSortButton.setOnClickListener(this);
        distanceSortButton = (ImageButton) findViewById(R.id.distance_sort);
        distanceSortButton.setOnClickListener(this);
        distanceSortButton.setEnabled(false);
    }

    /**
     * Map mode sorts by distance (a no-op without a location) and disables price sorting;
     * setUpLocalityBarForList enables it again.
     */
    public void setUpLocalityBarForMap() {
        sortByDistance();
        priceSortButton.setEnabled(false);
    }

    public void setUpLocalityBarForList() {
        priceSortButton.setEnabled(true);
    }

    /**
     * Clears only the text; currentSelectedLocation stays set, so the price sort below still
     * orders equal prices by distance.
     */
    public void resetLocality() {
        localityView.setText("");
        distanceSortButton.setEnabled(false);
        sortByPrice(SORT_MODE_PRICE_INCREASING);
    }

    public void sortByDistance() {

        // Without a selected location, nothing changes: the sort, the button state and the mode
        // all stay as they were.
        if (currentSelectedLocation != null) {
            Collections.sort(hotels, new DistanceComparator(currentSelectedLocation, true));
            distanceSortButton.setSelected(true);
            priceSortButton.setSelected(false);
            currentSortMode = SORT_MODE_DISTANCE;
            if (currentFragment != null)
                currentFragment.sortByDistance(currentSelectedLocation);
        }

    }

    public void sortByPrice(int mode) {

        // Sort by distance first so hotels with equal prices keep a distance order
        if (currentSelectedLocation != null) {
            Collections.sort(hotels, new DistanceComparator(currentSelectedLocation, true));
        }

        // Collections.sort is stable. For example, totals 1200, 900 and 1200 sorted ascending
        // become 900, 1200, 1200, and the two 1200s keep the distance order from the pass above.
        Collections.sort(hotels, new PriceComparator(mode == SORT_MODE_PRICE_INCREASING));
        if(mode == SORT_MODE_PRICE_DECREASING) {
            LocalyticsTracker.getInstance().addEventValue("Search Results","Price Sort Order","descending");
            priceSortButton.setImageResource(R.drawable.btn_sort_price_dec);
        }else {
            LocalyticsTracker.getInstance().addEventValue("Search Results","Price Sort Order","ascending");
            priceSortButton.setImageResource(R.drawable.btn_sort_price);
        }

        distanceSortButton.setSelected(false);
        priceSortButton.setSelected(true);

        // onClick reads this to decide which way the next price tap sorts.
        currentSortMode = mode;
        if (currentFragment != null)
            currentFragment.sortByPrice();
    }

    /**
     * Nothing happens on connect; the dialog listener checks isConnected itself.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Stores the location first so that the sortByDistance call at the end uses it. A known name
     * is shown at once. With a null name a placeholder is shown and the name is filled in later by
     * reverse geocoding, while the sort runs right away without waiting for it.
     */
    public void setLocalityAndSort(String name, LatLng location) {
        setCurrentSelectedLocation(location);
        distanceSortButton.setEnabled(true);
        if (name != null) {
            // A lookup still pending for an earlier unnamed location must not overwrite this name.
            if (getAddressTask != null)
                getAddressTask.cancel(true);
            LocalyticsTracker.getInstance().addEventValue("Search Results","Locality Filtered",name);
            LocalyticsTracker.getInstance().addEventValue("Locality Filter","Locality",name);
            localityView.setText(name);
            sendDraraNixSearchActivity(true);
        } else {
            // Any earlier lookup is cancelled before a new one starts, so only the latest result
            // can set the text.
            localityView.setText(getString(R.string.fetching_place));
            if (getAddressTask != null)
                getAddressTask.cancel(true);

            getAddressTask = new GetAddressTask(this, new GetAddressTask.OnReverseGeoCoded() {
                @Override
                public void OnReverseGeoCodedCompleted(String address) {
                    LocalyticsTracker.getInstance().addEventValue("Search Results","Locality Filtered",address);
                    LocalyticsTracker.getInstance().addEventValue("Locality Filter","Locality",address);
                    localityView.setText(address);
                    sendDraraNixSearchActivity(true);
                }
            });
            // Passes latitude and then longitude to the task.
            getAddressTask.execute(location.latitude, location.longitude);
        }
        sortByDistance();
    }

    /**
     * Handles the result of a place lookup by id. It closes the progress dialog shown when the
     * lookup began and releases the buffer on both paths. It uses only the first place in the
     * buffer.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            progressDialog.dismiss();
            if (!places.getStatus().isSuccess()) {
                places.release();
            } else {
                if (places.get(0) != null) {
                    Place place = places.get(0);
                    setLocalityAndSort(place.getName().toString(), place.getLatLng());
                }
                places.release();
            }
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the client is connected only while the activity
        // is visible.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sends the pending "Search Results" event before closing, and then the item still
            // goes on to the superclass.
            case android.R.id.home:
                LocalyticsTracker.getInstance().addEventValue("Search Results","Tapped to navigate away","back to search");
                LocalyticsTracker.getInstance().pushPendingEventWithName("Search Results");
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call makes a new list fragment, and price sorting is enabled again first.
     */
    public void replaceList() {
        setUpLocalityBarForList();
        currentFragment = new HotelListFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                .replace(R.id.container, currentFragment, "List")
                .commit();
    }

    public void replaceMap() {

        // Fling the app bar so it expands before the map is shown
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        // The velocity of -1000 is passed with consumed set to true.
        behavior.onNestedFling(coordinator, appBar, null, 0, -1000, true);

        // Runs before currentFragment is replaced, so the distance sort it triggers goes to the
        // outgoing fragment, and the new map fragment reads the already sorted list.
        setUpLocalityBarForMap();
        currentFragment = new HotelMapFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                .replace(R.id.container, currentFragment, "Map")
                .commit();
    }

    /**
     * The class-name tag keeps a second dialog from opening while one is showing.
     */
    public void openLocationSearchDialog() {

        if (getSupportFragmentManager().findFragmentByTag(LocationSearchDialog.class.getName()) == null) {
            LocationSearchDialog dialog = new LocationSearchDialog();
            dialog.setGoogleApiClient(mGoogleApiClient);
            dialog.setOnLocationSelectListener(new LocationSearchDialog.OnLocationSelectListener() {
                @Override
                public void OnLocationSelect(Localities.Locality locality) {
                    // A locality gives its coordinates as strings; a string that is not a number
                    // makes parseDouble throw.
                    LatLng latlng = new LatLng(Double.parseDouble(locality.latitude), Double.parseDouble(locality.longitude));
                    setLocalityAndSort(locality.name, latlng);
                }

                @Override
                public void OnLocationSelect(LocationSearchDialog.PlaceAutocomplete placeAutocomplete) {
                    // When the client is not connected, the choice is dropped with no feedback;
                    // otherwise the progress dialog stays up until mUpdatePlaceDetailsCallback
                    // dismisses it.
                    if (mGoogleApiClient.isConnected()) {
                        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeAutocomplete.placeId.toString());
                        placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
                        progressDialog.show();
                    }
                }

                @Override
                public void OnLocationSelect(String currentLocation) {
                    // The current-location choice uses the coordinates saved in AppPreferences.
                    double latitude = AppPreferences.getUserLatitude(HotelListingActivity.this);
                    double longitude = AppPreferences.getUserLongitude(HotelListingActivity.this);
                    LatLng latlng = new LatLng(latitude, longitude);
                    setLocalityAndSort(currentLocation, latlng);
                }
            });
            dialog.show(getSupportFragmentManager(), LocationSearchDialog.class.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_query:
                resetLocality();
                break;
            case R.id.locality_query:
                openLocationSearchDialog();
                LocalyticsTracker.getInstance().pushPendingEventWithName("Locality Filter");
                break;
            case R.id.distance_sort:
                // A tap while distance sorting is active changes nothing.
                if (currentSortMode != SORT_MODE_DISTANCE)
                    sortByDistance();
                break;
            case R.id.price_sort:
                // Any mode other than ascending, including distance or the initial 0, leads to an
                // ascending sort; for example, the first price tap after a distance sort gives
                // ascending prices.
                if(currentSortMode == SORT_MODE_PRICE_INCREASING)
                    sortByPrice(SORT_MODE_PRICE_DECREASING);
                else
                    sortByPrice(SORT_MODE_PRICE_INCREASING);
                break;

        }
    }

    /**
     * Returns the list itself, so callers see later in-place sorts.
     */
    public List<HotelSearchResult.HotelResult> getHotels() {
        return hotels;
    }

    /**
     * Swaps the list reference; later sorts work on the new list but do not refresh
     * currentFragment by themselves.
     */
    public void setHotels(List<HotelSearchResult.HotelResult> hotels) {
        this.hotels = hotels;
    }

    public LatLng getCurrentSelectedLocation() {
        return currentSelectedLocation;
    }

    public void setCurrentSelectedLocation(LatLng currentSelectedLocation) {
        this.currentSelectedLocation = currentSelectedLocation;
    }

    /**
     * Orders hotels by their total. Double.compare returns a negative value, zero or a positive
     * value, and multiplying by -1 reverses the order for the descending sort.
     */
    public class PriceComparator implements Comparator<HotelSearchResult.HotelResult> {

        private boolean isIncreasing;
        public PriceComparator(boolean isIncreasing) {
            this.isIncreasing = isIncreasing;
        }

        @Override
        public int compare(HotelSearchResult.HotelResult lhs, HotelSearchResult.HotelResult rhs) {
            // For totals 900 and 1200, Double.compare gives a negative result, so 900 comes first;
            // with the factor -1 the result is positive and 1200 comes first.
            int mulFactor = isIncreasing ? 1 : -1;

            return Double.compare(lhs.total, rhs.total) * mulFactor;
        }
    }

}
