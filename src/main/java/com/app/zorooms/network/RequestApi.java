/*
 * Builds and sends the app's HTTP calls. Each public method fills a request bean or a query
 * string, picks a typed request class for the reply, and passes it to send(). send() attaches the
 * body and, when asked, the session header, tells the listener the request started, and queues it.
 * Replies reach the caller's listener, wrapped when the caller is an activity. Failures reach it
 * through a FailureListener made for that one request. The asynchronous queue and a separate
 * single-thread queue for the blocking sync share one HurlStack, so every URL passes through
 * rewrite(), which redirects hosts to a stub server when a system property names one.
 */
package com.app.zorooms.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.app.zorooms.BaseActivity;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.data.objects.User;
import com.app.zorooms.network.requestbeans.BookingData;
import com.app.zorooms.network.requestbeans.CancelBooking;
import com.app.zorooms.network.requestbeans.CreateBooking;
import com.app.zorooms.network.requestbeans.EmailInvoiceBooking;
import com.app.zorooms.network.requestbeans.FacebookSignIn;
import com.app.zorooms.network.requestbeans.ForgotPassword;
import com.app.zorooms.network.requestbeans.GuestData;
import com.app.zorooms.network.requestbeans.PostFeedback;
import com.app.zorooms.network.requestbeans.ProfileVerifyOTP;
import com.app.zorooms.network.requestbeans.PushToken;
import com.app.zorooms.network.requestbeans.ResendOTP;
import com.app.zorooms.network.requestbeans.SendFeedback;
import com.app.zorooms.network.requestbeans.SignUp;
import com.app.zorooms.network.requestbeans.UserLogin;
import com.app.zorooms.network.requestbeans.VerifyBooking;
import com.app.zorooms.network.requestbeans.VerifyOffers;
import com.app.zorooms.network.requests.BookingHistoryRequest;
import com.app.zorooms.network.requests.BookingRequest;
import com.app.zorooms.network.requests.CreateBookingRequest;
import com.app.zorooms.network.requests.OfferRequest;
import com.app.zorooms.network.requests.SearchResultRequest;
import com.app.zorooms.network.requests.UserRequest;
import com.app.zorooms.network.requests.VerifyAppRequest;
import com.app.zorooms.network.requests.VerifyCodeRequest;
import com.app.zorooms.network.requests.ZomatoRequest;
import com.app.zorooms.utils.AnalyticsUtils;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.baserequests.BaseSynchronousRequest;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;
import com.zalneria.requestmanagers.RequestManager;
import com.zalneria.requestobjects.JSONObjectRequestObject;
import com.zalneria.requestobjects.RequestBody;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * The app's single entry to its server calls. Each endpoint's URL is held once here and used as
 * the Volley tag of the request made for it, so screens compare request.getTag() with these.
 * Every request goes through RequestManager's queue, whose HurlStack sends each URL through
 * {@link #rewrite(String)}. The listener hears onRequestStarted when the request is queued,
 * onRequestCompleted from BaseRequest, and onRequestFailed from the Volley error listener.
 */
public class RequestApi {

    // The app's own backend (production).
    public static final String BASE_URL = "http://api.hotel-app.example/";

    /**
     * The request actually sent adds an app_version query, so screens must match its tag against
     * this constant, not against the sent URL.
     */
    public static final String VERIFY_APP = BASE_URL + "verify_app/";
    /**
     * Used only by the blocking sync, which sets it as the tag itself because send() is bypassed
     * there.
     */
    public static final String SYNC = BASE_URL + "sync/";
    public static final String SEARCH = BASE_URL + "search/";
    public static final String USER_LOGIN = BASE_URL + "userlogin/";
    public static final String FACEBOOK_SIGN_UP = BASE_URL + "facebook-signup/";
    public static final String USER_SIGN_UP = BASE_URL + "usersignup/";
    public static final String FORGOT_PASSWORD = BASE_URL + "forgot_password/";
    public static final String USER_PROFILE = BASE_URL + "userprofile/";
    public static final String SEND_VERIFICATION_OTP = BASE_URL + "send_verification_otp/";
    public static final String VERIFY_PROFILE_OTP = BASE_URL + "verify_profile_otp/";
    public static final String LOGOUT = BASE_URL + "logout/";
    public static final String PUSH_TOKEN = BASE_URL + "push_token/";
    public static final String VERIFY_OFFERS = BASE_URL + "verify_offers/";
    public static final String CREATE_BOOKING = BASE_URL + "create-booking/";
    public static final String BOOKING = BASE_URL + "booking/";
    public static final String BOOKING_HISTORY = BASE_URL + "booking-history/";
    public static final String CANCEL_BOOKING = BASE_URL + "cancel-booking/";
    public static final String EMAIL_INVOICE = BASE_URL + "email-invoice/";
    public static final String VERIFY_BOOKING = BASE_URL + "verify-booking/";
    public static final String RESEND_OTP = BASE_URL + "resend-otp/";
    public static final String OFFERS = BASE_URL + "offers/";
    public static final String REFERRAL_DETAILS = BASE_URL + "referral_details/";
    public static final String APP_FEEDBACK = BASE_URL + "app_feedback/";
    public static final String BOOKING_FEEDBACK = BASE_URL + "booking_feedback/";
    public static final String PAYU_GENERATE_HASH = BASE_URL + "payu/generate_hash/";
    public static final String OLA_GENERATE_BILL = BASE_URL + "ola/generate_bill/";

    // Outside services.
    public static final String UBER_PRICE_ESTIMATES = "https://api.uber.com/v1/estimates/price";
    public static final String UBER_TIME_ESTIMATES = "https://api.uber.com/v1/estimates/time";
    public static final String ZOMATO_SEARCH_NEAR = "https://api.zomato.com/v1/search.json/near";

    // Placeholders, like the other service keys in the app.
    private static final String UBER_SERVER_TOKEN = "YOUR_UBER_SERVER_TOKEN";
    private static final String ZOMATO_API_KEY = "YOUR_ZOMATO_API_KEY";

    /**
     * Charset given to the multipart entity and to each text part of the profile form.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static RequestApi instance;

    // Every request's URL goes through rewrite() on its way out.
    private final HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String originalUrl) {
            // Goes through the static rewrite, so the redirection applies to both queues built on
            // this stack.
            return rewrite(originalUrl);
        }
    });

    /**
     * Created on the first blocking call and kept running after that.
     */
    private RequestQueue synchronousQueue;

    private RequestApi() {
    }

    /**
     * Synchronized, so two threads asking at once cannot end up with two instances, each with its
     * own stack and queue.
     */
    public static synchronized RequestApi getInstance() {
        if (instance == null) {
            instance = new RequestApi();
        }
        return instance;
    }

    // App start --------------------------------------------------------------------------------

    /**
     * Checks this app version with the server; the reply carries the referral flag, the refund and
     * ZoCash policies and an optional type/data to open on Home.
     */
    public void verifyApp(AppRequestListener requestListener, Context context) {
        // Each asynchronous call follows the same steps: wrap the listener, create a new
        // FailureListener, build the typed request, then send.
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        String url = VERIFY_APP + "?app_version=" + getVersionCode(context);
        VerifyAppRequest request = new VerifyAppRequest(Request.Method.GET, url, failure, VERIFY_APP, listener, context);
        // true adds the session header only when a user is signed in; a guest's request is sent
        // without one.
        send(request, failure, null, true, listener, context);
    }

    /**
     * Blocking: fetches the hotels, cities and localities changed since lastSyncTime and waits for
     * the reply on the calling thread.
     */
    public ServiceHandlerResponse performSyncSynchronous(String lastSyncTime, Context context) {
        String url = SYNC;
        // A null or empty time sends no timestamp parameter at all.
        if (lastSyncTime != null && lastSyncTime.length() > 0) {
            url += "?timestamp=" + encode(lastSyncTime);
        }
        // The future acts as both the success and the error listener. get() returns the parsed
        // JsonNode or throws an ExecutionException that wraps the Volley error.
        RequestFuture<JsonNode> future = RequestFuture.newFuture();
        BaseSynchronousRequest<JsonNode> request = new BaseSynchronousRequest<JsonNode>(Request.Method.GET, url, future, future);
        request.setResponseClass(JsonNode.class);
        request.setTag(SYNC);
        // The header is put straight into the request's map because send() is not used, so no
        // listener hears onRequestStarted for a sync.
        addSession(request.headers, context);
        // Linking the request lets a cancel on the future also cancel the Volley request.
        future.setRequest(request);
        getSynchronousQueue().add(request);
        try {
            // Blocks with no timeout of its own; the request's retry policy decides how long the
            // wait can last.
            JsonNode response = future.get();
            // Any successful reply is reported with status 200, whatever status the server
            // actually returned.
            return new ServiceHandlerResponse(response.toString(), 200);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees it, then falls through
            // to the error result.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached on interruption or failure; the body and status come from the request's own
        // error fields.
        return new ServiceHandlerResponse(request.getErrorResponse(), request.getResponseCode());
    }

    // Search -----------------------------------------------------------------------------------

    /**
     * Availability and prices of the city's hotels for the dates; roomCount is
     * "[extraBeds,single,double]" and the dates MM/dd/yyyy.
     */
    public void performSearch(Cities.City city, String checkIn, String checkOut, String roomCount, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        // Each value is URL-encoded; for example, the city "New Delhi" goes out as "New+Delhi".
        // The city is sent by name, not by id.
        String url = SEARCH + "?city=" + encode(city.name) + "&checkin=" + encode(checkIn)
                + "&checkout=" + encode(checkOut) + "&room_count=" + encode(roomCount);
        SearchResultRequest request = new SearchResultRequest(city.name, Request.Method.GET, url, failure, SEARCH, listener, context);
        send(request, failure, null, true, listener, context);
    }

    // Account ----------------------------------------------------------------------------------

    public void performSignIn(String email, String password, AppRequestListener requestListener, Context context) {
        UserLogin body = new UserLogin();
        body.email = email;
        body.password = password;
        // No session is sent here, since none exists before sign-in; the reply becomes the
        // signed-in user.
        sendUserRequest(Request.Method.POST, USER_LOGIN, body, false, requestListener, context);
    }

    public void performFacebookSignIn(String fbAccessToken, AppRequestListener requestListener, Context context) {
        FacebookSignIn body = new FacebookSignIn();
        body.access_token = fbAccessToken;
        sendUserRequest(Request.Method.POST, FACEBOOK_SIGN_UP, body, false, requestListener, context);
    }

    public void performSignUp(String email, String password, String name, String mobile, String callingCode, AppRequestListener requestListener, Context context) {
        SignUp body = new SignUp();
        body.name = name;
        body.email = email;
        body.mobile = mobile;
        body.password = password;
        body.countryCodeMobile = callingCode;
        sendUserRequest(Request.Method.POST, USER_SIGN_UP, body, false, requestListener, context);
    }

    /**
     * Asks for a password reset link for the email.
     */
    public void forgotPassword(String email, AppRequestListener requestListener, Context context) {
        ForgotPassword body = new ForgotPassword();
        body.email = email;
        // The URL doubles as the tag, and the reply is read as plain JSON.
        sendJSONObjectRequest(Request.Method.POST, FORGOT_PASSWORD, FORGOT_PASSWORD, body, false, requestListener, context);
    }

    /**
     * Reloads the signed-in user into UserManager; a guest has no profile, so nothing is sent.
     */
    public void getUserProfile(AppRequestListener requestListener, Context context) {
        // Returns without any callback, so a guest caller's listener hears neither a start nor a
        // completion.
        if (!UserManager.getInstance(context).isLoggedIn()) {
            return;
        }
        // A GET with no body. The reply normally has no token, so newUserRequest copies in the
        // current one.
        sendUserRequest(Request.Method.GET, USER_PROFILE, null, true, requestListener, context);
    }

    /**
     * Sends the profile as a multipart form, with the picture when one has been made.
     */
    public void updateUserProfile(String name, String email, String mobile, String callingCode, File picture, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        UserRequest request = newUserRequest(Request.Method.POST, USER_PROFILE, failure, listener, context);
        // A null boundary lets the entity generate its own.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
        try {
            entity.addPart("name", new StringBody(name, UTF_8));
            entity.addPart("email", new StringBody(email, UTF_8));
            entity.addPart("mobile", new StringBody(mobile, UTF_8));
            entity.addPart("countryCodeMobile", new StringBody(callingCode, UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The screen always passes its crop file, which exists only once a picture was picked.
        if (picture != null && picture.exists() && picture.length() > 0) {
            // The picture is sent under the field "image", typed as JPEG.
            entity.addPart("image", new FileBody(picture, "image/jpeg"));
        }
        // The multipart entity is the whole body, so send() gets null and adds no bean body.
        request.setMultipartEntity(entity);
        send(request, failure, null, true, listener, context);
    }

    /**
     * Sends an OTP to the signed-in user's mobile. Not a UserRequest: its reply is no user.
     */
    public void profileSendOTP(AppRequestListener requestListener, Context context) {
        // There is no body; the session identifies whose mobile number the OTP goes to.
        sendJSONObjectRequest(Request.Method.POST, SEND_VERIFICATION_OTP, SEND_VERIFICATION_OTP, null, true, requestListener, context);
    }

    public void profileVerifyOTP(String otp, AppRequestListener requestListener, Context context) {
        ProfileVerifyOTP body = new ProfileVerifyOTP();
        body.otp = otp;
        sendJSONObjectRequest(Request.Method.POST, VERIFY_PROFILE_OTP, VERIFY_PROFILE_OTP, body, true, requestListener, context);
    }

    /**
     * Ends the session on the server. The session header is taken now, before the caller clears
     * the user.
     */
    public void logout(AppRequestListener requestListener, Context context) {
        sendJSONObjectRequest(Request.Method.POST, LOGOUT, LOGOUT, null, true, requestListener, context);
    }

    /**
     * Registers this device's push token, for the signed-in user when there is one.
     */
    public void sendPushToken(String token, AppRequestListener requestListener, Context context) {
        PushToken body = new PushToken();
        body.push_token = token;
        // With no signed-in user, addSession adds no header and the token is registered without a
        // session.
        sendJSONObjectRequest(Request.Method.POST, PUSH_TOKEN, PUSH_TOKEN, body, true, requestListener, context);
    }

    // Booking ----------------------------------------------------------------------------------

    /**
     * Live price of the stay with the coupon and ZoCash, and which payment modes are allowed.
     */
    public void verifyOffers(String coupon, String hotelId, String checkIn, String checkOut, String roomCount, String amount, boolean applyZoCash, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        VerifyCodeRequest request = new VerifyCodeRequest(Request.Method.POST, VERIFY_OFFERS, failure, VERIFY_OFFERS, listener, context);
        VerifyOffers body = new VerifyOffers();
        body.checkin = checkIn;
        body.checkout = checkOut;
        body.hotel = hotelId;
        body.room_count = roomCount;
        body.coupon_code = coupon;
        // Sent as the text "true" or "false", while the booking bean in createBooking takes a real
        // boolean.
        body.apply_zocash = String.valueOf(applyZoCash);
        body.amount = amount;
        send(request, failure, body, true, listener, context);
    }

    public void createBooking(String hotelId, String checkIn, String checkOut, String roomCount, String name, String email, String mobile, String callingCode, String coupon, boolean payAtHotel, boolean applyZoCash, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        CreateBookingRequest request = new CreateBookingRequest(Request.Method.POST, CREATE_BOOKING, failure, CREATE_BOOKING, listener, context);
        GuestData guest = new GuestData();
        guest.name = name;
        guest.email = email;
        guest.mobile = mobile;
        BookingData bookingData = new BookingData();
        bookingData.hotel_id = hotelId;
        bookingData.room_count = roomCount;
        bookingData.checkin = checkIn;
        bookingData.checkout = checkOut;
        bookingData.guest = guest;
        // The calling code goes on the booking data, not on the guest.
        bookingData.countryCodeMobile = callingCode;
        bookingData.pay_at_hotel = payAtHotel;
        bookingData.coupon_code = coupon;
        bookingData.apply_zocash = applyZoCash;
        CreateBooking body = new CreateBooking();
        try {
            // The booking travels as a JSON string inside the body.
            body.booking_data = ZoMapper.getInstance().convertToJsonString(bookingData);
        } catch (MapperException e) {
            e.printStackTrace();
        }
        send(request, failure, body, true, listener, context);
    }

    public void getBooking(String bookingId, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        // The booking id goes in the query, while the tag stays the bare BOOKING URL.
        String url = BOOKING + "?booking_id=" + encode(bookingId);
        BookingRequest request = new BookingRequest(Request.Method.GET, url, failure, BOOKING, listener, context);
        send(request, failure, null, true, listener, context);
    }

    public void getBookingHistory(AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        BookingHistoryRequest request = new BookingHistoryRequest(Request.Method.GET, BOOKING_HISTORY, failure, BOOKING_HISTORY, listener, context);
        send(request, failure, null, true, listener, context);
    }

    /**
     * Cancels the booking; the reply is the updated booking.
     */
    public void cancelBooking(String bookingId, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        // Parsed by the same request class as getBooking, because the reply is a booking.
        BookingRequest request = new BookingRequest(Request.Method.POST, CANCEL_BOOKING, failure, CANCEL_BOOKING, listener, context);
        CancelBooking body = new CancelBooking();
        body.booking_id = bookingId;
        send(request, failure, body, true, listener, context);
    }

    public void emailInvoiceBooking(String bookingId, AppRequestListener requestListener, Context context) {
        EmailInvoiceBooking body = new EmailInvoiceBooking();
        body.booking_id = bookingId;
        sendJSONObjectRequest(Request.Method.POST, EMAIL_INVOICE, EMAIL_INVOICE, body, true, requestListener, context);
    }

    /**
     * Confirms a pay-at-hotel booking with the OTP sent for it.
     */
    public void verifyBooking(String bookingId, String otp, AppRequestListener requestListener, Context context) {
        VerifyBooking body = new VerifyBooking();
        body.booking_id = bookingId;
        body.otp = otp;
        sendJSONObjectRequest(Request.Method.POST, VERIFY_BOOKING, VERIFY_BOOKING, body, true, requestListener, context);
    }

    public void resendOTP(String bookingId, AppRequestListener requestListener, Context context) {
        ResendOTP body = new ResendOTP();
        body.booking_id = bookingId;
        sendJSONObjectRequest(Request.Method.POST, RESEND_OTP, RESEND_OTP, body, true, requestListener, context);
    }

    // Payment ----------------------------------------------------------------------------------

    /**
     * The server holds the PayU key and salt and answers {"result": {"paymentHash",
     * "detailsForMobileSdk"}}. Fields are sent under PayU's names, left out when null.
     */
    public void getPayUHash(String txnId, String productInfo, String amount, String userCredentials, String udf1, String firstName, String email, AppRequestListener requestListener, Context context) {
        JSONObject body = new JSONObject();
        try {
            // putOpt leaves out any key whose value is null.
            body.putOpt("txnid", txnId);
            body.putOpt("productinfo", productInfo);
            body.putOpt("amount", amount);
            body.putOpt("user_credentials", userCredentials);
            body.putOpt("udf1", udf1);
            body.putOpt("firstname", firstName);
            body.putOpt("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passed as a String, so sendJSONObjectRequest sends this JSON text exactly as built.
        sendJSONObjectRequest(Request.Method.POST, PAYU_GENERATE_HASH, PAYU_GENERATE_HASH, body.toString(), true, requestListener, context);
    }

    /**
     * The Ola Money bill for the booking, signed by the server; the whole reply is the bill.
     */
    public void getOlaBill(String bookingId, String email, String amount, AppRequestListener requestListener, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.putOpt("booking_id", bookingId);
            body.putOpt("email", email);
            body.putOpt("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as raw JSON text, like the payment hash request.
        sendJSONObjectRequest(Request.Method.POST, OLA_GENERATE_BILL, OLA_GENERATE_BILL, body.toString(), true, requestListener, context);
    }

    // Pages ------------------------------------------------------------------------------------

    public void getOffers(AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        OfferRequest request = new OfferRequest(Request.Method.GET, OFFERS, failure, OFFERS, listener, context);
        send(request, failure, null, true, listener, context);
    }

    public void getReferralDetail(AppRequestListener requestListener, Context context) {
        // A GET with the session header and no body.
        sendJSONObjectRequest(Request.Method.GET, REFERRAL_DETAILS, REFERRAL_DETAILS, null, true, requestListener, context);
    }

    /**
     * App feedback. A guest's email ("" when signed in) goes in the query, as the bean has no
     * field for it.
     */
    public void sendFeedback(String email, String feedback, AppRequestListener requestListener, Context context) {
        SendFeedback body = new SendFeedback();
        body.feedback = feedback;
        String url = APP_FEEDBACK;
        // A null or empty email adds no query parameter.
        if (email != null && email.length() > 0) {
            url += "?email=" + encode(email);
        }
        // The tag is the bare APP_FEEDBACK, because the URL may carry an email query.
        sendJSONObjectRequest(Request.Method.POST, url, APP_FEEDBACK, body, true, requestListener, context);
    }

    /**
     * A booking's ratings; every field travels as a String.
     */
    public void postFeedback(com.app.zorooms.data.objects.Feedback feedback, AppRequestListener requestListener, Context context) {
        PostFeedback body = new PostFeedback();
        // Each value is converted to its string form with String.valueOf.
        body.booking_id = String.valueOf(feedback.getBookingId());
        body.overall = String.valueOf(feedback.getOverallRating());
        body.food_bev = String.valueOf(feedback.getFood());
        body.facility = String.valueOf(feedback.getFacilities());
        body.wifi = String.valueOf(feedback.getWifi());
        body.service = String.valueOf(feedback.getServices());
        // The comment text is passed on as returned, with no conversion.
        body.comment = feedback.getComments();
        sendJSONObjectRequest(Request.Method.POST, BOOKING_FEEDBACK, BOOKING_FEEDBACK, body, true, requestListener, context);
    }

    // Outside services -------------------------------------------------------------------------

    /**
     * Restaurants near the point, from Zomato's search.
     */
    public void getZomatoRestaurant(double latitude, double longitude, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        // The doubles are joined using Double.toString. They are not URL-encoded, since digits,
        // '.', '-' and 'E' need no encoding.
        String url = ZOMATO_SEARCH_NEAR + "?lat=" + latitude + "&lon=" + longitude;
        ZomatoRequest request = new ZomatoRequest(Request.Method.GET, url, failure, ZOMATO_SEARCH_NEAR, listener, context);
        // The service's key travels in its own header.
        request.setHeader("X-Zomato-API-Key", ZOMATO_API_KEY);
        // false keeps the app's session token out of a call to another service.
        send(request, failure, null, false, listener, context);
    }

    /**
     * Uber's ride estimates; the tag is the bare endpoint, the points go in the query.
     */
    public void getUberFareEstimates(double startLatitude, double startLongitude, double endLatitude, double endLongitude, AppRequestListener requestListener, Context context) {
        // Start and end points go in the query. Tagging with the bare endpoint lets screens tell a
        // price reply from a time reply.
        String url = UBER_PRICE_ESTIMATES + "?start_latitude=" + startLatitude + "&start_longitude=" + startLongitude
                + "&end_latitude=" + endLatitude + "&end_longitude=" + endLongitude;
        sendUberRequest(url, UBER_PRICE_ESTIMATES, requestListener, context);
    }

    public void getUberTimeEstimates(double latitude, double longitude, AppRequestListener requestListener, Context context) {
        String url = UBER_TIME_ESTIMATES + "?start_latitude=" + latitude + "&start_longitude=" + longitude;
        sendUberRequest(url, UBER_TIME_ESTIMATES, requestListener, context);
    }

    private void sendUberRequest(String url, String tag, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        // Built without a context, unlike the app's typed requests.
        JSONObjectRequestObject request = new JSONObjectRequestObject(Request.Method.GET, url, failure, tag, listener);
        // The server token uses the same "Token " scheme as the app session. withSession is false
        // below, so addSession adds nothing to this call.
        request.setHeader("Authorization", "Token " + UBER_SERVER_TOKEN);
        send(request, failure, null, false, listener, context);
    }

    // Plumbing ---------------------------------------------------------------------------------

    private void sendUserRequest(int method, String url, Object body, boolean withSession, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        UserRequest request = newUserRequest(method, url, failure, listener, context);
        send(request, failure, body, withSession, listener, context);
    }

    /**
     * A UserRequest whose reply keeps the current session when it carries none (a profile reply),
     * since UserRequest stores the reply as the whole signed-in user.
     */
    private UserRequest newUserRequest(int method, String url, FailureListener failure, AppRequestListener listener, Context context) {
        // Captured when the request is built and made final for the anonymous subclass, so the
        // token put back is the one the request went out with.
        final String session = getSessionToken(context);
        return new UserRequest(method, url, failure, url, listener, context) {
            @Override
            public void processData() {
                User user = getVolleyResponse();
                // A reply that already carries a token, as from sign-in or sign-up, keeps its own.
                if (user != null && user.sessionToken == null) {
                    user.sessionToken = session;
                }
                // The superclass runs after the fix-up, so the user it stores already carries a
                // token.
                super.processData();
            }
        };
    }

    /**
     * A request whose reply is read as plain JSON. A String body is sent as it is, any other as
     * its bean's JSON.
     */
    private void sendJSONObjectRequest(int method, String url, String tag, Object body, boolean withSession, AppRequestListener requestListener, Context context) {
        AppRequestListener listener = wrap(requestListener, context);
        FailureListener failure = new FailureListener(listener);
        JSONObjectRequestObject request = new JSONObjectRequestObject(method, url, failure, tag, listener);
        // A String body is treated as finished JSON text.
        if (body instanceof String) {
            request.setJsonStringBody((String) body);
            // Cleared so send() does not also attach it as a bean body.
            body = null;
        }
        send(request, failure, body, withSession, listener, context);
    }

    private void send(BaseRequest<?> request, FailureListener failure, final Object body, boolean withSession, AppRequestListener listener, Context context) {
        // Set before queueing, so a failure can report which request it was. Each FailureListener
        // serves exactly one request.
        failure.request = request;
        if (body != null) {
            // The anonymous RequestBody hands back the same captured object every time it is
            // asked.
            request.setRequestBody(new RequestBody() {
                @Override
                public Object get() {
                    return body;
                }
            });
        }
        if (withSession) {
            addSession(request.headers, context);
        }
        if (listener != null) {
            // Called before the request is queued, so the listener hears the start before any
            // reply.
            listener.onRequestStarted(request);
        }
        // Async calls go to RequestManager's queue, which is given the shared rewriting stack.
        getQueue(context).add(request);
    }

    /**
     * The signed-in user's session, taken when the request is built.
     */
    private void addSession(Map<String, String> headers, Context context) {
        String session = getSessionToken(context);
        // A guest or a user with no token gets no header.
        if (session != null) {
            // Sent as "Token " followed by the session token.
            headers.put("Authorization", "Token " + session);
        }
    }

    private String getSessionToken(Context context) {
        User user = UserManager.getInstance(context).getUser();
        return user != null ? user.sessionToken : null;
    }

    /**
     * Screens hear back through AnalyticalRequestListener, which logs the request and drops the
     * callbacks once their activity is gone; other callers (services, stored feedback) directly.
     */
    private AppRequestListener wrap(AppRequestListener listener, Context context) {
        // For a plain context, such as a service or the application, the listener passes through
        // unchanged and may be null; send and FailureListener both check for that.
        if (context instanceof BaseActivity) {
            return new AnalyticsUtils.AnalyticalRequestListener(listener, context);
        }
        return listener;
    }

    private RequestQueue getQueue(Context context) {
        // The application context keeps the queue from holding on to an activity.
        return RequestManager.getInstance(context.getApplicationContext(), stack);
    }

    /**
     * A queue of its own for blocking calls: it answers on its network thread, so the caller can
     * wait for it on any thread.
     */
    private synchronized RequestQueue getSynchronousQueue() {
        if (synchronousQueue == null) {
            // NoCache makes every sync go to the network. Pool size 1 gives one network thread.
            // The delivery executor runs callbacks right away on that thread instead of posting
            // them elsewhere.
            synchronousQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack), 1,
                    new ExecutorDelivery(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            command.run();
                        }
                    }));
            // Nothing is dispatched until start() runs.
            synchronousQueue.start();
        }
        return synchronousQueue;
    }

    private static String getVersionCode(Context context) {
        try {
            // The integer version code is sent as a decimal string.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the app_version parameter is sent empty.
            return "";
        }
    }

    private static String encode(String value) {
        try {
            // Spaces become '+', and '/' and '&' become %2F and %26, so a value cannot break the
            // query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this raw-value fallback is not expected
            // to run.
            return value;
        }
    }

    /**
     * Volley's error listener for one request: tells the caller's listener it failed.
     */
    private static class FailureListener implements Response.ErrorListener {

        private final AppRequestListener listener;
        /**
         * Assigned by send() before queueing, and null until then.
         */
        private BaseRequest<?> request;

        FailureListener(AppRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (listener != null) {
                // Only the request is passed on; the VolleyError itself is dropped.
                listener.onRequestFailed(request);
            }
        }
    }

    // The one setting: the stub server's base URL, e.g. http://127.0.0.1:8089.
    public static final String SERVER_PROPERTY = "zorooms.server";

    /**
     * With the property zorooms.server unset (or url already on the server) returns url unchanged; set, returns
     * base + "/" + original host + original path and query.
     */
    public static String rewrite(String url) {
        // Read on every call, so setting or clearing the property takes effect for the next
        // request.
        String base = System.getProperty(SERVER_PROPERTY);
        // A URL already on the stub server stays as it is.
        if (base == null || base.length() == 0 || url == null || url.startsWith(base)) {
            return url;
        }
        // A URL without "://" is returned unchanged.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = url.length();
        // The host ends at the first '/', '?' or '#' after the scheme, or at the end of the URL if
        // none appears.
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                hostEnd = i;
                break;
            }
        }
        String host = url.substring(hostStart, hostEnd);
        // Drop user info and port: the stub server's paths start with the bare host name.
        host = host.substring(host.lastIndexOf('@') + 1);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        // The rest keeps the path, query and fragment exactly as they were.
        String rest = url.substring(hostEnd);
        if (rest.startsWith("?")) {
            rest = "/" + rest;
        }
        // One trailing slash is removed from the base, so the join below puts exactly one slash
        // between base and host.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + host + rest;
    }
}
