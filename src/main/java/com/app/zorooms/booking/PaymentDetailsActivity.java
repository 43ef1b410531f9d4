/*
 * Drives the final payment screen of a hotel booking: it shows the payable price, lets the guest
 * apply a coupon and Zo cash, pick a payment mode, and then creates the booking. Every change to
 * the coupon text, the coupon box or the Zo cash box calls verifyPrice, whose response updates the
 * shown price, the pay button label and which payment options stay enabled. Pressing pay calls
 * bookHotel, and this activity's own request callbacks then branch on the returned payment mode to
 * the PayU or Ola managers, to phone verification, or straight to fetching the booking. Gateway
 * and verification results come back through onActivityResult, which leads to showBookingDetail
 * and then BookingDetailsActivity. Analytics events for several trackers are filled in and pushed
 * along each of these steps.
 */
package com.app.zorooms.booking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.BookingDetailsActivity;
import com.app.zorooms.HomeActivity;
import com.app.zorooms.PhoneVerificationActivity;
import com.app.zorooms.R;
import com.app.zorooms.booking.PaymentSelectionManager.PAYMENTTYPE;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.data.objects.NewBooking;
import com.app.zorooms.data.objects.VerifyCoupon;
import com.app.zorooms.dialogfragments.PriceBreakUpDialog;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.BookingRequest;
import com.app.zorooms.network.requests.CreateBookingRequest;
import com.app.zorooms.network.requests.VerifyCodeRequest;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.ApsalarTracker;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixTracker;
import com.app.zorooms.utils.SessionSummary;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.draranix.resource.DraranixActivity;
import com.payu.india.Model.PaymentParams;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the apply, pay and refund-policy views, and its own
 * AppRequestListener for the create-booking request only; the price check and the booking fetch
 * each use a separate anonymous listener.
 */
public class PaymentDetailsActivity extends BaseActivity implements View.OnClickListener, AppRequestListener {

    /**
     * A single progress dialog serves both booking creation and the booking fetch, so its message
     * is set again before each show.
     */
    private ZoProgressDialog dialog;
    /**
     * Filled from the create-booking response in onRequestCompleted; until then it is null, and
     * the payment analytics sent after a failed fetch use whatever value it holds.
     */
    private NewBooking newBooking;
    /**
     * Also set from the create-booking response; while it is null, showBookingDetail skips the
     * purchase event and the revenue and completion analytics return early.
     */
    private NewBooking.GaEcommerceData ecommerceData;
    private Button payNowButton;
    private EditText promoCodeView;
    /**
     * Its text doubles as coupon state: bookHotel sends the promo code only when the text equals
     * the success string, and the text watcher resets the coupon when the text is anything other
     * than the apply string.
     */
    private TextView applyButton;
    private TextView cancelRefundPoliciesButton;
    private ProgressBar couponProgressBar;
    private TextView promoCodeStatusView;
    private TextView priceView;
    private TextView zoCashStatusView;
    private TextView saveAmountView;
    private View priceContainer;
    private View promoContainer;
    private CheckBox applyZoCash;
    private CheckBox haveCoupon;
    private ProgressBar priceProgressBar;
    /**
     * The last amounts passed to showPrice; price feeds the pay-now routing, where zero or less
     * lets any mode book, and all three feed the price breakup dialog.
     */
    private double price;
    private double discount;
    private double zoCash;
    /**
     * Copied from the hotel result before initPaymentOptions runs, because that method reads it to
     * decide whether to add the pay-at-hotel mode.
     */
    private boolean isPayAtHotelAllowed = false;
    /**
     * Set when pay is tapped and cleared once the booking has been fetched; leaving the screen
     * while it is still set sends the Booking Abandoned event.
     */
    private boolean isPayNowPressed = false;
    /**
     * Guest form values from the launching intent, read by the keys name, email, phone.number and
     * phone.code.
     */
    private Bundle userData;
    private PayUManager mPayUManager;
    private PaymentSelectionManager mPaymentSelectionManager;
    private OlaManager mOlaManager;
    private View dealContainer;
    private TextView dealView;

