/*
 * Shows the detail screen for one hotel and records how the user interacts with it. In onCreate
 * the hotel comes either from the local database, looked up asynchronously by the "hotel.id"
 * intent extra, or from the search result held in CurrentBookingManager; only the second path
 * carries a price, availability and deal. Both paths then call initToolbar, which closes the
 * screen if no hotel was found and otherwise calls initViews to fill the banner gallery, amenity
 * tabs, map, price, deal countdown and ride options. Analytics values are added to a pending
 * "Room/Hotel" event from onStart, the gallery and amenity pagers, and click handlers, and
 * tappedToNavigateAwayEventAndPushEvent sends that event whenever the user leaves through a
 * tracked action.
 */
package com.app.zorooms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.adapters.AmenitiesPagerAdapter;
import com.app.zorooms.adapters.BannerGalleryPagerAdapter;
import com.app.zorooms.booking.BookingSummaryActivity;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.data.objects.Hotels;
import com.app.zorooms.database.OnQueryCompleteListener;
import com.app.zorooms.database.helpers.HotelsHelper;
import com.app.zorooms.dialogfragments.ZomatoDialog;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppCountDownTimer;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.ApsalarTracker;
import com.app.zorooms.utils.CurrentLocationTracker;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixTracker;
import com.app.zorooms.utils.DraraNixUtils;
import com.app.zorooms.utils.SessionSummary;
import com.app.zorooms.utils.UberRideManager;
import com.app.zorooms.widgets.ExpandableTextView;
import com.app.zorooms.widgets.ObservableScrollView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranix.resource.DraranixActivity;
import com.viewpagerindicator.IconPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The activity itself handles clicks for the phone, map, address, directions, restaurant and book
 * views, dispatching on the view id in onClick.
 */
