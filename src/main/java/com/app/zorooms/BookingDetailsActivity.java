/*
 * Shows one hotel booking. The booking comes from a parcelable Intent extra or, when a nonzero
 * integer "booking.id" extra is present, from a RequestApi fetch, and setData then fills the
 * screen from it. The status code from BookingHistory.getCheckInCode decides which of the invoice,
 * cancel, feedback and ride buttons appear. This activity is the shared AppRequestListener for the
 * cancel and invoice requests, so its callbacks tell them apart by request tag, and a completed
 * cancel swaps in the server's booking and redraws. Cancellation and feedback set flags that
 * finish() turns into result extras keyed by booking id.
 */
package com.app.zorooms;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.data.objects.Feedback;
import com.app.zorooms.data.objects.UberData;
import com.app.zorooms.dialogfragments.FeedbackDialog;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.BookingRequest;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.ApsalarTracker;
import com.app.zorooms.utils.CurrentLocationTracker;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixTracker;
import com.app.zorooms.utils.UberRideManager;
import com.app.zorooms.widgets.ObservableScrollView;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draranix.resource.DraranixActivity;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling covers the map, hotel name, phone, invoice, cancel and feedback views wired in
 * onCreate and initView; the AppRequestListener methods serve the cancel and invoice requests,
 * while the fetch by id uses its own anonymous listener.
 */
public class BookingDetailsActivity extends BaseActivity implements View.OnClickListener, AppRequestListener {

    /**
     * Stays null until the Intent extra is read or the fetch completes, and is replaced by the
     * server's copy after a successful cancel; setData does nothing while it is null.
     */
    private BookingHistory.Booking booking;
    private TextView successView;
    private TextView hotelNameView, hotelAddressView;
    private TextView bookingIdView, bookingDateView;
    private TextView checkInDateView, checkOutDateView;
    private TextView noOfRoomsView, noOfGuestsView, amountView, payableAmountView;
    private TextView guestName, guestEmailId;
    private TextView emailInvoiceButton;
    private TextView cancelBookingButton;
    private TextView feedbackButton;
    /**
     * Hidden in initView and only made visible by UberRideManager or by the availability callback
     * in setInfoUberButton.
     */
    private View getUberRideButton;
    private TextView uberTimingButton;
    private ImageView mapView;
    private View bannerView;
    private ObservableScrollView scrollContainer;

    /**
     * One progress dialog serves every request; callers set its message before a request starts,
     * because onRequestStarted only shows it.
     */
    private ZoProgressDialog dialog;
    /**
     * Only the parcelable branch reads this flag, with a default of true; on the fetch path it
     * stays false. When false, setData shows the success text and turns the cancel button into a
     * button that only closes the screen.
     */
    private boolean isFromHistory;

    /**
     * finish() reads these to decide which booking-id extras go into the result Intent.
     */
    private boolean isBookingCancelled = false, isFeedbackGiven = false;