    /**
     * Builds the screen in a fixed order: views and listeners first, then the payment modes, then
     * the initial price display and a first price check. initPaymentOptions must run before
     * showPaymentMessages, which calls into mPaymentSelectionManager, and the check started by
     * updateZoCashVisibility reads promoCodeView and applyZoCash, so both must be bound before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        setTitle(getString(R.string.payment_details));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        priceView = (TextView) findViewById(R.id.price);
        payNowButton = (Button) findViewById(R.id.pay_now_button);
        payNowButton.setOnClickListener(this);
        priceContainer = findViewById(R.id.price_container);
        // The bundle under "data" carries the guest's form input and is checked just below
        // together with the hotel.
        userData = getIntent().getBundleExtra("data");

        HotelSearchResult.HotelResult result = CurrentBookingManager.getInstance(this).getHotel();

        // Setup ends here if AppUtils.requireShouldProceed rejects the hotel result, its hotel or
        // the form bundle; none of the later views, listeners or managers are set up in that case.
        if (!AppUtils.requireShouldProceed(this, result) || !AppUtils.requireShouldProceed(this, result.hotel) || !AppUtils.requireShouldProceed(this, userData)) {
            return;
        }
        // isPayAtHotel is a nullable Boolean; null keeps the default of false, so pay at hotel is
        // offered only when the result explicitly allows it.
        if (result.isPayAtHotel != null) {
            isPayAtHotelAllowed = result.isPayAtHotel;
        }

        promoCodeView = (EditText) findViewById(R.id.promo_code);
        promoCodeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After a coupon was applied or failed, any edit puts the button back to apply,
                // hides the old coupon message and checks the price again; the request still
                // carries the current text, and false only stops a failure from marking the button
                // failed. While the button already reads apply, typing starts nothing.
                if (!applyButton.getText().toString().equals(getString(R.string.apply))) {
                    transformApplyButton(0);
                    showPromoMessageStatus(false, null);
                    verifyPrice(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        applyZoCash = (CheckBox) findViewById(R.id.apply_zo_cash);

        haveCoupon = (CheckBox) findViewById(R.id.have_coupon);
        // showPaymentMessages unchecks a disallowed coupon box only while this tag is null; the
        // listener below clears it again after every change.
        haveCoupon.setTag(null);
        haveCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    AnalyticsUtils.sendHit("Booking Main", "Click", "Check Coupon", "Booking Main");
                    promoContainer.setVisibility(View.VISIBLE);
                } else {
                    AnalyticsUtils.sendHit("Booking Main", "Click", "Uncheck Coupon", "Booking Main");
                    // Clearing the text fires the text watcher, which resets the apply button and
                    // checks the price again if a coupon had been applied.
                    promoCodeView.setText("");
                    promoContainer.setVisibility(View.GONE);
                }
                haveCoupon.setTag(null);
            }
        });

        promoCodeStatusView = (TextView) findViewById(R.id.coupon_status);
        promoCodeStatusView.setVisibility(View.GONE);
        saveAmountView = (TextView) findViewById(R.id.save_amount);
        saveAmountView.setVisibility(View.GONE);

        // promoContainer is bound after the checkbox listener is attached; the listener only reads
        // it when the box changes, which happens after onCreate.
        promoContainer = findViewById(R.id.promo_container);
        promoContainer.setVisibility(View.GONE);

        zoCashStatusView = (TextView) findViewById(R.id.zo_cash_status);
        zoCashStatusView.setVisibility(View.GONE);
        priceProgressBar = (ProgressBar) findViewById(R.id.progress_bar_price);
        priceProgressBar.setVisibility(View.GONE);
        applyButton = (TextView) findViewById(R.id.apply_button);
        couponProgressBar = (ProgressBar) findViewById(R.id.progress_bar_promo);
        cancelRefundPoliciesButton = (TextView) findViewById(R.id.cancel_refund_policies_button);

        // The refund title comes from stored preferences; an empty title hides the button, and the
        // description shown on tap is read separately.
        String refundTitle = AppPreferences.getRefundTitle(getApplicationContext());
        if (!TextUtils.isEmpty(refundTitle)) {
            cancelRefundPoliciesButton.setText(refundTitle);
        } else {
            cancelRefundPoliciesButton.setVisibility(View.GONE);
        }

        cancelRefundPoliciesButton.setOnClickListener(this);

        dealView = (TextView) findViewById(R.id.deal_large);
        dealContainer = findViewById(R.id.deal_container);

        // A deal line is shown only when the result has a deal whose long text is non-empty;
        // otherwise both the text and its container are hidden.
        if (result.deal == null || TextUtils.isEmpty(result.deal.text.textLong)) {
            dealView.setVisibility(View.GONE);
            dealContainer.setVisibility(View.GONE);
        } else {
            dealView.setVisibility(View.VISIBLE);
            dealContainer.setVisibility(View.VISIBLE);
            dealView.setText(result.deal.text.textLong);
        }

        initPaymentOptions();

        // The screen starts with the apply button in its normal state, no coupon message and the
        // full hotel total with no discount or Zo cash, so the pay label first reflects
        // result.total.
        transformApplyButton(0);
        showPromoMessageStatus(false, null);
        showPrice(result.total, 0, 0);

        // Not cancelable, so the guest cannot dismiss it while a booking request is running.
        dialog = new ZoProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.creating_booking));

        // updateZoCashVisibility starts the first price check; showPaymentMessages(null) then
        // enables every option until a price response narrows them.
        updateZoCashVisibility();
        showPaymentMessages(null);

        // These Booking Details keys start as false and are switched to true by the coupon apply
        // tap and the price breakup tap; Net Price starts as the hotel total and is replaced by
        // each successful price check.
        LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon Apply Tapped", false);
        LocalyticsTracker.getInstance().addEventValue("Booking Details", "Amount Info Viewed", false);
        LocalyticsTracker.getInstance().addEventValue("Booking Details", "Net Price", result.total.doubleValue());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_button:
                LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon Apply Tapped", true);
                // With an empty code the tap only records the Localytics key; no price check is
                // made.
                if (promoCodeView.getText().length() > 0) {
                    // true makes a failed check mark the apply button as failed.
                    this.verifyPrice(true);
                    AnalyticsUtils.sendHit("Booking Main", "Click", "Apply", "Booking Main");
                    AppUtils.hideKeyPad(promoCodeView, this);
                }
                break;
            case R.id.pay_now_button:
                // From here on, leaving the screen before the booking is fetched counts as
                // abandoning it.
                isPayNowPressed = true;
                setAndSendBookingDetailsEventKeys();

                // Routing: pay at hotel books with the pay-at-hotel flag; cards, net banking, a
                // wallet with a chosen wallet, or any mode when the price is zero or less book
                // online; anything else shows the choose-payment error. Example: when Zo cash
                // covers the whole total, showPrice stores price 0 and the button reads confirm,
                // so booking goes ahead even with no wallet chosen.
                PAYMENTTYPE selectedMode = mPaymentSelectionManager.getSelectedPaymentMode();
                setPaymentMethodKeyInLocalyticsEvent();
                if (selectedMode == PAYMENTTYPE.PAY_AT_HOTEL) {
                    AnalyticsUtils.sendHit("Booking Main", "Click", "Pay At Hotel", "Booking Main");
                    bookHotel(true);
                } else if (selectedMode.equals(PAYMENTTYPE.CARDS) || selectedMode.equals(PAYMENTTYPE.NET_BANKING) || price <= 0 || (selectedMode.equals(PAYMENTTYPE.WALLET) && mPaymentSelectionManager.getSelectedWallet() != null)) {
                    // The label was set by setPayButton, so it tells a zero-price confirm apart
                    // from a real payment in the analytics hit.
                    if (payNowButton.getText().toString().equalsIgnoreCase(getString(R.string.confirm))) {
                        AnalyticsUtils.sendHit("Booking Main", "Click", "Confirm", "Booking Main");
                    } else {
                        AnalyticsUtils.sendHit("Booking Main", "Click", "Pay Now", "Booking Main");
                    }
                    bookHotel(false);

                } else {
                    new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.choose_payment))
                            .setNegativeButton(R.string.dismiss, null)
                            .show();
                }
                break;
            case R.id.cancel_refund_policies_button:
                // The description is read from preferences on each tap; when it is empty the tap
                // does nothing.
                String refundDescription = AppPreferences.getRefundDescription(getApplicationContext());
                if (!TextUtils.isEmpty(refundDescription)) {
                    new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(R.string.cancel_refund_policies_button))
                            .setMessage(refundDescription)
                            .setNegativeButton(R.string.dismiss, null)
                            .show();
                }
                break;
        }
    }

    /**
     * Records the chosen wallet's name when the wallet mode has a wallet selected, and otherwise
     * the name of the selected mode.
     */
    private void setPaymentMethodKeyInLocalyticsEvent() {
        if (mPaymentSelectionManager.getSelectedPaymentMode().equals(PAYMENTTYPE.WALLET) && mPaymentSelectionManager.getSelectedWallet() != null) {
            LocalyticsTracker.getInstance().addEventValue("Booking Details", "Payment Method", mPaymentSelectionManager.getSelectedWallet().toString());
        } else {
            LocalyticsTracker.getInstance().addEventValue("Booking Details", "Payment Method", mPaymentSelectionManager.getSelectedPaymentMode().toString());
        }
    }