public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Estimated-pickup text view, kept in a field so the permission callback can hand it to
     * UberRideManager after initViews has returned.
     */
    private TextView uberTimingButton;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the location
     * permission request made in initViews.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 100;

    /**
     * Distinct gallery page indices the user has seen; being a set, swiping back to a page already
     * seen does not raise the count.
     */
    private Set photoViewOccurrence = new HashSet();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, including those in
        // initToolbar and initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);

        // Counted once per creation of the screen, so a configuration change that recreates the
        // activity counts again.
        SessionSummary.roomsViewedIncremented(this);
        sendActivityToGA("Hotel Detail");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        setTitle("");
        // An explicit hotel id means the screen was opened for a hotel outside the current search,
        // so the stored booking result is not used.
        if (getIntent() != null && getIntent().getIntExtra("hotel.id", -1) != -1) {
            int hotelId = getIntent().getIntExtra("hotel.id", -1);
            // The lookup is asynchronous, so initToolbar and initViews run only after the query
            // returns; until then the views stay unfilled.
            HotelsHelper.getInstance(this).getHotelByIdAsync(hotelId, new OnQueryCompleteListener() {
                @Override
                public void onQueryCompleted(Object o) {
                    if (o != null) {
                        currentHotel = (Hotels.Hotel) o;
                        // Clearing the result makes every later check treat this as a browse-only
                        // view: no price, no book button, no deal and no search-specific
                        // analytics.
                        currentHotelResult = null;
                    }
                    // Called even when nothing was found, because initToolbar is where a null
                    // hotel shows the error toast and closes the screen.
                    initToolbar();
                }
            });

        } else {
            // Without an id, the hotel selected in the current search is shown, together with its
            // price and availability for the chosen dates.
            currentHotelResult = CurrentBookingManager.getInstance(this).getHotel();
            if(currentHotelResult!=null && currentHotelResult.hotel!=null){
                currentHotel=currentHotelResult.hotel;
            }
            initToolbar();
        }

    }

    /**
     * Adds the time on screen and the chosen exit action to the pending "Room/Hotel" event and
     * sends it, along with any values added earlier by onStart, the pagers or the click handlers.
     * Each tracked action calls it, so it can run more than once per visit.
     */
    public void tappedToNavigateAwayEventAndPushEvent(String navigatedEvent){
        if(startTimeDate!=null) {
            long endDateTime = new Date().getTime();
            // Measured from the most recent onStart; for example 95,400 ms gives 95 seconds, since
            // the integer division drops the remainder.
            long diffMilliSeconds = endDateTime - startTimeDate.getTime();
            long diffSeconds = diffMilliSeconds / 1000;
            LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Time spent in seconds", diffSeconds);
        }
        LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Tapped to navigate away", navigatedEvent);
        LocalyticsTracker.getInstance().pushPendingEventWithName("Room/Hotel");
    }


    @Override
    protected void onDestroy() {
        // The deal's countdown would otherwise run on and update this screen's views.
        if (appCountDownTimer != null)
            appCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Time of the most recent onStart, used as the start of the time-on-screen figure; it is null
     * until the first onStart.
     */
    private Date startTimeDate;
    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so returning from another screen restarts the timer instead of
        // adding to it.
        startTimeDate = new Date();
        // Name, city and price are recorded only when opened from a search result, since only that
        // path has a price.
        if(currentHotelResult!=null){
            LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Hotel/Room Name", currentHotel.name);
            CurrentBookingManager currentBookingManager = CurrentBookingManager.getInstance(this);
            if(currentBookingManager!=null && currentBookingManager.getCity()!=null)
                LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "City", CurrentBookingManager.getInstance(this).getCity().name);
            LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Price", currentHotelResult.total.doubleValue());
            // Restores the photo counts on the pending event, which each push of it may have
            // consumed while the user was away.
            setPhotoViewAndPercentageEvent();
        }

    }

    /**
     * Checks that a hotel was found, sets up the collapsing toolbar and search analytics, then
     * builds the rest of the screen through initViews.
     */
    public void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (currentHotel == null) {
            Toast.makeText(this, R.string.hotel_not_found, Toast.LENGTH_SHORT).show();
            // Leaving here also skips initViews, which reads currentHotel without checking it.
            finish();
        } else {
            if (toolbar != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);


                final TextView title = (TextView) toolbar.findViewById(R.id.title);
                title.setText(currentHotel.name);
                final TextView subTitle = (TextView) toolbar.findViewById(R.id.sub_title);
                if (currentHotelResult != null) {
                    CurrentBookingManager manager = CurrentBookingManager.getInstance(this);
                    if (manager != null) {
                        // Builds a line such as "05 Mar - 07 Mar, " followed by the room_count
                        // string filled with the number of occupancies, one per room; it is then
                        // upper-cased with the English locale so month names stay in English.
                        String desc = DateFormat.format("dd MMM", manager.getCheckInDate()) + " - " +
                                DateFormat.format("dd MMM", manager.getCheckOutDate())+
                                ", " + String.format(getString(R.string.room_count),
                                "" + manager.getOccupancies().size());
                        subTitle.setText(desc.toUpperCase(Locale.ENGLISH));
                    }
                } else {
                    // A hotel opened by id has no dates or rooms to show.
                    subTitle.setVisibility(View.GONE);
                }

                // Toolbar and its texts start fully transparent so the banner image shows through;
                // the scroll listener fades them in.
                toolbar.setBackgroundColor(Color.TRANSPARENT);
                title.setTextColor(Color.TRANSPARENT);
                subTitle.setTextColor(Color.TRANSPARENT);

                scrollContainer = (ObservableScrollView) findViewById(R.id.scroll_container);
                bannerView = findViewById(R.id.banner);


                scrollContainer.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView observableScrollView, int x, int y,
                                                int l, int t) {
                        // AppUtils.getAlphaForToolbar turns the scroll offset and the banner
                        // height into the alpha used for the toolbar colour and the title and
                        // subtitle text.
                        float alphaFactor = AppUtils.getAlphaForToolbar(observableScrollView.getScrollY(),
                                getResources().getDimensionPixelSize(R.dimen.banner_height));
                        toolbar.setBackgroundColor(AppUtils.adjustAlpha(getResources().getColor(R.color.primary_color), alphaFactor));
                        title.setTextColor(AppUtils.adjustAlpha(getResources().getColor(R.color.white), alphaFactor));
                        subTitle.setTextColor(AppUtils.adjustAlpha(getResources().getColor(R.color.white), alphaFactor));
                        // Moving the banner down by 40% of the scroll gives a parallax effect:
                        // after a 100 px scroll the banner has moved down 40 px, so on screen it
                        // rises only 60 px.
                        bannerView.setTranslationY(observableScrollView.getScrollY() * 0.4f);
                    }
                });
                // Search analytics are sent only when a result exists, and only once per
                // initToolbar call, inside the toolbar branch.
                if(currentHotelResult!=null) {
                    AnalyticsUtils.sendHit("Browse Property", "Viewed", currentHotelResult.hotel.name, "Hotel Detail");
                    CurrentBookingManager currentBookingManager = CurrentBookingManager.getInstance(this);
                    sendApsalarSelectHotelEvent(currentBookingManager);
                    sendDraraNixHotelPageActivity();
                }
            }
            // Runs even when the layout has no toolbar, so the content is filled either way.
            initViews();
        }
    }


    /**
     * Builds a "Android Hotel" activity carrying the hotel, locality, city, stay dates and
     * traveller count, plus the guest's name, email and mobile when a user is logged in, and
     * passes it to mGcmClient.
     */
    private void sendDraraNixHotelPageActivity() {
        UserManager userManager = UserManager.getInstance(HotelDetailActivity.this);
        try {
            JSONObject properties = new JSONObject();
            DraranixActivity draranixActivity ;
            if (userManager != null && userManager.isLoggedIn()) {
                draranixActivity= new DraranixActivity("Android Hotel");
                DraraNixTracker.Guest guest = new DraraNixTracker.Guest();
                guest.name = userManager.getUser().name;
                guest.email = userManager.getUser().email;
                guest.mobile = userManager.getUser().mobile;
                properties.put("User Details", guest.toString());
            } else {
                draranixActivity= new DraranixActivity("Android Hotel");
            }
            // The hotel details are read from CurrentBookingManager rather than currentHotel, so
            // this only makes sense on the search-result path, which is the only path that calls
            // it.
            properties.put("Hotel Name", CurrentBookingManager.getInstance(HotelDetailActivity.this).getHotel().hotel.name);
            properties.put("Locality", CurrentBookingManager.getInstance(HotelDetailActivity.this).getHotel().hotel.locality);
            properties.put("City Name", CurrentBookingManager.getInstance(HotelDetailActivity.this).getCity());
            properties.put("Check In", CurrentBookingManager.getInstance(HotelDetailActivity.this).getCheckInDate());
            properties.put("Check Out", CurrentBookingManager.getInstance(HotelDetailActivity.this).getCheckOutDate());
            properties.put("Travellers", DraraNixUtils.getTotalTravellers(HotelDetailActivity.this));
            draranixActivity.setProperties(properties);

           // Without a client the activity is built but not sent.
           if(mGcmClient!=null)
                mGcmClient.track(draranixActivity);

        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Sends the "Select_hotel" event with check-in, check-out, city, hotel name, total price and
     * the user's stored coordinates under short keys; nothing is sent if the booking manager is
     * null.
     */
    private void sendApsalarSelectHotelEvent(CurrentBookingManager bookingManager) {
        if (bookingManager != null) {
            ApsalarTracker.getInstance().addEventValue("Select_hotel", "di", bookingManager.getCheckInDate());
            ApsalarTracker.getInstance().addEventValue("Select_hotel", "do", bookingManager.getCheckOutDate());
            // The city key is left out rather than sent empty when no city is set.
            if (bookingManager.getCity() != null)
                ApsalarTracker.getInstance().addEventValue("Select_hotel", "ca", bookingManager.getCity().name);
            ApsalarTracker.getInstance().addEventValue("Select_hotel", "co", currentHotel.name);
            ApsalarTracker.getInstance().addEventValue("Select_hotel", "pp", currentHotelResult.total.doubleValue());
            ApsalarTracker.getInstance().addEventValue("Select_hotel", "lat", AppPreferences.getUserLatitude(HotelDetailActivity.this));
            ApsalarTracker.getInstance().addEventValue("Select_hotel", "lon", AppPreferences.getUserLongitude(HotelDetailActivity.this));
            ApsalarTracker.getInstance().pushPendingEventWithName("Select_hotel");

        }
    }

    /**
     * Search result for the shown hotel; non-null only when opened from the current search, and it
     * decides whether price, booking, deal and search analytics are shown.
     */
    private HotelSearchResult.HotelResult currentHotelResult;
    /**
     * Countdown for the deal expiry; kept so onDestroy can cancel it.
     */
    private AppCountDownTimer appCountDownTimer;

    /**
     * The hotel being shown; set in onCreate before initToolbar runs, and never null once
     * initViews runs.
     */
    private Hotels.Hotel currentHotel;
    private ObservableScrollView scrollContainer;
    private View bannerView;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Leaving by Up is recorded as "abandoned" before the screen closes.
                tappedToNavigateAwayEventAndPushEvent("abandoned");
                // On API 21 and above, and only when opened from a search result, the screen
                // closes with finishAfterTransition so the exit transition can play; otherwise it
                // simply finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentHotelResult != null)
                    finishAfterTransition();
                else
                    finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab pager for the amenity pages; kept in a field so the delayed resize below can reach it.
     */
    private ViewPager amenitiesPager;

    private void initViews() {
        final TextView titleView = (TextView) findViewById(R.id.hotel_name);
        TextView addressView = (TextView) findViewById(R.id.address);
        TextView priceView = (TextView) findViewById(R.id.hotel_price);


        ExpandableTextView descriptionView = (ExpandableTextView) findViewById(R.id.description);
        // Reports each expand or collapse of the description as "Show More" or "Show Less".
        descriptionView.setOnExpandCollapseListener(new ExpandableTextView.OnExpandCollapseListener() {
            @Override
            public void onExpandCollapse(boolean expand) {
                AnalyticsUtils.sendHit("Browse Property", "Click", expand ? "Show More" : "Show Less", "Hotel Detail");
            }
        });

        amenitiesPager = (ViewPager) findViewById(R.id.amenities_pager);
        // Keeping up to four pages on each side alive stops the pager from rebuilding tab pages as
        // the user moves between them.
        amenitiesPager.setOffscreenPageLimit(4);
        final AmenitiesPagerAdapter amenitiesPagerAdapter = new AmenitiesPagerAdapter(this, getResources().getStringArray(R.array.tabs_title), currentHotel);
        amenitiesPager.setAdapter(amenitiesPagerAdapter);
        amenitiesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab changes are reported through setAmenitiesPagerEvents; the first tab is never
                // reported because it is shown without a page change.
                setAmenitiesPagerEvents(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab titles come from the pager adapter, which was given the tabs_title array.
        tabLayout.setupWithViewPager(amenitiesPager);

        // The height is set a second after layout, once the adapter has had time to measure its
        // pages. The pager takes the adapter's height plus padding_xmedium twice, for top and
        // bottom; for example 600 px plus 2 × 16 px gives 632 px.
        amenitiesPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) amenitiesPager.getLayoutParams();
                params.height = amenitiesPagerAdapter.getHeight() + (getResources().getDimensionPixelSize(R.dimen.padding_xmedium) * 2);
                amenitiesPager.setLayoutParams(params);

            }
        }, 1000);

        findViewById(R.id.nearby_restaurant).setOnClickListener(this);


        if (currentHotel != null) {
            // The zoroom_name format wraps the hotel name for the heading.
            titleView.setText(String.format(getString(R.string.zoroom_name), currentHotel.name));
            descriptionView.setText(Html.fromHtml(currentHotel.description));

            SupportMapFragment mapFragment =
                    ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.hotel_on_map));

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Latitude and longitude are stored as strings and parsed here; a value that
                    // is not a number makes parseDouble throw.
                    LatLng coordinate = new LatLng(Double.parseDouble(currentHotel.latitude),
                            Double.parseDouble(currentHotel.longitude));
                    // Zoom level 14 frames the area around the hotel.
                    CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 14);
                    googleMap.moveCamera(yourLocation);

                    MarkerOptions m = new MarkerOptions().position(coordinate)
                            .draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_zo_marker));
                    googleMap.addMarker(m);

                }
            });

            findViewById(R.id.direction_button).setOnClickListener(this);
            findViewById(R.id.hotel_on_map).setOnClickListener(this);

            String address = currentHotel.address1;
            // A second address line is added after a blank line only when it is non-empty.
            if (currentHotel.address2 != null && !currentHotel.address2.equalsIgnoreCase("")) {
                address += "\n\n" + currentHotel.address2;
            }
            addressView.setText(address);
            addressView.setOnClickListener(this);
        } else {
            titleView.setText(String.format(getString(R.string.zoroom_name), ""));

            addressView.setText("");
        }

        findViewById(R.id.hotel_phone).setOnClickListener(this);

        Button bookButton = (Button) findViewById(R.id.book_button);
        // Price, book button, deal and strike-through price all depend on a search result; without
        // one, price and book button are hidden.
        if (currentHotelResult != null) {
            // The price per night is rounded by AppUtils.getRoundOffValue before it is put into
            // the hotel_starting_price string.
            priceView.setText(String.format(getString(R.string.hotel_starting_price), AppUtils.getRoundOffValue(currentHotelResult.amountPerNight.doubleValue())));

            // A sold-out hotel keeps a visible but disabled button with no listener, so tapping it
            // does nothing.
            if (currentHotelResult.available) {
                bookButton.setEnabled(true);
                bookButton.setText(String.format(getString(R.string.book_now_for), AppUtils.getRoundOffValue(currentHotelResult.total.doubleValue())));
                bookButton.setOnClickListener(this);
            } else {
                bookButton.setEnabled(false);
                bookButton.setText(getString(R.string.sold_out));
                bookButton.setOnClickListener(null);

            }
            final TextView dealView = (TextView) findViewById(R.id.deal);
            final View dealContainerView = findViewById(R.id.deal_container);
            final TextView dealTimeRemaining = (TextView) findViewById(R.id.deal_time_remaining);
            // The deal banner is shown only when a deal exists and its long text is non-empty;
            // otherwise the whole container is hidden.
            if (currentHotelResult.deal != null && !TextUtils.isEmpty(currentHotelResult.deal.text.textLong)) {
                dealContainerView.setVisibility(View.VISIBLE);
                dealView.setText(currentHotelResult.deal.text.textLong);
                if (!TextUtils.isEmpty(currentHotelResult.deal.color)) {

                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException for text it cannot read.
                    dealContainerView.setBackgroundColor(Color.parseColor(currentHotelResult.deal.color));
                }
                if (!TextUtils.isEmpty(currentHotelResult.deal.expireAt)) {
                    dealTimeRemaining.setVisibility(View.VISIBLE);

                    // The expiry is read as a UTC timestamp such as "…T18:30:00Z": the Z is a
                    // literal character in the pattern, so the GMT time zone must be set for the
                    // value to be read as UTC.
                    SimpleDateFormat inputCreateDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    TimeZone tz = TimeZone.getTimeZone("GMT");
                    inputCreateDateFormat.setTimeZone(tz);
                    try {
                        Date date = inputCreateDateFormat.parse(currentHotelResult.deal.expireAt);
                        // The countdown starts only when more than one second remains; an expiry
                        // that has passed or is about to pass hides the timer text but keeps the
                        // deal banner.
                        if ((date.getTime() - System.currentTimeMillis()) > 1000) {
                            appCountDownTimer = new AppCountDownTimer(date);

                            appCountDownTimer.setTimeRemainingCallBack(new AppCountDownTimer.TimeRemainingCallback() {
                                @Override
                                public void onTimeChange(String timeRemaining) {
                                    // Each tick shows the formatted time left through the
                                    // time_remaining string.
                                    dealTimeRemaining.setText(getString(R.string.time_remaining, timeRemaining));
                                }

                                @Override
                                public void onFinish() {
                                    // When the deal expires the whole deal container is hidden,
                                    // not just the timer.
                                    dealContainerView.setVisibility(View.GONE);
                                }
                            });
                            // Cancelled in onDestroy so the countdown stops when the screen is
                            // destroyed.
                            appCountDownTimer.start();
                        } else {
                            dealTimeRemaining.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        // An expiry that cannot be parsed hides only the timer; the deal text
                        // stays visible.
                        dealTimeRemaining.setVisibility(View.GONE);
                    }
                } else {
                    dealTimeRemaining.setVisibility(View.GONE);
                }
            } else {
                dealContainerView.setVisibility(View.GONE);
            }
            final TextView hotelStrikeOutCharges = (TextView) findViewById(R.id.hotel_strike_out);
            // The old per-night price is shown struck through only when the result carries one;
            // the flag is added with OR so the view's other paint flags are kept.
            if (currentHotelResult.amountPerNightStrike != null) {
                hotelStrikeOutCharges.setVisibility(View.VISIBLE);
                hotelStrikeOutCharges.setText(String.format(hotelStrikeOutCharges.getContext().getString(R.string.hotel_price), AppUtils.getRoundOffValue(currentHotelResult.amountPerNightStrike.doubleValue())));
                hotelStrikeOutCharges.setPaintFlags(hotelStrikeOutCharges.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                hotelStrikeOutCharges.setVisibility(View.GONE);
            }
        } else {
            priceView.setVisibility(View.GONE);
            bookButton.setVisibility(View.GONE);
        }
        ViewPager galleryPager = ((ViewPager) findViewById(R.id.photo_pager));
        // Gallery and photo tracking are set up only when the hotel has at least one photo.
        if (currentHotel.hotel_gallery != null && currentHotel.hotel_gallery.size() > 0) {
            LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Photos Available", currentHotel.hotel_gallery.size());

            // The last argument tells the adapter whether the screen was opened without a search
            // result.
            final BannerGalleryPagerAdapter adapter = new BannerGalleryPagerAdapter(this, currentHotel.hotel_gallery, currentHotelResult == null);
            IconPageIndicator indicator = (IconPageIndicator)
                    findViewById(R.id.indicator);
            galleryPager.setAdapter(adapter);
            indicator.setViewPager(galleryPager);
            // Page 0 is recorded at once because it is visible without any page change being
            // reported.
            photoViewOccurrence.add(0);
            setPhotoViewAndPercentageEvent();
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    photoViewOccurrence.add(position);
                    // Recounts after every page change; for example 3 distinct pages seen out of 8
                    // photos gives "37.5%".
                    setPhotoViewAndPercentageEvent();

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }



        getUberRideButton = findViewById(R.id.get_uber);
        // Hidden by default; it is shown below only when the booking manager reports the service
        // in the city.
        getUberRideButton.setVisibility(View.GONE);

        uberTimingButton = (TextView) findViewById(R.id.estimated_time);

        // Live pickup estimates are set up only when check-in is fewer than two days away, as
        // counted by AppUtils.numberOfDays, and the booking manager allows it for this user's
        // city.
        if (AppUtils.numberOfDays(new Date(), CurrentBookingManager.getInstance(this).getCheckInDate()) < 2
                && CurrentBookingManager.getInstance(this).isUberAvailableForMeInCity()) {
            // From API 23 location must be granted at run time; if it is not yet granted, setup
            // waits for onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (new CurrentLocationTracker().canAccessLocation(this)) {
                    UberRideManager uberRideManager = new UberRideManager(this, getSupportFragmentManager(), getUberRideButton, uberTimingButton, currentHotel);
                    uberRideManager.init();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
                }
            } else {
                // Below API 23 the permission is granted at install time, so setup runs at once.
                UberRideManager uberRideManager = new UberRideManager(this, getSupportFragmentManager(), getUberRideButton, uberTimingButton, currentHotel);
                uberRideManager.init();
            }
        } else if (CurrentBookingManager.getInstance(this).isUberAvailableInCity()) {
            uberTimingButton.setVisibility(View.GONE);
            getUberRideButton.setVisibility(View.VISIBLE);
            getUberRideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tap is recorded as "car" and sends the pending event, even though the
                    // user stays on this screen.
                    tappedToNavigateAwayEventAndPushEvent("car");
                    new AlertDialog.Builder(HotelDetailActivity.this, R.style.AppCompatAlertDialogStyle).setTitle(R.string.uber_book_title)
                            .setMessage(R.string.uber_book_message)
                            .setNegativeButton(R.string.dismiss, null).show();
                }
            });
        }



    }


    /**
     * Ride button view, kept in a field so the permission callback can pass it to UberRideManager.
     */
    private View getUberRideButton;

    /**
     * Completes the ride setup that initViews deferred while waiting for location permission; on
     * denial nothing is set up and the ride button stays hidden.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked, since only one permission was requested.
                    UberRideManager uberRideManager = new UberRideManager(this, getSupportFragmentManager(), getUberRideButton, uberTimingButton, currentHotel);
                    uberRideManager.init();

                }
                return;
            }

        }
    }

    /**
     * Writes the number of distinct photos seen and that number as a percentage of the gallery
     * size to the pending "Room/Hotel" event; it is skipped when there are no photos, which also
     * avoids dividing by zero.
     */
    private void setPhotoViewAndPercentageEvent() {
        if (photoViewOccurrence != null && currentHotel.hotel_gallery != null && currentHotel.hotel_gallery.size() > 0) {
            LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Photos Viewed", photoViewOccurrence.size());
            // The percentage is computed in float and sent as text with a "%" suffix, for example
            // 2 of 5 photos gives "40.0%".
            LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Percentage Photos Viewed",  (float) (photoViewOccurrence.size() * 100) / (float) currentHotel.hotel_gallery.size() + "%");
        }
    }

    /**
     * Marks the tab at positions 1, 2 and 3 as viewed on the pending event; any other position,
     * including the first tab, adds nothing. A value is set to true and stays true, so reopening a
     * tab changes nothing.
     */
    private void setAmenitiesPagerEvents(int position) {
        switch (position) {
            case 1:
                LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Room Details Viewed", true);
                break;
            case 2:
                LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Food Details Viewed", true);
                break;
            case 3:
                LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Route Details Viewed", true);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hotel_phone:
                AnalyticsUtils.sendHit("Browse Property", "Click", "Phone", "Hotel Detail");
                tappedToNavigateAwayEventAndPushEvent("call");
                callHotel();
                break;
            case R.id.hotel_on_map:
                // A tap on the map is only recorded; the map itself opens nothing.
                tappedToNavigateAwayEventAndPushEvent("map");
                break;
            // The address and the directions button both open driving directions and differ only
            // in their analytics labels.
            case R.id.address:
                AnalyticsUtils.sendHit("Browse Property", "Click", "Address", "Hotel Detail");
                tappedToNavigateAwayEventAndPushEvent("location");
                directionHotel();
                break;
            case R.id.direction_button:
                AnalyticsUtils.sendHit("Browse Property", "Click", "Direction", "Hotel Detail");
                tappedToNavigateAwayEventAndPushEvent("directions");
                directionHotel();
                break;
            case R.id.nearby_restaurant:
                // The restaurant dialog needs the hotel coordinates, so the tap is ignored when
                // there is no hotel.
                if (currentHotel != null) {
                    LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Restaurants Viewed", true);
                    tappedToNavigateAwayEventAndPushEvent("restaurant");
                    ZomatoDialog zomatoDialog = new ZomatoDialog();
                    LatLng coordinate = new LatLng(Double.parseDouble(currentHotel.latitude),
                            Double.parseDouble(currentHotel.longitude));
                    zomatoDialog.setHotelCoordinates(coordinate);
                    zomatoDialog.show(getSupportFragmentManager(), ZomatoDialog.class.getName());
                }
                break;
            case R.id.book_button:
                tappedToNavigateAwayEventAndPushEvent("book now");
                AnalyticsUtils.sendHit("Browse Property", "Click", "Book", "Hotel Detail");
                Intent i = new Intent(this, BookingSummaryActivity.class);
                // The booking screen gets no hotel in the intent; only the flag that the booking
                // is for the user themselves is passed.
                i.putExtra("booking.for.else", false);
                startActivity(i);
                break;
        }

    }


    /**
     * Opens the dialer with the hotel's number prefixed by "+91"; ACTION_DIAL only fills in the
     * number, so no call permission is needed. Nothing happens on a device where
     * AppUtils.isTelephonyEnabled is false.
     */
    private void callHotel() {
        if (AppUtils.isTelephonyEnabled(this)) {
            String uri = "tel:+91" + currentHotel.contact_cc;


            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }

    }

    private void directionHotel() {
        // The latitude and longitude strings are put into the URL unchanged as the destination,
        // with driving mode requested.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s&mode=driving", currentHotel.latitude, currentHotel.longitude);
        // ACTION_VIEW lets any app that handles the URL open it, such as a maps app or a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);

    }
}