    /**
     * Passed to requestPermissions in setUberButton and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_details);

        sendActivityToGA("Booking Details");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The bar starts fully transparent over the banner; the scroll listener below raises its
        // alpha as the content scrolls.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollContainer = (ObservableScrollView) findViewById(R.id.scroll_container);
        bannerView = findViewById(R.id.banner);
        mapView = (ImageView) findViewById(R.id.map_image);
        mapView.setOnClickListener(this);

        dialog = new ZoProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.cancelling_booking));
        scrollContainer.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView v, int l, int t, int oldL, int oldT) {

                // Fade the toolbar in and move the banner with a parallax offset as the content scrolls
                float alphaFactor = AppUtils.getAlphaForToolbar(v.getScrollY(), getResources().getDimensionPixelSize(R.dimen.banner_height));

                toolbar.setBackgroundColor(AppUtils.adjustAlpha(getResources().getColor(R.color.primary_color), alphaFactor));
                toolbar.setTitleTextColor(AppUtils.adjustAlpha(getResources().getColor(R.color.white), alphaFactor));

                // The banner moves up at 40% of the scroll distance, so a scrollY of 100
                // translates it by -40 px, which gives the parallax effect.
                bannerView.setTranslationY(v.getScrollY() * -1 * 0.4f);
            }
        });

        if (getIntent() != null) {
            // 0 is the default when the extra is missing, so only a real id selects the network
            // fetch; otherwise the whole booking is expected as a parcelable extra.
            if (getIntent().getIntExtra("booking.id", 0) != 0) {
                // The id is sent as a string. On success the booking is stored and initView runs
                // again, this time with data. On failure the user sees an error toast and the
                // activity closes.
                RequestApi.getInstance().getBooking(getIntent().getIntExtra("booking.id", 0) + "", new AppRequestListener() {
                    @Override
                    public <T> void onRequestStarted(BaseRequest<T> request) {
                        // The message set here stays on the shared dialog until a later click
                        // handler sets its own before the next request.
                        dialog.setMessage(getString(R.string.fetching_booking_details));
                        dialog.show();
                    }

                    @Override
                    public <T> void onRequestCompleted(BaseRequest<T> request) {
                        dialog.dismiss();
                        if (request instanceof BookingRequest) {
                            BookingRequest req = (BookingRequest) request;
                            booking = req.getData().booking;
                            initView();
                        }
                    }

                    @Override
                    public <T> void onRequestFailed(BaseRequest<T> request) {
                        dialog.dismiss();
                        Toast.makeText(BookingDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, this);
            } else {
                booking = getIntent().getParcelableExtra("booking");
                isFromHistory = getIntent().getBooleanExtra("from.booking.history", true);
            }
        }

        // Runs on both paths; on the fetch path booking is still null here, so setData skips
        // everything until the response calls initView again.
        initView();

        // Both flags start false for each new creation, so finish() reports nothing until a cancel
        // or feedback happens in this instance.
        isBookingCancelled = false;
        isFeedbackGiven = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes through finish(), so the caller gets the same result extras as
            // with Back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the views, attaches click listeners and hides the ride button, then calls setData.
     * On the fetch path it runs twice, and the second run repeats the lookups before filling the
     * views.
     */
    private void initView() {

        successView = (TextView) findViewById(R.id.success_message);
        hotelNameView = (TextView) findViewById(R.id.hotel_name);
        hotelAddressView = (TextView) findViewById(R.id.hotel_address);

        bookingIdView = (TextView) findViewById(R.id.booking_code);
        bookingDateView = (TextView) findViewById(R.id.booking_date);

        checkInDateView = (TextView) findViewById(R.id.check_in_date);
        checkOutDateView = (TextView) findViewById(R.id.check_out_date);
        noOfRoomsView = (TextView) findViewById(R.id.no_of_rooms);
        noOfGuestsView = (TextView) findViewById(R.id.no_of_guests);
        amountView = (TextView) findViewById(R.id.amount);
        payableAmountView = (TextView) findViewById(R.id.payable_amount);

        guestName = (TextView) findViewById(R.id.guest_name);
        guestEmailId = (TextView) findViewById(R.id.guest_email_id);

        findViewById(R.id.hotel_phone).setOnClickListener(this);
        emailInvoiceButton = (TextView) findViewById(R.id.email_invoice);
        emailInvoiceButton.setOnClickListener(this);
        cancelBookingButton = (TextView) findViewById(R.id.cancel_booking);
        cancelBookingButton.setOnClickListener(this);
        feedbackButton = (TextView) findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(this);

        getUberRideButton = findViewById(R.id.get_uber);
        getUberRideButton.setVisibility(View.GONE);

        uberTimingButton = (TextView) findViewById(R.id.estimated_time);


        setData();
    }

