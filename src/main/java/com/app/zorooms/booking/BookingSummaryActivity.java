/*
 * Shows the booking summary for the hotel held by CurrentBookingManager and collects the guest's
 * name, email and phone before payment. onCreate binds the views and fills the hotel, date, room
 * and price details through setHotelData. It then prefills the contact fields and the country
 * calling code through updateUserData, which runs again when sign-in or sign-up returns RESULT_OK.
 * Pressing proceed runs validateForm: a zero status sends analytics and opens
 * PaymentDetailsActivity with the entered details, while a mapped failure puts an error on the
 * matching field. Leaving by back, up or a successful proceed pushes the accumulated "Booking
 * Summary" event through setAndSendBookingSummaryEventKeys.
 */
package com.app.zorooms.booking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.R;
import com.app.zorooms.SignInActivity;
import com.app.zorooms.SignUpActivity;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.dialogfragments.ConfirmBookingDialog;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixTracker;
import com.app.zorooms.utils.DraraNixUtils;
import com.app.zorooms.utils.RemoveErrorTextWatcher;
import com.app.zorooms.utils.countrycallingcode.CountryCallingCodeDataSource;
import com.app.zorooms.utils.countrycallingcode.CountryCodeUtils;
import com.app.zorooms.utils.countrycallingcode.SelectCountryCodeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draranix.resource.DraranixActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BookingSummaryActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameView, emailIdView, phoneNoView;
    private View orView;
    private TextView bookingSummaryView;
    private TextView hotelNameView;
    private View loginButtonContainers;
    private View hotelPolicyContainer;
    private TextView hotelPolicyView;
    private Button signUpButton, signInButton, proceedToPay;
    private ImageView hotelThumb;

    /**
     * Status codes returned by validateForm. ALL_GOOD is 0 and every failure is negative. onClick
     * also checks -5 and -7, which come from AppUtils.validateMobileNumber.
     */
    public static final int MOBILE_WITH_ZERO = -6;
    private static final int EMAIL_NOT_GOOD = -2;
    private static final int MOBILE_NOT_TEN = -3;
    private static final int NAME_EMPTY = -4;
    private static final int EMAIL_EMPTY = -1;
    private static final int ALL_GOOD = 0;
    private EditText phoneCodeView;
    /**
     * Starts as "IN" and is replaced by the signed-in user's stored calling code or by a pick in
     * the dialog; the phone code field and the mobile number length limit are set from it.
     */
    private String selectedCountryCode = "IN";
    /**
     * Reused across openings: showSelectCountryCodeDialog takes the current instance and returns
     * the one to keep, and initSelectCountryCodeDailog attaches the selection listener to it.
     */
    private SelectCountryCodeDialog selectCountryCodeDailog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_summary);
        sendActivityToGA("Booking Main");
        setTitle(getString(R.string.booking_summary));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        signInButton = (Button) findViewById(R.id.login_button);
        signInButton.setOnClickListener(this);

        signUpButton = (Button) findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(this);

        proceedToPay = (Button) findViewById(R.id.proceed_to_pay);
        proceedToPay.setOnClickListener(this);

        nameView = (EditText) findViewById(R.id.name);
        phoneNoView = (EditText) findViewById(R.id.phone_no);
        emailIdView = (EditText) findViewById(R.id.email);
        orView = findViewById(R.id.or_string);

        loginButtonContainers = findViewById(R.id.button_containers);

        nameView.addTextChangedListener(new RemoveErrorTextWatcher(nameView));
        phoneNoView.addTextChangedListener(new RemoveErrorTextWatcher(phoneNoView));
        emailIdView.addTextChangedListener(new RemoveErrorTextWatcher(emailIdView));

        bookingSummaryView = (TextView) findViewById(R.id.summary);
        hotelNameView = (TextView) findViewById(R.id.hotel_name);
        hotelThumb = (ImageView) findViewById(R.id.hotel_img);
        hotelPolicyView = (TextView) findViewById(R.id.hotel_policy);
        hotelPolicyContainer = findViewById(R.id.hotel_policy_container);

        phoneCodeView = (EditText) findViewById(R.id.phone_code);
        phoneCodeView.setOnClickListener(this);
        // Opens the picker on focus as well as on click, since the first tap on an unfocused
        // EditText gives it focus without firing onClick; the keypad is hidden first so the code
        // is picked from the dialog rather than typed.
        phoneCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AppUtils.hideKeyPad(phoneCodeView, BookingSummaryActivity.this);
                    selectCountryCodeDailog = CountryCodeUtils.showSelectCountryCodeDialog(getSupportFragmentManager(), selectCountryCodeDailog, selectedCountryCode);
                }
            }
        });

        setHotelData();

        findViewById(R.id.hotel_detail_container).setOnClickListener(this);
        updateUserData();
        // Records the viewed flag as false; tapping the hotel detail container overwrites it with
        // true before the event is pushed.
        LocalyticsTracker.getInstance().addEventValue("Booking Summary","Booking Info Viewed", false);

    }

    /**
     * Fills the header only when requireShouldProceed accepts both the current result and its
     * hotel; otherwise the hotel views keep their layout defaults.
     */
    private void setHotelData() {
        HotelSearchResult.HotelResult hotelResult = CurrentBookingManager.getInstance(this).getHotel();
        if (AppUtils.requireShouldProceed(this, hotelResult) && AppUtils.requireShouldProceed(this, hotelResult.hotel)) {
            hotelNameView.setText(hotelResult.hotel.name);

            // The subtitle joins the check-in and check-out dates as day plus short month, then a
            // bar, then the room_count string filled with the number of occupancy entries.
            String subTitleText = DateFormat.format("dd MMM", CurrentBookingManager.getInstance(this).getCheckInDate()) + " - " +
                    DateFormat.format("dd MMM", CurrentBookingManager.getInstance(this).getCheckOutDate()) + " " + "|" + " " +
                    String.format(getString(R.string.room_count), "" + CurrentBookingManager.getInstance(this).getOccupancies().size());

            bookingSummaryView.setText(subTitleText);

            // The button label carries the booking total after rounding by
            // AppUtils.getRoundOffValue.
            proceedToPay.setText(String.format(getString(R.string.proceed_to_pay_for), AppUtils.getRoundOffValue(CurrentBookingManager.getInstance(this).getHotel().total.doubleValue())));

            // A black placeholder stands in for missing, loading and failed images; images are
            // cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(new ColorDrawable(getResources().getColor(R.color.black)))
                    .showImageOnLoading(new ColorDrawable(getResources().getColor(R.color.black)))
                    .showImageOnFail(new ColorDrawable(getResources().getColor(R.color.black)))
                    .displayer(new FadeInBitmapDisplayer(300))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Only the medium size of the first gallery image is shown; an empty gallery leaves
            // the thumbnail as laid out.
            if (hotelResult.hotel.hotel_gallery.size() > 0) {
                ImageLoader.getInstance().displayImage(hotelResult.hotel.hotel_gallery.get(0).medium, hotelThumb, options);
            }

            // Policies are numbered from 1, one per line: a list of "A" and "B" builds "1. A\n2.
            // B\n" before the trailing newline is cut. The size check keeps that cut from running
            // on an empty builder.
            if (hotelResult.hotelPolicy != null && hotelResult.hotelPolicy.size() > 0) {
                hotelPolicyContainer.setVisibility(View.VISIBLE);
                StringBuilder hotelPolicyString = new StringBuilder("");
                for (int counter = 0; counter < hotelResult.hotelPolicy.size(); counter++) {
                    hotelPolicyString.append(counter + 1).append(". ").append(hotelResult.hotelPolicy.get(counter)).append("\n");
                }
                //Removing last character \n
                hotelPolicyString.setLength(hotelPolicyString.length() - 1);
                hotelPolicyView.setText(hotelPolicyString.toString());
            } else {
                hotelPolicyContainer.setVisibility(View.GONE);
            }

            AnalyticsUtils.sendHit("Booking Main", "Viewed", hotelResult.hotel.name, "Booking Main");

        }
    }

    /**
     * Prepares the dialog through CountryCodeUtils with the current code and both phone fields.
     * When a dialog comes back, a pick updates the calling code shown, selectedCountryCode and the
     * allowed length of the mobile number.
     */
    private void initSelectCountryCodeDailog() {
        selectCountryCodeDailog = CountryCodeUtils.inializeSelectCountryCodeDailog(selectCountryCodeDailog, selectedCountryCode, phoneCodeView, phoneNoView);
        if (selectCountryCodeDailog != null) {
            selectCountryCodeDailog.setOnCountryCodeSelectListener(new SelectCountryCodeDialog.OnCountryCodeSelectListener() {
                @Override
                public void onCountryCodeSelect(String countryCode) {
                    phoneCodeView.setText(CountryCallingCodeDataSource.getInstance().getCallingCode(countryCode));
                    selectedCountryCode = countryCode;
                    CountryCodeUtils.setDefaultCountryCodeMobileNumberLimit(selectedCountryCode, phoneNoView);
                }
            });
        }
    }

    private void updateUserData() {
        //Setting default user country code with selected
        UserManager userManager = UserManager.getInstance(this);
        if(userManager !=null && userManager.getUser() !=null)
        {
            // The user's stored calling code is mapped back to a country code so the field and the
            // picker start from it instead of the default.
            selectedCountryCode = CountryCallingCodeDataSource.getInstance().getCountryCodeByCallingCode(userManager.getUser().countryCodeMobile);
        }

        phoneCodeView.setText(CountryCallingCodeDataSource.getInstance().getCallingCode(selectedCountryCode));
        // Runs after selectedCountryCode is settled so the dialog is prepared with it.
        initSelectCountryCodeDailog();

        // Signed-in users see no sign-in or sign-up buttons. Only non-empty stored fields are
        // copied in, so text already typed stays when the stored value is empty.
        if (userManager.isLoggedIn()) {
            loginButtonContainers.setVisibility(View.GONE);
            orView.setVisibility(View.GONE);
            if(userManager.getUser().name!=null && !userManager.getUser().name.equals(""))
            {
                nameView.setText(userManager.getUser().name);
            }
            if(userManager.getUser().email!=null && !userManager.getUser().email.equals(""))
            {
                emailIdView.setText(userManager.getUser().email);
            }
            if(userManager.getUser().mobile!=null && !userManager.getUser().mobile.equals(""))
            {
                phoneNoView.setText(userManager.getUser().mobile);
            }
        } else {
            loginButtonContainers.setVisibility(View.VISIBLE);
            orView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // finish only schedules the close, so the event keys below still read the form's
            // current text.
            case android.R.id.home:
                finish();
                setAndSendBookingSummaryEventKeys();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the summary event before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setAndSendBookingSummaryEventKeys();
        super.onBackPressed();
    }

    /**
     * Checks run in a fixed order and the first failure wins: empty name, empty email, malformed
     * email, a number starting with 0, then AppUtils.validateMobileNumber. Its result is returned
     * unchanged, so it must give ALL_GOOD for the form to pass. A form with an empty name and a
     * bad email reports only NAME_EMPTY.
     */
    private int validateForm() {

        if (AppUtils.isEditFieldEmpty(nameView)) {
            return NAME_EMPTY;
        }

        if (AppUtils.isEditFieldEmpty(emailIdView)) {
            return EMAIL_EMPTY;
        }

        if (!AppUtils.isEmailValid(emailIdView.getText().toString())) {
            return EMAIL_NOT_GOOD;
        }

        // The number is trimmed first, so " 0987" is rejected; an empty field skips this check and
        // is left to validateMobileNumber.
        if(phoneNoView.getText().toString().trim().length()>0 && phoneNoView.getText().toString().trim().charAt(0)=='0') {
            return MOBILE_WITH_ZERO;
        }

        return AppUtils.validateMobileNumber(phoneNoView,phoneCodeView);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_detail_container:
                // Marks the hotel details as viewed for the pending summary event, then shows the
                // booking in ConfirmBookingDialog.
                LocalyticsTracker.getInstance().addEventValue("Booking Summary","Booking Info Viewed", true);
                AnalyticsUtils.sendHit("Booking Main", "Click", "Hotel Detail", "Booking Main");
                ConfirmBookingDialog confirmBookingDialog = new ConfirmBookingDialog();
                confirmBookingDialog.show(getSupportFragmentManager(), CurrentBookingManager.class.getName());
                break;

            case R.id.login_button:
                AnalyticsUtils.sendHit("Booking Main", "Click", "Login", "Booking Main");
                // Sign-in and sign-up share request code 48; onActivityResult refreshes the form
                // when either returns RESULT_OK.
                startActivityForResult(new Intent(this, SignInActivity.class), 48);
                break;

            case R.id.sign_up_button:
                AnalyticsUtils.sendHit("Booking Main", "Click", "Signup", "Booking Main");
                startActivityForResult(new Intent(this, SignUpActivity.class), 48);
                break;

            case R.id.phone_code:
                AppUtils.hideKeyPad(phoneCodeView, this);
                selectCountryCodeDailog = CountryCodeUtils.showSelectCountryCodeDialog(getSupportFragmentManager(), selectCountryCodeDailog, selectedCountryCode);
                break;

            case R.id.proceed_to_pay:
                int statusCode = validateForm();
                // Zero proceeds to payment. Each failure below sets an error on its field and
                // focuses it, except a malformed email, which only sets the error; a status with
                // no branch here shows nothing.
                if (statusCode == ALL_GOOD) {
                    // Analytics go out only after validation passes, just before the payment
                    // screen starts.
                    setAndSendBookingSummaryEventKeys();
                    sendDraraNixTravellersActivity();
                    Intent i = new Intent(this, PaymentDetailsActivity.class);

                    // The four contact values travel in one Bundle under the extra key "data",
                    // with the phone number and calling code kept apart.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", nameView.getText().toString());
                    bundle.putString("email", emailIdView.getText().toString());
                    bundle.putString("phone.number", phoneNoView.getText().toString());
                    bundle.putString("phone.code", phoneCodeView.getText().toString());

                    i.putExtra("data", bundle);
                    startActivity(i);

                } else if (statusCode == NAME_EMPTY) {
                    nameView.setError(getString(R.string.name_can_not_empty));
                    nameView.requestFocus();

                } else if (statusCode == AppUtils.MOBILE_WRONG_LENGTH) {
                    phoneNoView.setError(getString(R.string.mobile_must_ten));
                    phoneNoView.requestFocus();

                } else if (statusCode == AppUtils.MOBILE_EMPTY) {
                    phoneNoView.setError(getString(R.string.mobile_can_not_empty));
                    phoneNoView.requestFocus();

                } else if (statusCode == EMAIL_EMPTY) {
                    emailIdView.setError(getString(R.string.email_id_can_not_empty));
                    emailIdView.requestFocus();

                } else if (statusCode == EMAIL_NOT_GOOD) {
                    emailIdView.setError(getString(R.string.email_id_not_valid));

                }else if (statusCode == MOBILE_WITH_ZERO) {
                    phoneNoView.setError(getString(R.string.error_mobile_starts_with_zero));
                    phoneNoView.requestFocus();

                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds an "Android Traveller" activity whose JSON properties hold the hotel, locality, city,
     * stay dates and traveller count, plus the user's name, email and mobile as one string when
     * signed in. Any exception is caught and printed, so a tracking failure does not stop the move
     * to payment.
     */
    private void sendDraraNixTravellersActivity() {
        UserManager userManager = UserManager.getInstance(this);
        JSONObject productDetails = new JSONObject();
        try {
            DraranixActivity draranixActivity;
            if (userManager != null && userManager.isLoggedIn()) {
                draranixActivity = new DraranixActivity("Android Traveller");
                DraraNixTracker.Guest user = new DraraNixTracker.Guest();
                user.name = userManager.getUser().name;
                user.email = userManager.getUser().email;
                user.mobile = userManager.getUser().mobile;

                productDetails.put("User Details", user.toString());

            } else {
                draranixActivity = new DraranixActivity("Android Traveller");
            }

            productDetails.put("Hotel Name", CurrentBookingManager.getInstance(this).getHotel().hotel.name);
            productDetails.put("Locality", CurrentBookingManager.getInstance(this).getHotel().hotel.locality);
            productDetails.put("City Name", CurrentBookingManager.getInstance(this).getCity());
            productDetails.put("Check In", CurrentBookingManager.getInstance(this).getCheckInDate());
            productDetails.put("Check Out", CurrentBookingManager.getInstance(this).getCheckOutDate());
            productDetails.put("Travellers", DraraNixUtils.getTotalTravellers(this));

            draranixActivity.setProperties(productDetails);
            // Tracking happens only when the inherited mGcmClient is non-null; otherwise the built
            // activity is dropped.
            if (mGcmClient != null) {
                mGcmClient.track(draranixActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results leave the form untouched.
        if (requestCode == 48 && resultCode == RESULT_OK) {
            updateUserData();
        }
    }

    /**
     * Called on back, up and a successful proceed. Hotel, city, dates, stay length and room counts
     * are added only when a hotel is held, and the filled-in flags are added every time. The whole
     * "Booking Summary" event is then pushed with all values added to it since onCreate.
     */
    public void setAndSendBookingSummaryEventKeys(){
        CurrentBookingManager bookingManager = CurrentBookingManager.getInstance(this);
        if(bookingManager.getHotel() !=null){
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Hotel/Room Name",bookingManager.getHotel().hotel.name);
            // City is skipped when absent, while the other keys are still set.
            if (bookingManager.getCity() != null)
                LocalyticsTracker.getInstance().addEventValue("Booking Summary","City",bookingManager.getCity().name);
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Check in",bookingManager.getCheckInDate());
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Check out", bookingManager.getCheckOutDate());

            // Stay length truncates to whole days: a 36-hour difference gives 1.
            long diff = bookingManager.getCheckOutDate().getTime() - bookingManager.getCheckInDate().getTime();
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Total Days",TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            addNoOfTravellersAndRoomInLocalytics(bookingManager);
        }
        setUserDataKeys();
        LocalyticsTracker.getInstance().pushPendingEventWithName("Booking Summary");
    }

    /**
     * Flags each contact field as entered when it holds anything besides whitespace.
     */
    private void setUserDataKeys(){
        if(nameView.getText().toString().trim().length()>0){
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Name Entered",true);
        }else{
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Name Entered",false);
        }

        if(emailIdView.getText().toString().trim().length()>0){
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Email Entered",true);
        }else{
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Email Entered",false);
        }

        if(phoneNoView.getText().toString().trim().length()>0){
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Phone Entered",true);
        }else{
            LocalyticsTracker.getInstance().addEventValue("Booking Summary","Phone Entered",false);
        }

    }

    /**
     * Rooms are counted by occupancy: 1 is a single, 2 a double, 3 a double with an extra bed, and
     * other values add no travellers but still count as rooms. Travellers are singles plus two per
     * double plus one per extra bed, so occupancies [1, 2, 3] give 1 single, 2 doubles and 1 extra
     * bed, which is 6 travellers in 3 rooms.
     */
    private void addNoOfTravellersAndRoomInLocalytics(CurrentBookingManager bookingManager){
        List<Integer> occupancies = bookingManager.getOccupancies();

        int noOfSingleRoom = 0,noOfDoubleRoom=0, noOfExtraBedRoom = 0;
        for(int occupancy: occupancies) {
            if (occupancy == 1) {
                ++noOfSingleRoom;
            }else if(occupancy == 2){
                ++noOfDoubleRoom;
            }else if(occupancy == 3){
                ++noOfDoubleRoom;
                ++noOfExtraBedRoom;
            }
        }

        // No. of Travellers, No. of Rooms
        LocalyticsTracker.getInstance().addEventValue("Booking Summary", "Total Travellers", noOfSingleRoom + noOfDoubleRoom* 2 + noOfExtraBedRoom);
        LocalyticsTracker.getInstance().addEventValue("Booking Summary", "Rooms", occupancies.size());

    }
}