    /**
     * PayUManager is a shared instance that is initialised again with this activity, while the Ola
     * and selection managers are created fresh here. Modes are added in the order pay at hotel
     * (only when allowed, together with its divider), wallet, net banking and cards.
     */
    private void initPaymentOptions() {
        mPayUManager = PayUManager.getInstance();
        mPayUManager.init(this);

        mOlaManager = new OlaManager(this);
        mPaymentSelectionManager = new PaymentSelectionManager(this);

        ViewGroup paymentModesContainer = (ViewGroup) findViewById(R.id.paymentModesContainer);

        if (isPayAtHotelAllowed) {
            mPaymentSelectionManager.addPaymentMode(PAYMENTTYPE.PAY_AT_HOTEL, paymentModesContainer);
            findViewById(R.id.pay_at_hotel_divider).setVisibility(View.VISIBLE);
        }
        mPaymentSelectionManager.addPaymentMode(PAYMENTTYPE.WALLET, paymentModesContainer);
        mPaymentSelectionManager.addPaymentMode(PAYMENTTYPE.NET_BANKING, paymentModesContainer);
        mPaymentSelectionManager.addPaymentMode(PAYMENTTYPE.CARDS, paymentModesContainer);
    }

    /**
     * Starts one price check whatever the login state, then shows the Zo cash box only to
     * logged-in users. Each toggle of the box checks the price again, so the payable amount and
     * the Zo cash message follow the box.
     */
    private void updateZoCashVisibility() {
        UserManager manager = UserManager.getInstance(this);
        verifyPrice(false);
        if (manager.isLoggedIn()) {
            applyZoCash.setVisibility(View.VISIBLE);
            applyZoCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnalyticsUtils.sendHit("Booking Main", "Click", isChecked ? "ZO Cash Apply" : "ZO Cash Remove", "Booking Main");
                    verifyPrice(false);
                }
            });
        } else {
            applyZoCash.setVisibility(View.GONE);
        }
    }

    /**
     * Card details are validated only when cards are selected; every other mode passes, and a
     * false result from validateCardDetails stops the booking here.
     */
    private void bookHotel(boolean isPayAtHotel) {
        boolean isPaymentDetailValid = true;
        if (mPaymentSelectionManager.getSelectedPaymentMode().equals(PAYMENTTYPE.CARDS)) {
            isPaymentDetailValid = mPaymentSelectionManager.validateCardDetails();
        }

        if (isPaymentDetailValid) {
            CurrentBookingManager manager = CurrentBookingManager.getInstance(this);
            // The payment-info event is pushed before the connectivity check, so it is sent even
            // when no booking request is made.
            apsalarAddPaymentInfoEvent(manager);

            int hotelId = manager.getHotel().id;
            String occupancyArray = manager.getOccupancyArray();
            // Dates go out as MM/dd/yyyy, the same format the price check uses.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

            if (AppUtils.isConnected(this)) {
                // The promo code is sent only when the apply button reads success, so a code that
                // was typed but not verified, or that failed, goes out as null. Start, completion
                // and failure come back to this activity's own listener methods.
                RequestApi.getInstance().createBooking(hotelId + "", sdf.format(manager.getCheckInDate()), sdf.format(manager.getCheckOutDate()), occupancyArray, userData.getString("name"), userData.getString("email"), userData.getString("phone.number"), userData.getString("phone.code"), applyButton.getText().equals(getString(R.string.success)) ? promoCodeView.getText().toString() : null, isPayAtHotel, applyZoCash.isChecked(), this, this);
            } else {
                Toast.makeText(this, R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds a DraranixActivity named for payment or payment failure, with JSON properties for
     * user details (logged in only), payment mode and booking details. Any exception is caught and
     * printed, so a tracking problem never interrupts the caller, and the event is tracked only
     * when mGcmClient is set.
     */
    private void sendDraraNixPaymentActivity(NewBooking newBooking, boolean isPaymentFailure) {

        UserManager userManager = UserManager.getInstance(this);
        DraranixActivity activity;
        try {
            JSONObject properties = new JSONObject();

            // Both branches pick the event name the same way; only the logged-in branch adds User
            // Details.
            if (userManager != null && userManager.isLoggedIn()) {

                if (isPaymentFailure)
                    activity = new DraranixActivity("Android Payment Failure");
                else
                    activity = new DraranixActivity("Android Payment");


                DraraNixTracker.Guest userDetails = new DraraNixTracker.Guest();
                userDetails.name = userManager.getUser().name;
                userDetails.email = userManager.getUser().email;
                userDetails.mobile = userManager.getUser().mobile;

                properties.put("User Details", userDetails.toString());

            } else {
                if (isPaymentFailure)
                    activity = new DraranixActivity("Android Payment Failure");
                else
                    activity = new DraranixActivity("Android Payment");
            }
            DraraNixTracker.PaymentDetails paymentDetails = new DraraNixTracker.PaymentDetails();

            paymentDetails.paymentmode = mPaymentSelectionManager.getSelectedPaymentMode().toString();
            properties.put("Payment Details", paymentDetails.toString());
            DraraNixTracker.BookingDetails bookingDetails = new DraraNixTracker.BookingDetails();
            // The booking date is the current time formatted in UTC with a literal Z, while
            // check-in and check-out below use yyyy-MM-dd in the default time zone.
            SimpleDateFormat inputCreateDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            inputCreateDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date createDate = Calendar.getInstance().getTime();
            bookingDetails.bookingDate = inputCreateDateFormat.format(createDate);
            // A null newBooking throws here and is caught below, so no event is tracked in that
            // case.
            bookingDetails.id = newBooking.bookingId;
            bookingDetails.adults = CurrentBookingManager.getInstance(this).getNumberOfGuests();
            SimpleDateFormat  inputCheckInDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            bookingDetails.checkin = inputCheckInDateFormat.format(CurrentBookingManager.getInstance(this).getCheckInDate());
            bookingDetails.checkout = inputCheckInDateFormat.format(CurrentBookingManager.getInstance(this).getCheckOutDate());

            bookingDetails.hotel = new BookingHistory.Hotel();
            bookingDetails.hotel.name = CurrentBookingManager.getInstance(this).getHotel().hotel.name;
            bookingDetails.hotel.locality = CurrentBookingManager.getInstance(this).getHotel().hotel.locality;
            bookingDetails.nights = CurrentBookingManager.getInstance(this).getHotel().nights;

            // Rooms is the number of occupancy entries, one per room.
            bookingDetails.rooms = CurrentBookingManager.getInstance(this).getOccupancies().size();

            properties.put("Booking Details", bookingDetails.toString());
            activity.setProperties(properties);
            if (mGcmClient != null)
                mGcmClient.track(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the Add_payment_info values and then pushes them as one event; uid is the numeric user
     * id when logged in and "Guest User" otherwise.
     */
    private void apsalarAddPaymentInfoEvent(CurrentBookingManager manager) {
        if (manager == null || userData == null)
            return;

        UserManager userManager = UserManager.getInstance(this);
        if (userManager != null && userManager.isLoggedIn()) {
            ApsalarTracker.getInstance().addEventValue("Add_payment_info", "uid", userManager.getUser().userId.intValue());
        } else {
            ApsalarTracker.getInstance().addEventValue("Add_payment_info", "uid", "Guest User");
        }

        ApsalarTracker.getInstance().addEventValue("Add_payment_info", "em", userData.getString("email"));
        // sem carries the email after AppUtils.getSHA1Hex, alongside the plain email in em.
        ApsalarTracker.getInstance().addEventValue("Add_payment_info", "sem", AppUtils.getSHA1Hex(userData.getString("email")));

        // cct records the mode name; a chosen wallet under the wallet mode records the WALLET
        // name.
        if (mPaymentSelectionManager != null) {
            PAYMENTTYPE selectedMode = mPaymentSelectionManager.getSelectedPaymentMode();
            if (selectedMode != null && mPaymentSelectionManager.getSelectedWallet() != null && selectedMode.equals(PAYMENTTYPE.WALLET)) {
                ApsalarTracker.getInstance().addEventValue("Add_payment_info", "cct", PAYMENTTYPE.WALLET.toString());
            } else {
                ApsalarTracker.getInstance().addEventValue("Add_payment_info", "cct", mPaymentSelectionManager.getSelectedPaymentMode().toString());
            }
        }

        ApsalarTracker.getInstance().addEventValue("Add_payment_info", "lat", AppPreferences.getUserLatitude(this));
        ApsalarTracker.getInstance().addEventValue("Add_payment_info", "lon", AppPreferences.getUserLongitude(this));

        ApsalarTracker.getInstance().pushPendingEventWithName("Add_payment_info");
    }

    /**
     * Asks the server for the payable amount for the current hotel, dates, occupancy, hotel total,
     * typed promo code and Zo cash choice. While pending, the price is hidden and pay is disabled;
     * success restores both, while failure restores the price area but leaves pay disabled until a
     * later check succeeds. Returns without a request when there is no hotel.
     */
    private void verifyPrice(final boolean isForCouponCode) {

        CurrentBookingManager manager = CurrentBookingManager.getInstance(this);
        if (manager == null || manager.getHotel() == null) {
            return;
        }
        int hotelId = manager.getHotel().id;
        String occupancyArray = manager.getOccupancyArray();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        RequestApi.getInstance().verifyOffers(promoCodeView.getText().toString(), hotelId + "", sdf.format(manager.getCheckInDate()), sdf.format(manager.getCheckOutDate()), occupancyArray, manager.getHotel().total + "", applyZoCash.isChecked(), new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {
                // The apply button shows its spinner only when the coupon box is checked and a
                // code is typed, so a Zo cash toggle leaves it alone.
                if (haveCoupon.isChecked() && promoCodeView.getText().length() > 0) {
                    transformApplyButton(1);
                }
                priceProgressBar.setVisibility(View.VISIBLE);
                zoCashStatusView.setVisibility(View.GONE);
                priceContainer.setVisibility(View.INVISIBLE);
                payNowButton.setEnabled(false);
            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                priceProgressBar.setVisibility(View.INVISIBLE);
                priceContainer.setVisibility(View.VISIBLE);
                payNowButton.setEnabled(true);

                // Only VerifyCodeRequest results are read; any other request type just restores
                // the views without changing the price.
                if (request instanceof VerifyCodeRequest) {
                    VerifyCoupon status = ((VerifyCodeRequest) request).getVerifyCouponStatus();
                    // The coupon outcome is shown only while the box is still checked and the
                    // field non-empty; otherwise the apply button and message are left as they
                    // are.
                    if (haveCoupon.isChecked() && promoCodeView.getText().length() > 0) {
                        transformApplyButton(status.successPromo ? 2 : 3);
                        showPromoMessageStatus(status.successPromo, status.messagePromo);
                    }

                    setZoCashAndCouponKeysInLocalytics(status);

                    // Order matters: showPrice stores the amounts and sets the pay label, then the
                    // option states are applied, then the Zo cash message.
                    showPrice(status.payableAmount, status.discount, status.zocash);
                    showPaymentMessages(status);
                    showZoCashStatus(status.successZoCash, status.messageZoCash);
                }
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {
                // A failure records Coupon Status as fail even when the check was not about a
                // coupon.
                LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon Status", "fail");
                priceProgressBar.setVisibility(View.INVISIBLE);
                priceContainer.setVisibility(View.VISIBLE);
                payNowButton.setEnabled(false);
                if (isForCouponCode) {
                    transformApplyButton(3);
                }
                showError(request);
            }
        }, this);
    }

    /**
     * A null status or one without paymentData enables every option. Otherwise each section
     * present sets its option from allowed, and absent sections keep their previous state. A
     * checked but disallowed box is unchecked first: unchecking Zo cash fires its listener, which
     * checks the price again, and unchecking the coupon box clears the typed code.
     */
    private void showPaymentMessages(VerifyCoupon status) {
        if (status == null || status.paymentData == null) {
            haveCoupon.setEnabled(true);
            applyZoCash.setEnabled(true);
            mPaymentSelectionManager.setStateOfCard(PAYMENTTYPE.CARDS, true);
            mPaymentSelectionManager.setStateOfCard(PAYMENTTYPE.NET_BANKING, true);
            mPaymentSelectionManager.setStateOfCard(PAYMENTTYPE.PAY_AT_HOTEL, true);
            mPaymentSelectionManager.setStateOfWallet(WalletPayment.WALLETTYPE.PAYU_MONEY, true);
            mPaymentSelectionManager.setStateOfWallet(WalletPayment.WALLETTYPE.OLA_MONEY, true);
        } else {
            if (status.paymentData.coupon != null) {
                if (!status.paymentData.coupon.allowed && haveCoupon.isChecked() && haveCoupon.getTag() == null) {
                    haveCoupon.setChecked(false);
                }
                haveCoupon.setEnabled(status.paymentData.coupon.allowed);
            }
            if (status.paymentData.zoCash != null) {
                if (!status.paymentData.zoCash.allowed && applyZoCash.isChecked()) {
                    applyZoCash.setChecked(false);
                }
                applyZoCash.setEnabled(status.paymentData.zoCash.allowed);
            }
            if (status.paymentData.card != null) {
                mPaymentSelectionManager.setStateOfCard(PAYMENTTYPE.CARDS, status.paymentData.card.allowed);
            }
            if (status.paymentData.netBanking != null) {
                mPaymentSelectionManager.setStateOfCard(PAYMENTTYPE.NET_BANKING, status.paymentData.netBanking.allowed);
            }

            if (status.paymentData.payAtHotel != null) {
                mPaymentSelectionManager.setStateOfCard(PAYMENTTYPE.PAY_AT_HOTEL, status.paymentData.payAtHotel.allowed);
            }

            if (status.paymentData.payU != null) {
                mPaymentSelectionManager.setStateOfWallet(WalletPayment.WALLETTYPE.PAYU_MONEY, status.paymentData.payU.allowed);
            }

            if (status.paymentData.olaMoney != null) {
                mPaymentSelectionManager.setStateOfWallet(WalletPayment.WALLETTYPE.OLA_MONEY, status.paymentData.olaMoney.allowed);
            }

        }

    }

    /**
     * Type is 0 normal, 1 loading, 2 success, 3 failed. Only state 0 attaches the click listener,
     * so a success or failed button cannot be tapped and editing the code is the way back. State 1
     * keeps the apply text, so the text watcher does not reset the button while a check is
     * loading.
     */
    private void transformApplyButton(int type) {
        switch (type) {
            case 0:
                // initial state (normal)
                applyButton.setVisibility(View.VISIBLE);
                couponProgressBar.setVisibility(View.GONE);
                applyButton.setText(getString(R.string.apply));
                applyButton.setTextColor(getResources().getColor(R.color.primary_color));
                applyButton.setOnClickListener(this);
                break;
            case 1:
                // loading state
                applyButton.setVisibility(View.GONE);
                couponProgressBar.setVisibility(View.VISIBLE);
                applyButton.setText(getString(R.string.apply));
                applyButton.setOnClickListener(null);
                break;
            case 2:
                // success state
                applyButton.setVisibility(View.VISIBLE);
                couponProgressBar.setVisibility(View.GONE);
                applyButton.setText(getString(R.string.success));
                applyButton.setTextColor(getResources().getColor(R.color.booking_green));
                applyButton.setBackgroundColor(Color.TRANSPARENT);
                applyButton.setOnClickListener(null);
                break;
            case 3:
                // failed state
                applyButton.setVisibility(View.VISIBLE);
                couponProgressBar.setVisibility(View.GONE);
                applyButton.setText(getString(R.string.failed));
                applyButton.setTextColor(getResources().getColor(R.color.booking_red));
                applyButton.setBackgroundColor(Color.TRANSPARENT);
                applyButton.setOnClickListener(null);
                break;
        }
    }

    /**
     * An empty or null message hides the view; otherwise the text is green for success and red for
     * failure.
     */
    private void showPromoMessageStatus(boolean success, String status) {
        if (!TextUtils.isEmpty(status)) {
            promoCodeStatusView.setVisibility(View.VISIBLE);
            promoCodeStatusView.setTextColor(success ? getResources().getColor(R.color.booking_green) : getResources().getColor(R.color.booking_red));
            promoCodeStatusView.setText(status);
        } else {
            promoCodeStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as the coupon message, applied to the Zo cash line.
     */
    private void showZoCashStatus(boolean success, String status) {
        if (!TextUtils.isEmpty(status)) {
            zoCashStatusView.setVisibility(View.VISIBLE);
            zoCashStatusView.setTextColor(success ? getResources().getColor(R.color.booking_green) : getResources().getColor(R.color.booking_red));
            zoCashStatusView.setText(status);
        } else {
            zoCashStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the three amounts for the pay-now check and the breakup dialog, then picks one saving
     * line. Example: discount 150 with zoCash 50 shows the combined string with both rounded;
     * discount 150 alone shows the save string; neither leaves the view INVISIBLE, which keeps its
     * space.
     */
    private void showPrice(final double price, double discount, double zoCash) {
        this.price = price;
        this.discount = discount;
        this.zoCash = zoCash;

        priceView.setText(String.format(getString(R.string.price), AppUtils.getRoundOffValue(price)));
        saveAmountView.setVisibility(View.VISIBLE);

        if (discount > 0 && zoCash > 0) {
            saveAmountView.setText(String.format(getString(R.string.save_and_zo_cash_applied), AppUtils.getRoundOffValue(discount), AppUtils.getRoundOffValue(zoCash)));
        } else if (discount > 0) {
            saveAmountView.setText(String.format(getString(R.string.save), AppUtils.getRoundOffValue(discount)));
        } else if (zoCash > 0) {
            saveAmountView.setText(String.format(getString(R.string.zo_cash_applied), AppUtils.getRoundOffValue(zoCash)));
        } else {
            saveAmountView.setVisibility(View.INVISIBLE);
        }

        // The listener is replaced on each call; it captures this call's price and reads discount
        // and zoCash from the fields at tap time, which this method has just set together.
        priceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsTracker.getInstance().addEventValue("Booking Details", "Amount Info Viewed", true);

                AnalyticsUtils.sendHit("Booking Main", "Click", "Price Breakup", "Booking Main");
                PriceBreakUpDialog dialog = new PriceBreakUpDialog();
                dialog.setPrices(price, PaymentDetailsActivity.this.discount, PaymentDetailsActivity.this.zoCash);
                dialog.show(getSupportFragmentManager(), PriceBreakUpDialog.class.getName());
            }
        });
        setPayButton(price);
    }

    /**
     * Example: a price of 0 or less shows confirm, while 1.5 shows pay now.
     */
    private void setPayButton(double price) {
        if (price <= 0) {
            payNowButton.setText(R.string.confirm);
        } else {
            payNowButton.setText(R.string.pay_now);
        }
    }

    /**
     * Every failure message shown here gets the notice that Zo cash will be returned appended on a
     * new line.
     */
    private void showFailedBookingErrorDialog(String message) {
        int titleId = R.string.error;
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(titleId)
                .setMessage(message + "\n" + getString(R.string.zo_cash_will_return))
                .setNegativeButton(R.string.dismiss, null)
                .show();
    }

    /**
     * Fetches the created booking by id; offline or with a null id it returns without any message,
     * so the guest stays on this screen.
     */
    private void showBookingDetail(String bookingId, boolean isPayAtHotel) {
        if (!AppUtils.isConnected(this) || bookingId == null) {
            return;
        }

        RequestApi.getInstance().getBooking(bookingId, new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {
                dialog.setMessage(getString(R.string.confirming_booking));
                dialog.show();
            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                dialog.dismiss();
                // Clearing the flag here stops a later exit from this screen from counting as
                // abandoned.
                isPayNowPressed = false;
                BookingHistory.Booking booking = ((BookingRequest) request).getData().booking;
                CurrentBookingManager manager = CurrentBookingManager.getInstance(PaymentDetailsActivity.this);
                // revenue.intValue() drops any fractional part before the BigDecimal is built, so
                // a revenue of 1499.75 is logged as 1499.
                if (ecommerceData != null) {

                    AnalyticsUtils.sendProductTransaction(ecommerceData, "Booking Main");
                    Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putItemPrice(new BigDecimal(ecommerceData.gaPurchase.revenue.intValue())).putCurrency(Currency.getInstance("INR"))
                                    .putItemName(manager.getHotel().hotel.name)
                                    .putItemType(ecommerceData.gaPurchase.affiliation)
                                    .putItemId(booking.code)
                                    .putSuccess(true)
                                    .putCustomAttribute("Nights", AppUtils.numberOfDays(manager.getCheckInDate(),
                                            manager.getCheckOutDate()))
                                    .putCustomAttribute("Coupon", ecommerceData.gaPurchase.coupon)
                                    .putCustomAttribute("Discount", ecommerceData.gaPurchase.shipping)
                                    .putCustomAttribute("ZoCash", ecommerceData.gaPurchase.tax)
                                    .putCustomAttribute("Rooms", manager.getOccupancies().size())
                    );

                }

                // Analytics go out first, then the session summary counts the booking and adds the
                // paid amount as an int.
                sendApsalarBookHotelEvent(manager, booking);
                sendApsalarRevenue(ecommerceData, manager, booking);
                sendBookingCompletedEvent(booking, ecommerceData);

                SessionSummary.bookingCompletedIncremented(PaymentDetailsActivity.this);
                SessionSummary.saveTotalValueOfBookings(PaymentDetailsActivity.this, booking.paid.intValue());
                Intent intent = new Intent(PaymentDetailsActivity.this, BookingDetailsActivity.class);
                intent.putExtra("booking", booking);
                intent.putExtra("from.booking.history", false);
                // Request code 64 links to onActivityResult, where RESULT_OK from the details
                // screen returns to HomeActivity.
                startActivityForResult(intent, 64);
            }

            // Returns when there is no ecommerce data; the tracker call takes alternating keys and
            // values.
            private void sendApsalarRevenue(NewBooking.GaEcommerceData ecommerceData, CurrentBookingManager manager, BookingHistory.Booking booking) {
                if (ecommerceData == null || manager == null) return;
                ApsalarTracker.getInstance().sendRevenueEvent(
                        "ps", "melnelix_prod",
                        "pk", manager.getHotel().hotel.id,
                        "pn", manager.getHotel().hotel.name,
                        "pcc", "INR",
                        "pq", booking.rooms,
                        "pp", booking.amount,
                        "r", ecommerceData.gaPurchase.revenue);

            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {
                // The failure event reuses the newBooking stored from the create-booking response.
                dialog.dismiss();
                showError(request);
                sendDraraNixPaymentActivity(newBooking,true);
            }
        }, this);
    }

    /**
     * Needs both a booking and ecommerce data. Total Travellers adds adults and extra guests, so 2
     * adults with 1 extra records 3; the event is pushed with the revenue as an int for lifetime
     * value.
     */
    private void sendBookingCompletedEvent(BookingHistory.Booking booking, NewBooking.GaEcommerceData ecommerceData) {
        if (booking == null || ecommerceData == null)
            return;
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Discount code used", this.ecommerceData.gaPurchase.coupon);
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Hotel/Room Name", booking.hotel.name);
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "City", booking.hotel.city);
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Gross Price", booking.amount.doubleValue());
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Net Price", booking.paid.doubleValue());
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Check in", booking.checkin);
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Check out", booking.checkout);
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Total Travellers", booking.adults.intValue() + booking.extra.intValue());
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Rooms", booking.rooms.intValue());
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Discount amount", booking.discount.doubleValue());
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Revenue", booking.amount.doubleValue());
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "Realised Revenue", booking.paid.doubleValue());
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "User email", booking.guest.email);
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "User phone number", booking.guest.mobile);
        // The location text lists longitude first, then latitude.
        String location= "lon : "+AppPreferences.getUserLongitude(this)+" lat : "+AppPreferences.getUserLatitude(this);
        LocalyticsTracker.getInstance().addEventValue("Booking Completed", "User current location", location);
        LocalyticsTracker.getInstance().pushLTVPendingEventWithName("Booking Completed", ecommerceData.gaPurchase.revenue.intValue());
    }

    /**
     * Sends only when pay was tapped and the booking was not yet fetched, reading the form and the
     * current hotel.
     */
    private void sendLocalyticsBookingAbandondEvent() {
        CurrentBookingManager manager = CurrentBookingManager.getInstance(this);

        if (isPayNowPressed) {
            LocalyticsTracker.getInstance().addEventValue("Booking Abandoned ", "User email", userData.getString("email"));
            LocalyticsTracker.getInstance().addEventValue("Booking Abandoned ", "User phone number", userData.getString("phone.number"));
            LocalyticsTracker.getInstance().addEventValue("Booking Abandoned ", "Hotel/Room Name", manager.getHotel().hotel.name);
            if (manager.getCity() != null)
                LocalyticsTracker.getInstance().addEventValue("Booking Abandoned ", "City", manager.getCity().name);
            LocalyticsTracker.getInstance().addEventValue("Booking Abandoned ", "Check in", manager.getCheckInDate());
            LocalyticsTracker.getInstance().addEventValue("Booking Abandoned ", "Check out", manager.getCheckOutDate());
            LocalyticsTracker.getInstance().pushPendingEventWithName("Booking Abandoned ");
        }

    }

    /**
     * Returns when there is no manager; pp and r both carry the gross amount and rr the paid
     * amount, and dcode is added only when purchase data exists.
     */
    private void sendApsalarBookHotelEvent(CurrentBookingManager manager, BookingHistory.Booking booking) {
        if (manager == null)
            return;
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "di", manager.getCheckInDate());
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "do", manager.getCheckOutDate());
        if (manager.getCity() != null)
            ApsalarTracker.getInstance().addEventValue("Book_hotel", "ca", manager.getCity().name);
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "co", manager.getHotel().hotel.name);
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "pp", booking.amount.doubleValue());
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "r", booking.amount.doubleValue());
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "rr", booking.paid.doubleValue());
        if (ecommerceData != null && ecommerceData.gaPurchase != null)
            ApsalarTracker.getInstance().addEventValue("Book_hotel", "dcode", ecommerceData.gaPurchase.coupon);
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "da", booking.discount.doubleValue());
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "lat", AppPreferences.getUserLatitude(this));
        ApsalarTracker.getInstance().addEventValue("Book_hotel", "lon", AppPreferences.getUserLongitude(this));
        ApsalarTracker.getInstance().pushPendingEventWithName("Book_hotel");
    }

    /**
     * Starts from the network error text and replaces it with the "message" field of a JSON error
     * body; a body that does not parse or lacks the field keeps the default. No dialog is shown
     * while the activity is finishing.
     */
    private <T> void showError(BaseRequest<T> request) {
        int titleId = R.string.error;
        String message = getString(R.string.network_error_msg);
        if (request != null && request.getErrorResponse() != null) {
            try {
                message = new JSONObject(request.getErrorResponse()).getString("message");
            } catch (JSONException ignored) {
            }
        }
        if (!isFinishing()) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(titleId)
                    .setMessage(message)
                    .setNegativeButton(R.string.dismiss, null)
                    .show();
        }
    }

    /**
     * Request 64 with RESULT_OK returns home; any other result under 64 is read as an Ola app
     * outcome. Request 32 handles phone verification, 80 the Ola web flow and 100 PayU; each
     * success path ends in showBookingDetail. super runs last for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 64 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP reuses an existing HomeActivity and finishes the screens stacked above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (requestCode == 32 && resultCode == RESULT_OK) {
            // The default of true means a result without the flag counts as verified.
            if (data.getBooleanExtra("number.verified", true)) {
                showBookingDetail(data.getStringExtra("booking.id"), true);
                AnalyticsUtils.sendHit("Booking Main", "Booking Success", "Pay at Hotel", "Booking Main");
            }
        } else if (requestCode == 64) {
            switch (resultCode) {
                case 100:
                    AnalyticsUtils.sendHit("Booking Main", "Payment Gateway", "OLA App Success", "Booking Main");
                    Toast.makeText(getApplicationContext(), R.string.transaction_successful, Toast.LENGTH_SHORT).show();
                    // The booking id comes from the Ola manager, not from the result intent.
                    showBookingDetail(mOlaManager.getBookingId(), false);
                    break;
                case 104:
                    AnalyticsUtils.sendHit("Booking Main", "Payment Gateway", "OLA App Failed", "Booking Main");
                    showFailedBookingErrorDialog(getString(R.string.payment_failed));
                    break;
                default:
                    Toast.makeText(this, getString(R.string.payment_failed), Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (requestCode == 80) {
            if (resultCode == RESULT_OK) {
                AnalyticsUtils.sendHit("Booking Main", "Payment Gateway", "OLA Webview Success", "Booking Main");
                showBookingDetail(mOlaManager.getBookingId(), false);
            } else if (resultCode == RESULT_CANCELED) {
                AnalyticsUtils.sendHit("Booking Main", "Payment Gateway", "OLA Webview Failed", "Booking Main");
                // When a result intent exists, its "data" extra is appended directly after the
                // payment-failed text.
                showFailedBookingErrorDialog((data != null) ? getString(R.string.payment_failed) + data.getStringExtra("data") : getString(R.string.payment_failed));
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                AnalyticsUtils.sendHit("Booking Main", "Payment Gateway", "PayU Success", "Booking Main");
                AppUtils.logMessage("PayU Success" + data.getStringExtra("data"));
                Toast.makeText(getApplicationContext(), R.string.transaction_successful, Toast.LENGTH_SHORT).show();
                showBookingDetail(mPayUManager.getBookingId(), false);
            } else if (resultCode == RESULT_CANCELED) {
                String stringExtra;
                if (data != null) {
                    stringExtra = data.getStringExtra("data");
                } else {
                    // Without a result intent the default failure text is shown instead of the
                    // gateway's message.
                    stringExtra = getString(R.string.payment_failed);
                }
                AnalyticsUtils.sendHit("Booking Main", "Payment Gateway", "PayU Failed", "Booking Main");
                AppUtils.logMessage("PayU Error" + stringExtra);
                showFailedBookingErrorDialog(stringExtra);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Used only for the create-booking request; the price check and booking fetch have their own
     * listeners.
     */
    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        dialog.setMessage(getString(R.string.creating_booking));
        dialog.show();
    }

    /**
     * Only CreateBookingRequest is handled: it stores the ecommerce data and response, sends the
     * payment analytics event, then branches on getPaymentMode. 0 starts the selected online
     * payment, 1 opens phone verification, -1 fetches the booking directly; any other value does
     * nothing further.
     */
    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        dialog.dismiss();

        if (request instanceof CreateBookingRequest) {
            ecommerceData = ((CreateBookingRequest) request).getGaEcommerceData();
            newBooking = ((CreateBookingRequest) request).getVolleyResponse();

            sendDraraNixPaymentActivity(newBooking,false);
            if (((CreateBookingRequest) request).getPaymentMode() == 0) {

                PAYMENTTYPE selectedMode = mPaymentSelectionManager.getSelectedPaymentMode();

                // Cards, net banking and the PayU money wallet go through the PayU parameters; the
                // Ola money wallet goes through OlaManager with the form email and phone; any
                // other selection starts no payment here.
                if (selectedMode.equals(PAYMENTTYPE.CARDS) || selectedMode.equals(PAYMENTTYPE.NET_BANKING) || (selectedMode.equals(PAYMENTTYPE.WALLET) && mPaymentSelectionManager.getSelectedWallet() == WalletPayment.WALLETTYPE.PAYU_MONEY)) {
                    initializePaymentGateway((CreateBookingRequest) request);
                } else if (selectedMode.equals(PAYMENTTYPE.WALLET) && mPaymentSelectionManager.getSelectedWallet() == WalletPayment.WALLETTYPE.OLA_MONEY) {
                    mOlaManager.performTransactionUsingOLA(((CreateBookingRequest) request), userData.getString("email"), userData.getString("phone.number"));
                }
            } else if (((CreateBookingRequest) request).getPaymentMode() == 1) {
                Toast.makeText(this, R.string.successfully_sent_otp, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, PhoneVerificationActivity.class);
                intent.putExtra("booking.id", ((CreateBookingRequest) request).getBookingId());
                // A logged-in user's stored mobile takes precedence over the number typed in the
                // form.
                if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    intent.putExtra("phone.number", UserManager.getInstance(getApplicationContext()).getUser().mobile);
                } else {
                    intent.putExtra("phone.number", userData.getString("phone.number"));
                }

                String otpMessage = ((CreateBookingRequest) request).getNewBooking().otpMessage;
                if (otpMessage != null) {
                    intent.putExtra("otp.message", otpMessage);
                }
                // Request code 32 routes the verification result back to onActivityResult.
                startActivityForResult(intent, 32);
            } else if (((CreateBookingRequest) request).getPaymentMode() == -1) {
                AnalyticsUtils.sendHit("Booking Main", "Booking Success", "Direct", "Booking Main");
                showBookingDetail(((CreateBookingRequest) request).getBookingId(), true);
            }
        }
    }

    /**
     *PayU Gateway interaction
     */

    public void initializePaymentGateway(CreateBookingRequest request) {
        // Builds PayU parameters from the payable amount, the form name and email, and the booking
        // id as transaction id, then starts the flow for the selected mode. Net banking with no
        // bank code selected starts nothing.
        AnalyticsUtils.sendHit("Booking Main", "Booking Success", "Payment", "Booking Main");
        PaymentParams paymentParams = new PaymentParams();
        paymentParams.setAmount(String.valueOf(request.getPayableAmount()));
        paymentParams.setProductInfo("MelneLix");
        paymentParams.setFirstName(userData.getString("name"));
        paymentParams.setEmail(userData.getString("email"));
        paymentParams.setTxnId(request.getBookingId());

        PAYMENTTYPE selectedMode = mPaymentSelectionManager.getSelectedPaymentMode();
        if (selectedMode == PAYMENTTYPE.CARDS) {
            mPaymentSelectionManager.setCardDetails(paymentParams);
            mPayUManager.initCreditCardPayment(this, paymentParams);
        } else if (selectedMode == PAYMENTTYPE.NET_BANKING) {
            String bankCode = mPaymentSelectionManager.getSelectedBankCode();
            if (bankCode != null) {
                paymentParams.setBankCode(bankCode);
                mPayUManager.initNetBankingPayment(this, paymentParams);
            }
        } else if (selectedMode.equals(PAYMENTTYPE.WALLET) && mPaymentSelectionManager.getSelectedWallet() == WalletPayment.WALLETTYPE.PAYU_MONEY) {
            mPayUManager.initPayuMoney(this, paymentParams);
        }
    }

    /**
     * Dismisses the dialog and shows the server message; nothing else is reset, so pay can be
     * pressed again.
     */
    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        dialog.dismiss();
        showError(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes the screen and then sends the details and abandon events, the
            // same as the back key.
            case android.R.id.home:
                finish();
                setAndSendBookingDetailsEventKeys();
                sendLocalyticsBookingAbandondEvent();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The events are sent after the default back handling has started finishing the activity.
        super.onBackPressed();
        setAndSendBookingDetailsEventKeys();
        sendLocalyticsBookingAbandondEvent();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Lets the selection manager reapply its choices after the views restore their saved
        // state.
        if (mPaymentSelectionManager != null)
            mPaymentSelectionManager.onRestoreInstanceState();
    }


    /**
     * Fills the hotel keys only when a hotel is present, but pushes the event either way, carrying
     * every value collected so far such as the coupon tap, amount info, net price and payment
     * method. Called on pay and on leaving the screen.
     */
    public void setAndSendBookingDetailsEventKeys() {
        CurrentBookingManager manager = CurrentBookingManager.getInstance(this);
        if (manager != null && manager.getHotel() != null) {
            LocalyticsTracker.getInstance().addEventValue("Booking Details", "Hotel/Room Name", manager.getHotel().hotel.name);
            if (manager.getCity() != null)
                LocalyticsTracker.getInstance().addEventValue("Booking Details", "City", manager.getCity().name);
            LocalyticsTracker.getInstance().addEventValue("Booking Details", "Gross Price", manager.getHotel().total.doubleValue());
            LocalyticsTracker.getInstance().addEventValue("Booking Details", "Use Zo Cash Checked", applyZoCash.isChecked());
            LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon Box Checked", haveCoupon.isChecked());
            if (promoCodeView.getText().toString().length() > 0) {
                LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon Entered", true);

            } else
                LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon Entered", false);

        }
        LocalyticsTracker.getInstance().pushPendingEventWithName("Booking Details");
    }

    /**
     * Called after each successful check. Coupon is the discount as a percentage of the total,
     * e.g. discount 250 of total 1000 records "25.0%"; the division is done in double arithmetic,
     * so a zero total gives Infinity or NaN text instead of an exception.
     */
    public void setZoCashAndCouponKeysInLocalytics(VerifyCoupon verifyCoupon) {
        LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon Status", "success");
        LocalyticsTracker.getInstance().addEventValue("Booking Details", "Net Price", verifyCoupon.payableAmount);

        if (verifyCoupon.successPromo)
            LocalyticsTracker.getInstance().addEventValue("Booking Details", "Coupon", ((verifyCoupon.discount.doubleValue() * 100.0) / verifyCoupon.totalAmount) + "%");
        LocalyticsTracker.getInstance().addEventValue("Booking Details", "Zo Cash Amount", verifyCoupon.zocash);
    }
}