    /**
     * Fills every view from booking and picks button visibility from the check-in code. It is
     * called from initView and again after a successful cancel with the updated booking, so each
     * step must be safe to repeat.
     */
    public void setData() {
        if (booking != null) {

            // Bookings opened from history show their status message and color; a freshly made
            // booking shows the success text instead.
            if (isFromHistory) {
                successView.setText(getString(BookingHistory.getBookingMessage(booking)).toUpperCase(Locale.ENGLISH));
                successView.setTextColor(getResources().getColor(BookingHistory.getBookingColor(booking)));
            } else {
                successView.setText(getString(R.string.room_booked_successfully).toUpperCase(Locale.ENGLISH));
            }

            hotelNameView.setText(booking.hotel.name);
            hotelNameView.setOnClickListener(this);

            hotelAddressView.setText(booking.hotel.address1);

            bookingIdView.setText(booking.code);

            setTitle(booking.hotel.name);

            // The 'Z' is matched as a literal character, so the creation time is read as UTC and
            // shown in the device's default time zone. The output month name follows the default
            // locale.
            SimpleDateFormat inputCreateDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            inputCreateDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Check-in and check-out values are plain dates with no time, parsed in the device's
            // default zone, and the output pattern writes the full month name.
            SimpleDateFormat inputCheckInDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMMM, yyyy");

            Date date;
            String bookingDate = "";
            // A parse failure only prints the stack trace and leaves the text empty, so a bad date
            // never stops the rest of setData.
            try {
                date = inputCreateDateFormat.parse(booking.create);
                bookingDate = outputDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            bookingDateView.setText(bookingDate);

            String checkInDateText = "";
            // Declared outside the try so the visibility switch below can test it for null before
            // comparing it with today's date.
            Date checkInDate = null;
            try {
                checkInDate = inputCheckInDateFormat.parse(booking.checkin);
                checkInDateText = outputDateFormat.format(checkInDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            checkInDateView.setText(checkInDateText);

            String checkOutDateText = "";
            Date checkOutDate = null;
            try {
                checkOutDate = inputCheckInDateFormat.parse(booking.checkout);
                checkOutDateText = outputDateFormat.format(checkOutDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            checkOutDateView.setText(checkOutDateText);
            // Concatenating with an empty string turns the numeric count into text, which avoids
            // setText treating an int as a resource id.
            noOfRoomsView.setText("" + booking.rooms);
            noOfGuestsView.setText("" + booking.adults);
            amountView.setText(String.format(getString(R.string.hotel_price), AppUtils.getRoundOffValue(booking.amount)));
            // The payable figure is amount minus the sum of paid and discount. For example, amount
            // 2000, paid 500 and discount 200 gives 1300 before AppUtils.getRoundOffValue rounds
            // it.
            payableAmountView.setText(String.format(getString(R.string.hotel_price), AppUtils.getRoundOffValue(booking.amount - (booking.paid + booking.discount))));

            guestName.setText(booking.guest.name);
            // Email and mobile share one view, joined by a comma and a space.
            guestEmailId.setText(booking.guest.email + ", " + booking.guest.mobile);

            // The stub drawable covers an empty URL, loading and failure. RGB_565 uses two bytes
            // per pixel and IN_SAMPLE_INT decodes at an integer downsample, which keeps the map
            // bitmap small. Memory and disk caching let a repeat visit reuse it.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(ContextCompat.getDrawable(this, R.drawable.img_map_stub))
                    .showImageOnLoading(ContextCompat.getDrawable(this, R.drawable.img_map_stub)).showImageOnFail(ContextCompat.getDrawable(this, R.drawable.img_map_stub))
                    .displayer(new FadeInBitmapDisplayer(300)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

            // AppUtils.getMapImage builds the map image URL from the hotel's coordinates, and the
            // image loader fills mapView with it asynchronously.
            ImageLoader.getInstance().displayImage(AppUtils.getMapImage(booking.hotel.latitude, booking.hotel.longitude), mapView, options);

            // Codes 0 and 2 hide all three action buttons. Code 1 shows invoice and cancel. Codes
            // 3 and 4 also set up a ride button. Code 5 shows only invoice and always sets up the
            // ride. Code 6 shows invoice, maybe feedback, and a ride shortly after checkout. Any
            // other code leaves the visibility from the layout.
            switch (BookingHistory.getCheckInCode(booking)) {
                case 0:
                    emailInvoiceButton.setVisibility(View.GONE);
                    cancelBookingButton.setVisibility(View.GONE);
                    feedbackButton.setVisibility(View.GONE);
                    break;
                case 1:
                    emailInvoiceButton.setVisibility(View.VISIBLE);
                    cancelBookingButton.setVisibility(View.VISIBLE);
                    feedbackButton.setVisibility(View.GONE);
                    break;
                case 2:
                    emailInvoiceButton.setVisibility(View.GONE);
                    cancelBookingButton.setVisibility(View.GONE);
                    feedbackButton.setVisibility(View.GONE);
                    break;
                case 3:
                case 4:
                    emailInvoiceButton.setVisibility(View.VISIBLE);
                    cancelBookingButton.setVisibility(View.VISIBLE);
                    feedbackButton.setVisibility(View.GONE);
                    // With fewer than two days until check-in, as counted by AppUtils.numberOfDays
                    // from now, the full ride manager is set up. Further out, or when the date
                    // failed to parse, only availability is checked.
                    if (checkInDate != null && AppUtils.numberOfDays(new Date(), checkInDate) < 2) {
                        setUberButton();
                    } else {
                        setInfoUberButton();
                    }
                    break;
                case 5:
                    emailInvoiceButton.setVisibility(View.VISIBLE);
                    cancelBookingButton.setVisibility(View.GONE);
                    feedbackButton.setVisibility(View.GONE);
                    setUberButton();

                    break;
                case 6:
                    emailInvoiceButton.setVisibility(View.VISIBLE);
                    cancelBookingButton.setVisibility(View.GONE);

                    // Feedback is offered only when the server reports a non-null false and
                    // Feedback.checkAndSubmitFeedback returns false. A null flag hides the button.
                    if (booking.feedback != null && !booking.feedback && !Feedback.checkAndSubmitFeedback(this, booking.id, null)) {
                        feedbackButton.setVisibility(View.VISIBLE);
                    } else {
                        feedbackButton.setVisibility(View.GONE);
                    }
                    // A ride is offered only when fewer than two days have passed since checkout;
                    // otherwise the button stays hidden as initView left it.
                    if (checkOutDate != null && AppUtils.numberOfDays(checkOutDate, new Date()) < 2) {
                        setUberButton();
                    }
                    break;
            }

            // This runs after the switch and overrides it for a fresh booking: invoice is hidden
            // and the cancel button becomes a Done button. Its new listener replaces the shared
            // one, so a tap closes the screen instead of cancelling.
            if (!isFromHistory) {
                emailInvoiceButton.setVisibility(View.GONE);
                cancelBookingButton.setVisibility(View.VISIBLE);
                cancelBookingButton.setText(R.string.done);
                cancelBookingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
            // Sent each time setData runs with a booking, including the redraw after a cancel.
            sendDraraNixBookingPageActivity();
        }
    }

    /**
     * Builds an "Android Booking" tracking event. The user's name, email and mobile are attached
     * only when someone is logged in, and booking details are always attached. Any exception,
     * including JSON errors, is printed and swallowed, so tracking cannot break the screen.
     */
    private void sendDraraNixBookingPageActivity() {
        final UserManager userManager = UserManager.getInstance(this);
        try {
            JSONObject properties = new JSONObject();
            DraranixActivity draranixActivity = null;
            if (userManager != null && userManager.isLoggedIn()) {
                draranixActivity = new DraranixActivity("Android Booking");
                final DraraNixTracker.Guest userDetails = new DraraNixTracker.Guest();
                userDetails.name = userManager.getUser().name;
                userDetails.email = userManager.getUser().email;
                userDetails.mobile = userManager.getUser().mobile;
                properties.put("User Details", userDetails.toString());
            } else {
                draranixActivity = new DraranixActivity("Android Booking");
            }
            final DraraNixTracker.BookingDetails bookingDetails = new DraraNixTracker.BookingDetails();
            bookingDetails.bookingDate = booking.create;
            bookingDetails.id = booking.id;
            bookingDetails.adults = booking.adults;
            bookingDetails.checkin = booking.checkin;
            bookingDetails.checkout = booking.checkout;
            bookingDetails.code = booking.code;
            bookingDetails.extra = booking.extra;
            bookingDetails.hotel = booking.hotel;
            bookingDetails.nights = booking.nights;
            bookingDetails.rooms = booking.rooms;

            properties.put("Booking Details", bookingDetails.toString());
            draranixActivity.setProperties(properties);
            // mGcmClient comes from the base activity; when it is null the event is built but not
            // sent.
            if (mGcmClient != null) {
                mGcmClient.track(draranixActivity);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * On API 23 (M) and later, location permission is checked first. Without it, a request is made
     * and the manager is created later in onRequestPermissionsResult. Older versions grant
     * permissions at install, so the manager is created directly.
     */
    private void setUberButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!new CurrentLocationTracker().canAccessLocation(this)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
            } else {
                UberRideManager uberRideManager = new UberRideManager(this, getSupportFragmentManager(), getUberRideButton, uberTimingButton, booking.hotel);
                uberRideManager.init();
            }
        } else {
            UberRideManager uberRideManager = new UberRideManager(this, getSupportFragmentManager(), getUberRideButton, uberTimingButton, booking.hotel);
            uberRideManager.init();
        }
    }

    /**
     * Only checks whether rides are offered at the hotel's coordinates. When they are, it shows
     * the ride button and hides the timing view, and a tap shows an informational dialog rather
     * than starting a ride. The coordinates must be numeric strings, because Double.parseDouble
     * throws otherwise.
     */
    private void setInfoUberButton() {
        UberRideManager.checkUberAvailabilityInCity(this,
                Double.parseDouble(booking.hotel.latitude),
                Double.parseDouble(booking.hotel.longitude),
                new UberRideManager.UberAvailabilityListener() {
                    @Override
                    public void uberAvailable(UberData.EstimatesTime estimatesTime) {
                        uberTimingButton.setVisibility(View.GONE);
                        getUberRideButton.setVisibility(View.VISIBLE);
                        getUberRideButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnalyticsUtils.sendHit("Booking Details", "Click", "Uber", "Booking Details");

                                new AlertDialog.Builder(BookingDetailsActivity.this, R.style.AppCompatAlertDialogStyle)
                                        .setTitle(R.string.uber_book_title)
                                        .setMessage(R.string.uber_book_message)
                                        .setNegativeButton(R.string.dismiss, null)
                                        .show();
                            }
                        });
                    }

                    // When rides are unavailable or the check fails, the ride button stays hidden
                    // as initView set it.
                    @Override
                    public void uberNotAvailableForLocation() {

                    }

                    @Override
                    public void uberNotAvailableForDestination() {

                    }

                    @Override
                    public void onError() {

                    }
                });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial; on denial the ride button stays hidden.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UberRideManager uberRideManager = new UberRideManager(this, getSupportFragmentManager(), getUberRideButton, uberTimingButton, booking.hotel);
                    uberRideManager.init();
                }
            }
            break;
        }
    }

    /**
     * The tracking events go out before the connectivity check, so they fire even when no request
     * is sent. The server's answer arrives in this activity's onRequestCompleted or
     * onRequestFailed with the CANCEL_BOOKING tag.
     */
    private void cancelBooking() {
        sendLocalyticsBookingCancelEvent();
        sendApsalarBookingCancelEvent();
        AnalyticsUtils.sendHit("Booking Details", "Click", "Cancelled", "Booking Details");
        if (AppUtils.isConnected(this)) {
            RequestApi.getInstance().cancelBooking(booking.id + "", this, this);
        } else {
            Toast.makeText(this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every value is added under the same event name first, and the push call comes last, once all
     * values are in place.
     */
    private void sendApsalarBookingCancelEvent() {
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "di", booking.checkin);
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "do", booking.checkout);
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "ca", booking.hotel.city);
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "co", booking.hotel.name);
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "pp", booking.amount);
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "bid", booking.id);
        // The location here is the user's position from saved preferences, not the hotel's.
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "lat", AppPreferences.getUserLatitude(this));
        ApsalarTracker.getInstance().addEventValue("Booking_Cancelled", "lon", AppPreferences.getUserLongitude(this));
        ApsalarTracker.getInstance().pushPendingEventWithName("Booking_Cancelled");
    }

    /**
     * Gross price is the booking amount and net price is the paid figure. Total Travellers is
     * adults plus extra, so 2 adults and 1 extra records 3.
     */
    private void sendLocalyticsBookingCancelEvent() {
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "User email", booking.guest.email);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "User phone number", booking.guest.mobile);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Booking id", booking.id);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "User email", booking.guest.email);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Hotel/Room Name", booking.hotel.name);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "City", booking.hotel.city);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Gross Price", booking.amount);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Net Price", booking.paid);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Check in", booking.checkin);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Check out", booking.checkout);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Total Travellers", booking.adults + booking.extra);
        LocalyticsTracker.getInstance().addEventValue("Booking Cancelled", "Rooms", booking.rooms);
        LocalyticsTracker.getInstance().pushPendingEventWithName("Booking Cancelled");
    }

    /**
     * Uses the same connectivity guard as cancelBooking; the reply comes back to this activity's
     * listener methods with the EMAIL_INVOICE tag.
     */
    private void mailInvoice() {
        if (AppUtils.isConnected(this)) {
            RequestApi.getInstance().emailInvoiceBooking(booking.id + "", this, this);
        } else {
            Toast.makeText(this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes each tap by view id. The invoice and cancel cases set the shared dialog's message
     * here because onRequestStarted only shows it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.map_image:
                AnalyticsUtils.sendHit("Booking Details", "Click", "Map", "Booking Details");
                directionHotel();
                break;
            case R.id.hotel_name:
                AnalyticsUtils.sendHit("Booking Details", "Click", "Hotel Detail", "Booking Details");
                Intent detailIntent = new Intent(this, HotelDetailActivity.class);
                detailIntent.putExtra("hotel.id", booking.hotel.id);
                startActivity(detailIntent);
                break;
            case R.id.email_invoice:
                AnalyticsUtils.sendHit("Booking Details", "Click", "Email", "Booking Details");
                dialog.setMessage(getString(R.string.mailing_invoice));
                mailInvoice();
                break;

            case R.id.cancel_booking:
                AnalyticsUtils.sendHit("Booking Details", "Click", "Cancel Tried", "Booking Details");
                dialog.setMessage(getString(R.string.cancelling_booking));
                // Cancellation runs only after the user confirms with Yes. setCancelable(false)
                // means Back or an outside tap cannot dismiss the question.
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.are_you_sure).setMessage(R.string.cancel_sure).setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                cancelBooking();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;

            case R.id.feedback:
                AnalyticsUtils.sendHit("Booking Details", "Click", "Feedback", "Booking Details");
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.setBooking(booking, false);
                // On success the button is hidden and isFeedbackGiven is set for finish(); on
                // error the response is stored with Feedback.addToPending.
                feedbackDialog.setOnFeedbackSubmissionListener(new FeedbackDialog.OnFeedbackSubmissionListener() {
                    @Override
                    public void onSubmitFeedback(Feedback response) {
                        Toast.makeText(BookingDetailsActivity.this, R.string.feedback_submitted, Toast.LENGTH_SHORT).show();
                        feedbackButton.setVisibility(View.GONE);
                        isFeedbackGiven = true;
                    }

                    @Override
                    public void onActuallySubmitFeedback(Feedback feedback) {

                    }

                    @Override
                    public void onSubmitError(Feedback response) {
                        Feedback.addToPending(BookingDetailsActivity.this, response);
                    }
                });
                feedbackDialog.show(getSupportFragmentManager(), FeedbackDialog.class.getName());
                break;

            case R.id.hotel_phone:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; devices without telephony do nothing.
                if (AppUtils.isTelephonyEnabled(this)) {
                    lockBookingDetailsFromHistoryEvent();
                    AnalyticsUtils.sendHit("Booking Details", "Click", "Phone", "Booking Details");
                    // The number is the fixed prefix in the string followed by the hotel's
                    // contact_cc value.
                    String uri = "tel:+91" + booking.hotel.contact_cc;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Records a call tap only for bookings opened from history; other bookings send nothing.
     */
    private void lockBookingDetailsFromHistoryEvent() {
        if (isFromHistory) {
            LocalyticsTracker.getInstance().addEventValue("Booking Details From History", "Tapped Call", true);
            LocalyticsTracker.getInstance().pushPendingEventWithName("Booking Details From History");
        }
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        // Shows the shared dialog with whatever message the click handler set just before.
        dialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        dialog.dismiss();
        // The dialog is dismissed before the null check, so it closes even when there is no
        // request to inspect.
        if (request == null) return;

        // The tag tells which request finished. A cancel response carries the updated booking,
        // which is tracked, redrawn with setData and then flagged for finish(); an invoice
        // response only shows a toast.
        if (request.getTag().equals(RequestApi.CANCEL_BOOKING)) {
            Toast.makeText(this, R.string.booking_cancelled_success, Toast.LENGTH_SHORT).show();
            if (request instanceof BookingRequest) {
                BookingRequest bookingRequest = (BookingRequest) request;
                booking = bookingRequest.getData().booking;
                sendDraraNixBookingCancelActivity();
                setData();
                isBookingCancelled = true;
            }
        } else if (request.getTag().equals(RequestApi.EMAIL_INVOICE)) {
            Toast.makeText(this, R.string.mail_invoice_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the booking-page event, nothing is sent for a logged-out user, because the properties
     * are built and tracked only inside the logged-in branch.
     */
    private void sendDraraNixBookingCancelActivity() {
        try {
            DraranixActivity draranixActivity = new DraranixActivity("Android Cancel");
            final UserManager userManager = UserManager.getInstance(this);
            if (userManager != null && userManager.isLoggedIn()) {
                JSONObject properties = new JSONObject();
                final DraraNixTracker.Guest userDetails = new DraraNixTracker.Guest();
                userDetails.name = userManager.getUser().name;
                userDetails.email = userManager.getUser().email;
                userDetails.mobile = userManager.getUser().mobile;
                properties.put("User Details", userDetails.toString());
                DraraNixTracker.BookingDetails bookingDetails = new DraraNixTracker.BookingDetails();
                bookingDetails.bookingDate = booking.create;
                bookingDetails.id = booking.id;
                bookingDetails.adults = booking.adults;
                bookingDetails.checkin = booking.checkin;
                bookingDetails.checkout = booking.checkout;
                bookingDetails.code = booking.code;
                bookingDetails.extra = booking.extra;
                bookingDetails.hotel = booking.hotel;
                bookingDetails.nights = booking.nights;
                bookingDetails.rooms = booking.rooms;
                properties.put("Booking Details", bookingDetails.toString());
                draranixActivity.setProperties(properties);
                if (mGcmClient != null) {
                    mGcmClient.track(draranixActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(final BaseRequest<T> request) {
        dialog.dismiss();
        // Starts with the generic network message. If the error body is JSON with a "message"
        // field, that text is shown instead; a parse failure keeps the generic text.
        int titleId = R.string.error;
        String msg = getString(R.string.network_error_msg);
        if (request != null && request.getErrorResponse() != null) {
            try {
                msg = new JSONObject(request.getErrorResponse()).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(titleId).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry calls the matching action again by tag, which repeats its
                        // connectivity check. Other tags, or a null request, make Retry do
                        // nothing.
                        if (request != null) {
                            if (request.getTag().equals(RequestApi.CANCEL_BOOKING)) {
                                cancelBooking();
                            } else if (request.getTag().equals(RequestApi.EMAIL_INVOICE)) {
                                mailInvoice();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.dismiss, null)
                .show();
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK. The "cancelled.booking" and "feedback.booking" extras
        // carry booking.id only when their flags were set, and both can be present.
        Intent finishIntent = new Intent();
        if (isBookingCancelled) {
            finishIntent.putExtra("cancelled.booking", booking.id);
        }
        if (isFeedbackGiven) {
            finishIntent.putExtra("feedback.booking", booking.id);
        }
        setResult(Activity.RESULT_OK, finishIntent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish(), so the caller gets the same result as with the Up arrow or
        // Done.
        finish();
    }

    private void directionHotel() {
        // Locale.ENGLISH keeps the formatting the same on every device. The directions URL goes to
        // whichever app handles ACTION_VIEW for it.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s&mode=driving", booking.hotel.latitude, booking.hotel.longitude);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }
}
