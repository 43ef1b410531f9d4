/*
 * Stand-in for the app's own backend and for the outside services it calls (Uber, Zomato, Ola
 * Money, PayU, Google Places, the picture host, the push service of com.draranix and the
 * com.evrevex collector), none of which can be had here. One small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 answers /<original host>/<original path> as
 * RequestApi.rewrite makes them (set -Dzorooms.server=url()).
 * Each answer is computed from the request and the state kept in memory: users with passwords and
 * sessions, OTPs (the SMS is printed to the log), bookings and their states, prices from the
 * hotel's rates x nights x rooms, coupons and ZoCash, places found by name, a plain picture for
 * each one the data names. Payment pages answer unpaid. Its data:
 * src/main/assets/sync.json and the files beside this one, under the folder named by the system
 * property zorooms.root (default: the working directory).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final ObjectMapper JSON = new ObjectMapper();
    static {
        // Plain ASCII on the wire: the app decodes bodies with the platform charset.
        JSON.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
    }
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter CREATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter EXPIRE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final String[] SYNC_LISTS = {"hotel_added", "hotel_updated", "hotel_deleted", "city_added",
            "city_updated", "locality_added", "locality_updated"};
    /** A picture that the data names: its host and path. */
    private static final Pattern PICTURE = Pattern.compile("https?://(img\\.hotel-app\\.example/(?:hotels|offers)/[^?#]+)");
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /** One request: the original host and path, its query, headers and body. */
    static class Call {
        String method;
        String host;
        String path;
        String contentType;
        String authorization;
        Map<String, String> query;
        byte[] body;
        private JsonNode json;

        /** A value from the query, else from the JSON body, else from a form body; null if absent. */
        String param(String name) throws Failure {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                return form().get(name);
            }
            JsonNode value = json().path(name);
            return value.isMissingNode() || value.isNull() ? null : value.asText();
        }

        JsonNode json() throws Failure {
            if (json == null) {
                try {
                    json = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(new String(body, UTF_8));
                } catch (IOException e) {
                    throw new Failure("The request body is not JSON");
                }
            }
            return json;
        }

        Map<String, String> form() {
            return parseQuery(new String(body, UTF_8));
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** An answer of "success": false with this message. */
    static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    static class User {
        int id;
        String name, email, mobile, countryCode, password, referralCode, facebookId;
        boolean mobileVerified;
        int zocash;
        byte[] photo;
        String otp;
    }

    static class Booking {
        int id;
        Integer userId;
        JsonNode hotel;
        LocalDate checkin, checkout;
        int[] rooms;
        String roomCount, status, created, coupon, otp, guestName, guestEmail, guestMobile, countryCode;
        double amount, discount, zocash, paid;
        boolean feedback;
    }

    /** Dates and rooms of a stay; rooms is [extra beds, single rooms, double rooms]. */
    static class Stay {
        LocalDate checkin, checkout;
        int nights;
        int[] rooms;
        String roomCount;

        int roomTotal() {
            return rooms[1] + rooms[2];
        }
    }

    static class Quote {
        double total, discount, zocash, payable;
        boolean promoOk, cashOk;
        String promoMessage = "", cashMessage = "";
    }

    private final JsonNode data;
    private final JsonNode restaurants;
    private final String faq, terms;
    private final List<JsonNode> changeSets = new ArrayList<>();
    private final Map<Integer, JsonNode> hotels = new LinkedHashMap<>();
    private final Map<Integer, JsonNode> cities = new LinkedHashMap<>();
    private final Map<Integer, JsonNode> localities = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, ObjectNode> subscribers = new LinkedHashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> lastEmail = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> pictures = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final Instant started = Instant.now();
    private int nextUserId = 1, nextBookingId = 1001, nextActivityId = 1;
    private HttpServer http;
    private ExecutorService executor;

    private StubServer(File root) throws IOException {
        File dir = new File(root, "stubs/stubserver");
        data = read(new File(dir, "server-data.json"));
        restaurants = read(new File(dir, "restaurants.json"));
        faq = new String(Files.readAllBytes(new File(dir, "faq.html").toPath()), UTF_8);
        terms = new String(Files.readAllBytes(new File(dir, "tnc.html").toPath()), UTF_8);
        // The app's seed data is the first change set; the later ones happened on the server since.
        changeSets.add(read(new File(root, "src/main/assets/sync.json")));
        for (JsonNode set : read(new File(dir, "sync-changes.json"))) {
            changeSets.add(set);
        }
        for (JsonNode set : changeSets) {
            applyChanges(set.path("data"));
            namePictures(set);
        }
        namePictures(data);
        for (JsonNode u : data.path("users")) {
            User user = new User();
            user.id = u.path("id").asInt();
            user.name = u.path("name").asText();
            user.email = u.path("email").asText();
            user.password = u.path("password").asText();
            user.mobile = u.path("mobile").asText();
            user.countryCode = u.path("countryCodeMobile").asText();
            user.mobileVerified = u.path("isMobileVerified").asBoolean();
            user.zocash = u.path("zocash").asInt();
            user.referralCode = u.path("referralCode").asText();
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, user.id + 1);
        }
        for (JsonNode b : data.path("bookings")) {
            Booking booking = new Booking();
            booking.id = b.path("id").asInt();
            booking.userId = b.path("user").asInt();
            booking.hotel = hotels.get(b.path("hotel").asInt());
            booking.checkin = LocalDate.parse(b.path("checkin").asText());
            booking.checkout = LocalDate.parse(b.path("checkout").asText());
            booking.roomCount = b.path("room_count").asText();
            booking.rooms = parseRooms(booking.roomCount);
            booking.status = b.path("status").asText();
            booking.amount = b.path("amount").asDouble();
            booking.discount = b.path("discount").asDouble();
            booking.zocash = b.path("zocash").asDouble();
            booking.paid = b.path("paid").asDouble();
            booking.feedback = b.path("feedback").asBoolean();
            booking.created = b.path("create").asText();
            booking.guestName = b.path("guest").path("name").asText();
            booking.guestEmail = b.path("guest").path("email").asText();
            booking.guestMobile = b.path("guest").path("mobile").asText();
            booking.countryCode = "+91";
            bookings.put(booking.id, booking);
            nextBookingId = Math.max(nextBookingId, booking.id + 1);
        }
        routes();
    }

    // Start, stop, and what tests can read --------------------------------------------------------

    /** Starts the server on 127.0.0.1 at port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(new File(System.getProperty("zorooms.root", System.getProperty("user.dir"))));
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "stubserver");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            server.http.setExecutor(server.executor);
            final StubServer s = server;
            server.http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    s.serve(exchange);
                }
            });
            server.http.start();
            log("listening on " + server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last OTP sent by SMS to this mobile number (as the app sent it, without country code). */
    public synchronized String lastOtp(String mobile) {
        String sms = lastSms.get(mobile);
        return sms == null ? null : sms.substring(0, 4);
    }

    /** The text of the last SMS sent to this mobile number. */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    /** Subject and text of the last email sent to this address. */
    public synchronized String lastEmail(String address) {
        return lastEmail.get(address.toLowerCase(Locale.ENGLISH));
    }

    /** Every request received so far, in order: "METHOD /host/path?query body". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        log("run the app with -Dzorooms.server=" + server.url());
    }

    // The endpoints -----------------------------------------------------------------------------

    private void routes() {
        // The app's backend, on whichever host the app names it.
        handlers.put("/verify_app/", this::verifyApp);
        handlers.put("/sync/", this::sync);
        handlers.put("/search/", this::search);
        handlers.put("/userlogin/", this::signIn);
        handlers.put("/facebook-signup/", this::facebookSignIn);
        handlers.put("/usersignup/", this::signUp);
        handlers.put("/forgot_password/", this::forgotPassword);
        handlers.put("/userprofile/", this::userProfile);
        handlers.put("/send_verification_otp/", this::sendProfileOtp);
        handlers.put("/verify_profile_otp/", this::verifyProfileOtp);
        handlers.put("/logout/", this::logout);
        handlers.put("/push_token/", this::pushToken);
        handlers.put("/verify_offers/", this::verifyOffers);
        handlers.put("/create-booking/", this::createBooking);
        handlers.put("/booking/", c -> single(booking(c, c.param("booking_id")), ""));
        handlers.put("/booking-history/", this::bookingHistory);
        handlers.put("/cancel-booking/", this::cancelBooking);
        handlers.put("/email-invoice/", this::emailInvoice);
        handlers.put("/verify-booking/", this::verifyBooking);
        handlers.put("/resend-otp/", this::resendOtp);
        handlers.put("/offers/", this::offers);
        handlers.put("/referral_details/", this::referralDetails);
        handlers.put("/app_feedback/", this::appFeedback);
        handlers.put("/booking_feedback/", this::bookingFeedback);
        handlers.put("/payu/generate_hash/", this::payUHash);
        handlers.put("/payu/surl/android/", this::payUReturn);
        handlers.put("/payu/furl/android/", this::payUReturn);
        handlers.put("/ola/generate_bill/", this::olaBill);
        handlers.put("/media/users/*", this::photo);
        handlers.put("/faqs/", c -> html(faq));
        handlers.put("/tnc/", c -> html(terms));
        // Outside services.
        handlers.put("/v1/estimates/price", this::uberPrices);
        handlers.put("/v1/estimates/time", this::uberTimes);
        handlers.put("/v1/search.json/near", this::zomato);
        handlers.put("/_payment", this::payUPaymentPage);
        handlers.put("/merchant/postservice.php", this::payUWebService);
        handlers.put("/merchant/postservice", this::payUWebService);
        handlers.put("/olamoney/webview/index.html", this::olaPaymentPage);
        handlers.put("/201507/subscribers.json", this::subscribers);
        handlers.put("/201507/subscribers/*", this::subscriber);
        handlers.put("/201507/activities.json", this::activity);
        handlers.put("/android/message_events", this::messageEvent);
        handlers.put("/c.gif", this::collect);
        handlers.put("/maps/api/place/autocomplete/json", this::placePredictions);
        handlers.put("/maps/api/place/details/json", this::placeDetails);
        for (String picture : pictures) {
            handlers.put(picture.substring(picture.indexOf('/')), this::picture);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        Reply reply;
        try {
            call.method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            int slash = raw.indexOf('/', 1);
            call.host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            call.path = slash < 0 ? "/" : decode(raw.substring(slash));
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            call.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            call.body = readAll(exchange.getRequestBody());
            synchronized (this) {
                String query = exchange.getRequestURI().getRawQuery();
                requests.add(call.method + " /" + call.host + call.path + (query == null ? "" : "?" + query)
                        + (call.contentType != null && call.contentType.startsWith("multipart/")
                        ? " [multipart, " + call.body.length + " bytes]" : " " + new String(call.body, UTF_8)));
                Handler handler = handlers.get(call.path);
                if (handler == null) {
                    handler = handlers.get(call.path.substring(0, call.path.lastIndexOf('/') + 1) + "*");
                }
                reply = handler == null ? json(404, fail("No such endpoint: " + call.path)) : handler.handle(call);
            }
        } catch (Failure f) {
            // A Failure from any handler, including those for the outside services, becomes the
            // app backend's success-false JSON with status 200, not the error format of the
            // service that the path stands for.
            reply = json(200, fail(f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, fail("Server error: " + e));
        }
        log(call.method + " /" + call.host + call.path + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    // App start and sync ------------------------------------------------------------------------

    private Reply verifyApp(Call c) throws Failure {
        int version = parseInt(c.param("app_version"), 0);
        JsonNode versions = data.path("app_version");
        ObjectNode r = ok("");
        // 0 up to date, 1 a newer version exists, 2 this version is no longer supported.
        r.put("app_version_status", version < versions.path("minimum").asInt() ? 2 : version < versions.path("latest").asInt() ? 1 : 0);
        r.put("isReferralProgramActive", data.path("referral").path("active").asBoolean());
        r.put("refund_policy", data.path("refund_policy"));
        r.put("zo_cash_policy", data.path("zo_cash_policy"));
        return json(r);
    }

    /** The changes since the timestamp; before the seed data's time, the whole catalogue. */
    private Reply sync(Call c) throws Failure {
        long since = parseLong(c.param("timestamp"), -1);
        ObjectNode lists = JSON.createObjectNode();
        for (String name : SYNC_LISTS) {
            lists.putArray(name);
        }
        if (since < timestamp(changeSets.get(0))) {
            ((ArrayNode) lists.get("hotel_added")).addAll(new ArrayList<>(hotels.values()));
            ((ArrayNode) lists.get("city_added")).addAll(new ArrayList<>(cities.values()));
            ((ArrayNode) lists.get("locality_added")).addAll(new ArrayList<>(localities.values()));
        } else {
            for (JsonNode set : changeSets) {
                if (timestamp(set) > since) {
                    for (String name : SYNC_LISTS) {
                        for (JsonNode item : set.path("data").path(name)) {
                            ((ArrayNode) lists.get(name)).add(item);
                        }
                    }
                }
            }
        }
        ObjectNode r = ok("");
        r.put("timestamp", changeSets.get(changeSets.size() - 1).path("timestamp").asText());
        r.put("data", lists);
        return json(r);
    }

    private void applyChanges(JsonNode changes) {
        for (String name : new String[]{"hotel_added", "hotel_updated"}) {
            for (JsonNode hotel : changes.path(name)) {
                hotels.put(hotel.path("id").asInt(), hotel);
            }
        }
        for (JsonNode hotel : changes.path("hotel_deleted")) {
            hotels.remove(hotel.path("id").asInt());
        }
        for (String name : new String[]{"city_added", "city_updated"}) {
            for (JsonNode city : changes.path(name)) {
                cities.put(city.path("id").asInt(), city);
            }
        }
        for (String name : new String[]{"locality_added", "locality_updated"}) {
            for (JsonNode locality : changes.path(name)) {
                localities.put(locality.path("id").asInt(), locality);
            }
        }
    }

    // Search and prices -------------------------------------------------------------------------

    private Reply search(Call c) throws Failure {
        String cityName = c.param("city");
        JsonNode city = null;
        for (JsonNode each : cities.values()) {
            if (each.path("name").asText().equalsIgnoreCase(cityName)) {
                city = each;
            }
        }
        if (city == null) {
            throw new Failure("We have no hotels in " + cityName + " yet");
        }
        Stay stay = stay(c.param("checkin"), c.param("checkout"), c.param("room_count"));
        ObjectNode r = ok("");
        ArrayNode list = r.putArray("hotel_list");
        for (JsonNode hotel : hotels.values()) {
            if (hotel.path("city").asText().equalsIgnoreCase(city.path("name").asText())) {
                list.add(hotelResult(hotel, stay));
            }
        }
        r.put("all_hotel_policy", data.path("all_hotel_policy"));
        return json(r);
    }

    private ObjectNode hotelResult(JsonNode hotel, Stay stay) {
        JsonNode terms = terms(hotel);
        int[] rates = rates(hotel);
        double total = total(rates, stay);
        ObjectNode o = JSON.createObjectNode();
        o.put("id", hotel.path("id").asInt());
        o.put("available", available(hotel, stay));
        putPrices(o.putObject("price"), rates);
        o.put("total", total);
        o.put("nights", stay.nights);
        o.put("amount_per_night", total / stay.nights);
        int strike = terms.path("strike").asInt();
        if (strike > 0) {
            // The listed rate: the hotel's rate marked up by the strike percentage.
            int[] listed = new int[3];
            for (int i = 0; i < 3; i++) {
                listed[i] = (int) Math.round(rates[i] * (100 + strike) / 100.0);
            }
            putPrices(o.putObject("price_strike"), listed);
            o.put("total_strike", total(listed, stay));
            o.put("amount_per_night_strike", total(listed, stay) / stay.nights);
        }
        o.put("pay_at_hotel", terms.path("pay_at_hotel").asBoolean());
        ArrayNode policy = o.putArray("hotel_policy");
        for (JsonNode line : terms.path("policy")) {
            policy.add(line);
        }
        JsonNode deal = terms.path("deal");
        if (!deal.isMissingNode()) {
            ObjectNode d = o.putObject("deal");
            ObjectNode text = d.putObject("text");
            text.put("long", deal.path("long").asText());
            text.put("short", deal.path("short").asText());
            d.put("color", deal.path("color").asText());
            d.put("expire_at", EXPIRE_TIME.format(started.plusSeconds(deal.path("hours").asLong() * 3600)));
        }
        if (terms.has("label")) {
            o.put("label", terms.get("label"));
        }
        return o;
    }

    private static void putPrices(ObjectNode price, int[] rates) {
        for (int i = 0; i < 3; i++) {
            price.put(String.valueOf(i), String.valueOf(rates[i]));
        }
    }

    private JsonNode terms(JsonNode hotel) {
        return data.path("hotels").path(hotel.path("id").asText());
    }

    /** [extra bed, single room, double room] a night: the hotel's price and the supplements. */
    private int[] rates(JsonNode hotel) {
        JsonNode terms = terms(hotel);
        int single = hotel.path("price").asInt();
        return new int[]{terms.path("extra_bed").asInt(), single, single + terms.path("double").asInt()};
    }

    private static double total(int[] rates, Stay stay) {
        return (double) stay.nights * (stay.rooms[0] * rates[0] + stay.rooms[1] * rates[1] + stay.rooms[2] * rates[2]);
    }

    /** Whether the hotel has the rooms free on every night of the stay. */
    private boolean available(JsonNode hotel, Stay stay) {
        int inventory = terms(hotel).path("rooms").asInt();
        for (LocalDate night = stay.checkin; night.isBefore(stay.checkout); night = night.plusDays(1)) {
            int taken = 0;
            for (Booking b : bookings.values()) {
                boolean holds = b.status.equals("PENDING") || b.status.equals("CONFIRMED") || b.status.equals("CHECKEDIN");
                if (holds && b.hotel.path("id").asInt() == hotel.path("id").asInt() && !night.isBefore(b.checkin) && night.isBefore(b.checkout)) {
                    taken += b.rooms[1] + b.rooms[2];
                }
            }
            if (taken + stay.roomTotal() > inventory) {
                return false;
            }
        }
        return true;
    }

    private Stay stay(String checkin, String checkout, String roomCount) throws Failure {
        Stay stay = new Stay();
        try {
            stay.checkin = LocalDate.parse(checkin, APP_DATE);
            stay.checkout = LocalDate.parse(checkout, APP_DATE);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Failure("Please choose your check-in and check-out dates");
        }
        // Until 6 am a check-in may still be yesterday's date, as the app's search form offers.
        if (stay.checkin.isBefore(java.time.LocalDateTime.now().minusHours(6).toLocalDate())) {
            throw new Failure("Check-in can't be in the past");
        }
        if (!stay.checkout.isAfter(stay.checkin)) {
            throw new Failure("Check-out must be after check-in");
        }
        stay.nights = (int) (stay.checkout.toEpochDay() - stay.checkin.toEpochDay());
        if (stay.nights > 30) {
            throw new Failure("A booking can be for at most 30 nights");
        }
        stay.roomCount = roomCount;
        stay.rooms = parseRooms(roomCount);
        if (stay.rooms == null || stay.roomTotal() < 1 || stay.rooms[0] > stay.rooms[2]) {
            throw new Failure("Please choose the rooms");
        }
        return stay;
    }

    /** "[extraBeds,singles,doubles]" to three counts, or null. */
    private static int[] parseRooms(String roomCount) {
        Matcher m = Pattern.compile("\\[\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\]").matcher(roomCount == null ? "" : roomCount);
        if (!m.matches()) {
            return null;
        }
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    private JsonNode hotel(String id) throws Failure {
        JsonNode hotel = hotels.get(parseInt(id, -1));
        if (hotel == null) {
            throw new Failure("This hotel is no longer listed");
        }
        return hotel;
    }

    /** The price of a stay with the coupon and ZoCash asked for. */
    private Quote quote(JsonNode hotel, Stay stay, String coupon, boolean applyZoCash, User user) {
        Quote q = new Quote();
        q.total = total(rates(hotel), stay);
        if (coupon != null && coupon.trim().length() > 0) {
            JsonNode found = null;
            for (JsonNode each : data.path("coupons")) {
                if (each.path("code").asText().equalsIgnoreCase(coupon.trim())) {
                    found = each;
                }
            }
            if (found == null) {
                q.promoMessage = "This coupon code is not valid";
            } else if (Instant.parse(found.path("expire").asText()).isBefore(Instant.now())) {
                q.promoMessage = "This coupon has expired";
            } else if (q.total < found.path("min_amount").asDouble()) {
                q.promoMessage = "This coupon is valid on bookings of Rs " + found.path("min_amount").asInt() + " or more";
            } else {
                double off = found.path("type").asText().equals("percent")
                        ? Math.floor(q.total * found.path("value").asDouble() / 100) : found.path("value").asDouble();
                q.discount = Math.min(Math.min(off, found.path("max_discount").asDouble()), q.total);
                q.promoOk = true;
                q.promoMessage = "Coupon applied: you save Rs " + (int) q.discount;
            }
        }
        if (applyZoCash) {
            JsonNode rules = data.path("zocash");
            if (user == null) {
                q.cashMessage = "Sign in to use your ZoCash";
            } else if (user.zocash <= 0) {
                q.cashMessage = "You have no ZoCash yet";
            } else {
                double cap = Math.min(Math.floor((q.total - q.discount) * rules.path("max_percent").asDouble() / 100),
                        rules.path("max_amount").asDouble());
                q.zocash = Math.min(user.zocash, cap);
                q.cashOk = true;
                q.cashMessage = "Rs " + (int) q.zocash + " ZoCash applied";
            }
        }
        q.payable = q.total - q.discount - q.zocash;
        return q;
    }

    private Reply verifyOffers(Call c) throws Failure {
        JsonNode hotel = hotel(c.param("hotel"));
        Stay stay = stay(c.param("checkin"), c.param("checkout"), c.param("room_count"));
        User user = user(c);
        if (!available(hotel, stay)) {
            throw new Failure(hotel.path("name").asText() + " is sold out for these dates");
        }
        Quote q = quote(hotel, stay, c.param("coupon_code"), "true".equals(c.param("apply_zocash")), user);
        ObjectNode r = ok("");
        r.put("total_amount", q.total);
        r.put("discount", q.discount);
        r.put("zocash", q.zocash);
        r.put("payable_amount", q.payable);
        r.put("success_promo", q.promoOk);
        r.put("message_promo", q.promoMessage);
        r.put("success_zocash", q.cashOk);
        r.put("message_zocash", q.cashMessage);
        boolean toPay = q.payable > 0;
        ObjectNode modes = r.putObject("payment_data");
        allowed(modes, "coupon", true, "");
        allowed(modes, "zocash", user != null && user.zocash > 0, user == null ? "Sign in to use your ZoCash" : "");
        allowed(modes, "card", toPay, "");
        allowed(modes, "net_banking", toPay, "");
        allowed(modes, "pay_u", toPay, "");
        allowed(modes, "ola_money", toPay, "");
        allowed(modes, "paytm", false, "Not available");
        boolean atHotel = terms(hotel).path("pay_at_hotel").asBoolean();
        allowed(modes, "pay_at_hotel", toPay && atHotel, atHotel ? "" : "This hotel takes no payment at the hotel");
        return json(r);
    }

    private static void allowed(ObjectNode modes, String mode, boolean allowed, String message) {
        ObjectNode o = modes.putObject(mode);
        o.put("allowed", allowed);
        o.put("message", allowed ? "" : message);
    }

    // Bookings ----------------------------------------------------------------------------------

    private Reply createBooking(Call c) throws Exception {
        String text = c.param("booking_data");
        if (text == null) {
            throw new Failure("The booking details are missing");
        }
        JsonNode in = JSON.readTree(text);
        JsonNode hotel = hotel(in.path("hotel_id").asText());
        Stay stay = stay(in.path("checkin").asText(), in.path("checkout").asText(), in.path("room_count").asText());
        JsonNode guest = in.path("guest");
        if (guest.path("name").asText().trim().isEmpty() || guest.path("email").asText().trim().isEmpty()
                || guest.path("mobile").asText().trim().isEmpty()) {
            throw new Failure("Please give the guest's name, email and mobile number");
        }
        User user = user(c);
        String coupon = in.path("coupon_code").isTextual() ? in.path("coupon_code").asText() : null;
        Quote q = quote(hotel, stay, coupon, in.path("apply_zocash").asBoolean(), user);
        if (coupon != null && !q.promoOk) {
            throw new Failure(q.promoMessage);
        }
        if (!available(hotel, stay)) {
            throw new Failure(hotel.path("name").asText() + " is sold out for these dates");
        }
        boolean payAtHotel = in.path("pay_at_hotel").asBoolean();
        if (payAtHotel && !terms(hotel).path("pay_at_hotel").asBoolean()) {
            throw new Failure("This hotel takes no payment at the hotel");
        }
        Booking b = new Booking();
        b.id = nextBookingId++;
        b.userId = user == null ? null : user.id;
        b.hotel = hotel;
        b.checkin = stay.checkin;
        b.checkout = stay.checkout;
        b.rooms = stay.rooms;
        b.roomCount = stay.roomCount;
        b.created = CREATE_TIME.format(Instant.now());
        b.coupon = q.promoOk ? coupon.trim().toUpperCase(Locale.ENGLISH) : null;
        b.guestName = guest.path("name").asText();
        b.guestEmail = guest.path("email").asText();
        b.guestMobile = guest.path("mobile").asText();
        b.countryCode = text(in, "countryCodeMobile").isEmpty() ? "+91" : text(in, "countryCodeMobile");
        b.amount = q.total;
        b.discount = q.discount;
        b.zocash = q.zocash;
        b.paid = q.zocash;
        if (user != null) {
            user.zocash -= (int) q.zocash;
        }
        bookings.put(b.id, b);
        ObjectNode r = ok("Booking created");
        int mode;
        if (q.payable <= 0) {
            mode = -1;
            b.status = "CONFIRMED";
        } else if (payAtHotel) {
            mode = 1;
            b.status = "PENDING";
            b.otp = newOtp();
            sendBookingOtp(b);
            r.put("otp_string", "Enter the OTP we have sent to " + b.countryCode + " " + b.guestMobile + " to confirm your booking.");
        } else {
            mode = 0;
            b.status = "PENDING";
        }
        r.put("booking_id", b.id);
        r.put("payment_mode", mode);
        r.put("payable_amount", (int) q.payable);
        ObjectNode ga = r.putObject("ga_ecommerce_data");
        ObjectNode product = ga.putArray("ga_products").addObject();
        product.put("id", hotel.path("id").asText());
        product.put("name", hotel.path("name").asText());
        product.put("category", hotel.path("city").asText());
        product.put("brand", hotel.path("locality").asText());
        product.put("variant", stay.roomCount);
        product.put("price", (int) (q.total / stay.nights));
        product.put("quantity", stay.nights);
        ObjectNode purchase = ga.putObject("ga_purchase");
        purchase.put("id", code(b));
        purchase.put("affiliation", "Android App");
        purchase.put("revenue", (int) q.payable);
        purchase.put("tax", (int) q.zocash);
        purchase.put("shipping", (int) q.discount);
        if (b.coupon != null) {
            product.put("coupon", b.coupon);
            purchase.put("coupon", b.coupon);
        }
        return json(r);
    }

    private void sendBookingOtp(Booking b) {
        sms(b.countryCode, b.guestMobile, b.otp + " is your OTP to confirm booking " + code(b) + " at "
                + b.hotel.path("name").asText() + ". Do not share it with anyone.");
    }

    private static String code(Booking b) {
        return "ZO" + b.id;
    }

    /** The booking by id; one made by a signed-in user is open to that user only. */
    private Booking booking(Call c, String id) throws Failure {
        Booking b = bookings.get(parseInt(id, -1));
        if (b == null) {
            throw new Failure("There is no such booking");
        }
        User user = user(c);
        if (b.userId != null && (user == null || user.id != b.userId)) {
            throw new Failure("Sign in to see this booking");
        }
        return b;
    }

    /** The status as shown: a confirmed stay that starts today is due for check-in. */
    private static String status(Booking b) {
        return b.status.equals("CONFIRMED") && b.checkin.equals(LocalDate.now()) ? "CHECKINDUE" : b.status;
    }

    private ObjectNode bookingJson(Booking b) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", b.id);
        o.put("code", code(b));
        o.put("status", status(b));
        o.put("create", b.created);
        o.put("checkin", b.checkin.toString());
        o.put("checkout", b.checkout.toString());
        o.put("nights", (int) (b.checkout.toEpochDay() - b.checkin.toEpochDay()));
        o.put("rooms", b.rooms[1] + b.rooms[2]);
        o.put("adults", b.rooms[1] + 2 * b.rooms[2]);
        o.put("extra", b.rooms[0]);
        o.put("amount", b.amount);
        o.put("paid", b.paid);
        o.put("discount", b.discount);
        o.put("feedback", b.feedback);
        ObjectNode hotel = o.putObject("hotel");
        hotel.put("id", b.hotel.path("id").asInt());
        for (String key : new String[]{"name", "city", "locality", "address1", "address2", "latitude", "longitude", "contact_cc"}) {
            hotel.put(key, b.hotel.path(key).asText());
        }
        ObjectNode guest = o.putObject("guest");
        if (b.userId != null) {
            guest.put("id", b.userId.intValue());
        }
        guest.put("name", b.guestName);
        guest.put("email", b.guestEmail);
        guest.put("mobile", b.guestMobile);
        return o;
    }

    private Reply single(Booking b, String message) {
        ObjectNode r = ok(message);
        r.put("booking", bookingJson(b));
        return json(r);
    }

    private Reply bookingHistory(Call c) throws Failure {
        User user = signedIn(c);
        ObjectNode r = ok("");
        ArrayNode list = r.putArray("bookings");
        List<Booking> own = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.userId != null && b.userId == user.id) {
                own.add(b);
            }
        }
        Collections.reverse(own);
        for (Booking b : own) {
            list.add(bookingJson(b));
        }
        return json(r);
    }

    private Reply cancelBooking(Call c) throws Failure {
        Booking b = booking(c, c.param("booking_id"));
        String status = status(b);
        if (!(status.equals("PENDING") || status.equals("CONFIRMED") || status.equals("CHECKINDUE"))) {
            throw new Failure("This booking can no longer be cancelled");
        }
        release(b);
        // Money paid goes back to where it came from.
        if (b.paid > b.zocash) {
            email(b.guestEmail, "Refund for booking " + code(b), "Rs " + (int) (b.paid - b.zocash)
                    + " will be refunded to your card or account within 7 working days.");
        }
        return single(b, "Your booking has been cancelled");
    }

    /** Cancels the booking, giving its ZoCash back to the balance. */
    private void release(Booking b) {
        b.status = "CANCELLED";
        if (b.userId != null && b.zocash > 0) {
            users.get(b.userId).zocash += (int) b.zocash;
        }
    }

    private Reply emailInvoice(Call c) throws Failure {
        Booking b = booking(c, c.param("booking_id"));
        email(b.guestEmail, "Invoice for booking " + code(b), b.hotel.path("name").asText() + ", " + b.checkin + " to "
                + b.checkout + ": amount Rs " + (int) b.amount + ", discount Rs " + (int) b.discount + ", paid Rs "
                + (int) b.paid + ", to pay at the hotel Rs " + (int) (b.amount - b.discount - b.paid) + ".");
        return json(ok("We have emailed the invoice to " + b.guestEmail));
    }

    private Reply verifyBooking(Call c) throws Failure {
        Booking b = awaitingOtp(c);
        if (!b.otp.equals(c.param("otp"))) {
            throw new Failure("The OTP is not correct");
        }
        b.status = "CONFIRMED";
        b.otp = null;
        return json(ok("Your booking is confirmed"));
    }

    private Reply resendOtp(Call c) throws Failure {
        sendBookingOtp(awaitingOtp(c));
        return json(ok("We have sent the OTP again"));
    }

    private Booking awaitingOtp(Call c) throws Failure {
        Booking b = booking(c, c.param("booking_id"));
        if (b.otp == null || !b.status.equals("PENDING")) {
            throw new Failure("This booking is not waiting for an OTP");
        }
        return b;
    }

    private Reply bookingFeedback(Call c) throws Failure {
        Booking b = booking(c, c.param("booking_id"));
        b.feedback = true;
        return json(ok("Thank you for rating your stay"));
    }

    // Account -----------------------------------------------------------------------------------

    private Reply signIn(Call c) throws Failure {
        User user = byEmail(c.param("email"));
        if (user == null || user.password == null || !user.password.equals(c.param("password"))) {
            throw new Failure("The email or password is not correct");
        }
        return signedInReply(user, "Welcome back, " + user.name);
    }

    /** Stands in for the Graph API look-up too: known tokens are listed in server-data.json. */
    private Reply facebookSignIn(Call c) throws Failure {
        JsonNode profile = data.path("facebook_tokens").path(String.valueOf(c.param("access_token")));
        if (profile.isMissingNode()) {
            throw new Failure("Facebook sign-in failed: the access token is not valid");
        }
        User user = null;
        for (User each : users.values()) {
            if (profile.path("id").asText().equals(each.facebookId)) {
                user = each;
            }
        }
        if (user == null) {
            user = byEmail(profile.path("email").asText());
        }
        if (user == null) {
            user = newUser(profile.path("name").asText(), profile.path("email").asText(), "", "+91");
        }
        user.facebookId = profile.path("id").asText();
        return signedInReply(user, "Welcome, " + user.name);
    }

    private Reply signUp(Call c) throws Failure {
        String name = trim(c.param("name")), email = trim(c.param("email")), mobile = trim(c.param("mobile"));
        String password = c.param("password");
        if (name.isEmpty() || email.isEmpty() || mobile.isEmpty() || password == null || password.isEmpty()) {
            throw new Failure("Please fill in your name, email, mobile number and password");
        }
        if (byEmail(email) != null) {
            throw new Failure("An account with this email already exists");
        }
        if (byMobile(mobile) != null) {
            throw new Failure("This mobile number is already registered");
        }
        User user = newUser(name, email, mobile, c.param("countryCodeMobile"));
        user.password = password;
        return signedInReply(user, "Welcome, " + name);
    }

    private User newUser(String name, String email, String mobile, String countryCode) {
        User user = new User();
        user.id = nextUserId++;
        user.name = name;
        user.email = email;
        user.mobile = mobile;
        user.countryCode = countryCode == null || countryCode.isEmpty() ? "+91" : countryCode;
        user.zocash = data.path("zocash").path("signup_bonus").asInt();
        String letters = name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ENGLISH);
        user.referralCode = letters.substring(0, Math.min(5, letters.length())) + user.id;
        users.put(user.id, user);
        return user;
    }

    private Reply forgotPassword(Call c) throws Failure {
        User user = byEmail(c.param("email"));
        if (user == null) {
            throw new Failure("There is no account with this email");
        }
        email(user.email, "Reset your password", "Open https://hotel-app.example/reset-password/" + newToken()
                + " to choose a new password.");
        return json(ok("We have sent a link to reset your password to " + user.email));
    }

    private Reply userProfile(Call c) throws Failure {
        User user = signedIn(c);
        if (c.method.equals("POST")) {
            Map<String, byte[]> parts = multipart(c.body, c.contentType);
            String name = part(parts, "name"), email = part(parts, "email"), mobile = part(parts, "mobile");
            String countryCode = part(parts, "countryCodeMobile");
            if (email != null && !email.equalsIgnoreCase(user.email) && byEmail(email) != null) {
                throw new Failure("This email belongs to another account");
            }
            if (mobile != null && !mobile.equals(user.mobile) && byMobile(mobile) != null) {
                throw new Failure("This mobile number belongs to another account");
            }
            if (name != null && !name.isEmpty()) {
                user.name = name;
            }
            if (email != null && !email.isEmpty()) {
                user.email = email;
            }
            // A new number has to be verified again.
            if (mobile != null && (!mobile.equals(user.mobile) || countryCode != null && !countryCode.equals(user.countryCode))) {
                user.mobile = mobile;
                user.mobileVerified = false;
                user.otp = null;
            }
            if (countryCode != null && !countryCode.isEmpty()) {
                user.countryCode = countryCode;
            }
            if (parts.containsKey("image")) {
                user.photo = parts.get("image");
            }
            return json(userJson(user, token(c), "Your profile has been updated", c.host));
        }
        return json(userJson(user, token(c), "", c.host));
    }

    private void namePictures(JsonNode node) {
        Matcher picture = PICTURE.matcher(node.asText());
        if (node.isTextual() && picture.matches()) {
            pictures.add(picture.group(1));
        }
        for (JsonNode child : node) {
            namePictures(child);
        }
    }

    /**
     * A plain picture, one solid colour, for a path that the data names: the sizes of one picture
     * share it, and the pictures of one gallery (paths a number apart, so hash codes one apart)
     * differ in hue.
     */
    private Reply picture(Call c) throws IOException {
        if (!pictures.contains(c.host + c.path)) {
            return json(404, fail("No such picture: " + c.path));
        }
        int key = c.path.replaceAll("(-\\w+)?\\.\\w+$", "").hashCode() & 0x7fffffff;
        int rgb = Color.HSBtoRGB((float) (key * 0.618034 % 1), 0.4f, 0.8f);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private Reply photo(Call c) throws Failure {
        User user = users.get(parseInt(c.path.substring(c.path.lastIndexOf('/') + 1).replace(".jpg", ""), -1));
        if (user == null || user.photo == null) {
            return json(404, fail("No such picture"));
        }
        return new Reply(200, "image/jpeg", user.photo);
    }

    private Reply sendProfileOtp(Call c) throws Failure {
        User user = signedIn(c);
        if (user.mobile == null || user.mobile.isEmpty()) {
            throw new Failure("Add your mobile number to your profile first");
        }
        // Sending again repeats the OTP not yet used.
        if (user.otp == null) {
            user.otp = newOtp();
        }
        sms(user.countryCode, user.mobile, user.otp + " is your OTP to verify your mobile number. Do not share it with anyone.");
        return json(ok("We have sent an OTP to " + user.countryCode + " " + user.mobile));
    }

    private Reply verifyProfileOtp(Call c) throws Failure {
        User user = signedIn(c);
        if (user.otp == null || !user.otp.equals(c.param("otp"))) {
            throw new Failure("The OTP is not correct");
        }
        user.otp = null;
        user.mobileVerified = true;
        return json(ok("Your mobile number is verified"));
    }

    private Reply logout(Call c) {
        String token = token(c);
        if (token != null) {
            sessions.remove(token);
        }
        return json(ok("You are signed out"));
    }

    private Reply pushToken(Call c) throws Failure {
        String token = c.param("push_token");
        if (token == null || token.isEmpty()) {
            throw new Failure("The push token is missing");
        }
        return json(ok("Push token saved"));
    }

    private Reply signedInReply(User user, String message) {
        String token = newToken();
        sessions.put(token, user.id);
        return json(userJson(user, token, message, null));
    }

    private ObjectNode userJson(User user, String token, String message, String host) {
        ObjectNode o = ok(message);
        o.put("userId", user.id);
        o.put("username", user.email);
        o.put("name", user.name);
        o.put("email", user.email);
        o.put("mobile", user.mobile);
        o.put("countryCodeMobile", user.countryCode);
        o.put("isMobileVerified", user.mobileVerified && !user.mobile.isEmpty());
        o.put("profileComplete", !user.mobile.isEmpty());
        o.put("image", user.photo == null ? "" : "http://" + (host == null ? "api.hotel-app.example" : host) + "/media/users/" + user.id + ".jpg");
        o.put("zocash", String.valueOf(user.zocash));
        o.put("referralCode", user.referralCode);
        o.put("sessionToken", token);
        return o;
    }

    private static String token(Call c) {
        return c.authorization != null && c.authorization.startsWith("Token ") ? c.authorization.substring(6) : null;
    }

    /** The user of the request's session, or null. */
    private User user(Call c) {
        Integer id = sessions.get(String.valueOf(token(c)));
        return id == null ? null : users.get(id);
    }

    private User signedIn(Call c) throws Failure {
        User user = user(c);
        if (user == null) {
            throw new Failure("Please sign in first");
        }
        return user;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(trim(email))) {
                return user;
            }
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User user : users.values()) {
            if (!user.mobile.isEmpty() && user.mobile.equals(trim(mobile))) {
                return user;
            }
        }
        return null;
    }

    // Pages -------------------------------------------------------------------------------------

    private Reply offers(Call c) {
        ObjectNode r = ok("");
        ArrayNode list = r.putArray("data");
        for (JsonNode coupon : data.path("coupons")) {
            if (coupon.path("offer").asBoolean() && Instant.parse(coupon.path("expire").asText()).isAfter(Instant.now())) {
                ObjectNode offer = list.addObject();
                for (String key : new String[]{"title", "code", "description", "expire", "terms", "image"}) {
                    offer.put(key, coupon.path(key).asText());
                }
            }
        }
        return json(r);
    }

    private Reply referralDetails(Call c) throws Failure {
        User user = signedIn(c);
        JsonNode ref = data.path("referral");
        String code = user.referralCode, url = String.format(ref.path("url").asText(), code);
        ObjectNode r = ok("");
        r.put("code", code);
        r.put("url", url);
        r.put("isReferralProgramActive", ref.path("active").asBoolean());
        r.put("referrer_amount", ref.path("referrer_amount").asInt());
        r.put("referred_amount", ref.path("referred_amount").asInt());
        r.put("max_amount", ref.path("max_amount").asInt());
        r.put("highlightDescription", String.format(ref.path("highlightDescription").asText(), code));
        r.put("emailSubject", ref.path("emailSubject").asText());
        for (String key : new String[]{"emailBody", "twitter", "facebook", "generalShare"}) {
            r.put(key, String.format(ref.path(key).asText(), code, url));
        }
        return json(r);
    }

    private Reply appFeedback(Call c) throws Failure {
        String text = trim(c.param("feedback"));
        User user = user(c);
        String from = user != null ? user.email : trim(c.param("email"));
        if (text.isEmpty()) {
            throw new Failure("Please write your feedback");
        }
        if (from.isEmpty()) {
            throw new Failure("Please give your email so that we can reply");
        }
        return json(ok("Thank you for your feedback"));
    }

    // PayU and Ola Money ------------------------------------------------------------------------

    /** PayU's hashes for the app: sha512 of the fields and the merchant salt, as PayU documents. */
    private Reply payUHash(Call c) throws Failure {
        JsonNode p = c.json();
        ObjectNode r = ok("");
        ObjectNode result = r.putObject("result");
        result.put("paymentHash", paymentHash(text(p, "txnid"), text(p, "amount"), text(p, "productinfo"),
                text(p, "firstname"), text(p, "email"), text(p, "udf1"), "", "", "", ""));
        String credentials = text(p, "user_credentials");
        result.put("detailsForMobileSdk", sha512(payU("key"), "payment_related_details_for_mobile_sdk",
                credentials.isEmpty() ? "default" : credentials, payU("salt")));
        return json(r);
    }

    private String paymentHash(String txnid, String amount, String productinfo, String firstname, String email,
                               String udf1, String udf2, String udf3, String udf4, String udf5) {
        return sha512(payU("key"), txnid, amount, productinfo, firstname, email, udf1, udf2, udf3, udf4, udf5,
                "", "", "", "", "", payU("salt"));
    }

    /** PayU's hash of its reply: sha512(salt|status||||||udf5|..|udf1|email|firstname|productinfo|amount|txnid|key). */
    private String replyHash(Map<String, String> f, String status) {
        return sha512(payU("salt"), status, "", "", "", "", "", get(f, "udf5"), get(f, "udf4"), get(f, "udf3"), get(f, "udf2"),
                get(f, "udf1"), get(f, "email"), get(f, "firstname"), get(f, "productinfo"), get(f, "amount"),
                get(f, "txnid"), payU("key"));
    }

    private String payU(String name) {
        return data.path("payu").path(name).asText();
    }

    /** PayU's merchant web service: the net banks for payment_related_details_for_mobile_sdk. */
    private Reply payUWebService(Call c) {
        // Only payment_related_details_for_mobile_sdk is served. PayU's merchant web service also
        // takes other commands, such as verify_payment, and here those give Invalid command.
        Map<String, String> f = c.form();
        String problem = !payU("key").equals(f.get("key")) ? "Invalid key"
                : !"payment_related_details_for_mobile_sdk".equals(f.get("command")) ? "Invalid command"
                : !sha512(payU("key"), f.get("command"), get(f, "var1"), payU("salt")).equals(f.get("hash")) ? "Invalid Hash." : null;
        ObjectNode r = JSON.createObjectNode();
        r.put("status", problem == null ? 1 : 0);
        r.put("msg", problem == null ? "Payment options fetched" : problem);
        if (problem == null) {
            // The reply lists only ibiboCodes.netbanking; PayU's reply to this command also
            // carries card, EMI and other payment options.
            ObjectNode banks = r.putObject("ibiboCodes").putObject("netbanking");
            for (Iterator<Map.Entry<String, JsonNode>> it = data.path("banks").getFields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> bank = it.next();
                ObjectNode entry = banks.putObject(bank.getKey());
                entry.put("title", bank.getValue().asText());
                entry.put("bankCode", bank.getKey());
            }
        }
        return json(r);
    }

    /** PayU's payment page. The payment is not made: it returns the failure to the furl. */
    private Reply payUPaymentPage(Call c) {
        Map<String, String> f = c.form();
        String expected = paymentHash(get(f, "txnid"), get(f, "amount"), get(f, "productinfo"), get(f, "firstname"),
                get(f, "email"), get(f, "udf1"), get(f, "udf2"), get(f, "udf3"), get(f, "udf4"), get(f, "udf5"));
        if (!payU("key").equals(f.get("key")) || !expected.equals(f.get("hash"))) {
            return html("<html><body><h3>Error</h3><p>Transaction failed: the checksum does not match.</p></body></html>");
        }
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("mihpayid", String.valueOf(100000 + random.nextInt(900000)));
        reply.put("mode", get(f, "pg"));
        reply.put("status", "failure");
        reply.put("unmappedstatus", "userCancelled");
        for (String key : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            reply.put(key, get(f, key));
        }
        reply.put("field9", "Transaction not completed");
        reply.put("error_Message", "Transaction not completed");
        reply.put("hash", replyHash(f, "failure"));
        StringBuilder page = new StringBuilder("<html><body onload=\"document.forms[0].submit()\"><p>Payment not completed.</p><form method=\"post\" action=\"")
                .append(escape(get(f, "furl"))).append("\">");
        for (Map.Entry<String, String> field : reply.entrySet()) {
            page.append("<input type=\"hidden\" name=\"").append(field.getKey()).append("\" value=\"").append(escape(field.getValue())).append("\">");
        }
        return html(page.append("</form></body></html>").toString());
    }

    /**
     * The app's surl and furl, for PayU's reply whose hash checks out: a success pays the booking, a
     * failure releases it and gives its ZoCash back.
     */
    private Reply payUReturn(Call c) {
        Map<String, String> f = c.form();
        String status = get(f, "status");
        if (!replyHash(f, status).equals(f.get("hash"))) {
            return html("<html><body><p>Payment response rejected: the checksum does not match.</p></body></html>");
        }
        Booking b = bookings.get(parseInt(f.get("txnid"), -1));
        if (b != null && b.status.equals("PENDING")) {
            if (status.equals("success")) {
                b.paid += Double.parseDouble(f.get("amount"));
                b.status = "CONFIRMED";
            } else {
                release(b);
            }
        }
        // The page tells the app's PayU screen the outcome through its "PayU" JavaScript bridge.
        String bridge = "PayU." + (status.equals("success") ? "onSuccess" : "onFailure");
        return html("<html><body><p>Payment " + escape(status) + "</p><script>" + bridge + "(\""
                + get(f, "field9").replace("\\", "\\\\").replace("\"", "\\\"") + "\");</script></body></html>");
    }

    /** The Ola Money bill for a booking, signed with the merchant salt. */
    private Reply olaBill(Call c) throws Failure {
        Booking b = bookings.get(parseInt(c.param("booking_id"), -1));
        if (b == null || !b.status.equals("PENDING")) {
            throw new Failure("There is nothing to pay for this booking");
        }
        JsonNode ola = data.path("ola");
        ObjectNode bill = JSON.createObjectNode();
        bill.put("command", "debit");
        bill.put("merchantKey", ola.path("merchant_key").asText());
        bill.put("uniqueBillId", String.valueOf(b.id));
        bill.put("amount", trim(c.param("amount")));
        bill.put("currency", "INR");
        bill.put("email", trim(c.param("email")));
        bill.put("udf", code(b));
        bill.put("timestamp", String.valueOf(System.currentTimeMillis()));
        bill.put("hash", billHash(bill));
        return json(bill);
    }

    private String billHash(JsonNode bill) {
        return sha512(bill.path("merchantKey").asText(), bill.path("command").asText(), bill.path("uniqueBillId").asText(),
                bill.path("amount").asText(), bill.path("timestamp").asText(), data.path("ola").path("salt").asText());
    }

    /** Ola Money's payment page. The payment is not made: it reports failure to the app's bridge. */
    private Reply olaPaymentPage(Call c) {
        String message = "Ola Money payment was not completed";
        String bookingId = "";
        try {
            JsonNode bill = JSON.readTree(new String(Base64.getMimeDecoder().decode(get(c.query, "bill")), UTF_8));
            bookingId = bill.path("uniqueBillId").asText();
            if (!billHash(bill).equals(bill.path("hash").asText())) {
                message = "The bill's signature does not match";
            }
        } catch (IOException | IllegalArgumentException e) {
            message = "The bill could not be read";
        }
        ObjectNode result = JSON.createObjectNode();
        result.put("booking_id", bookingId);
        result.put("status", "failure");
        result.put("message", message);
        String encoded;
        try {
            encoded = Base64.getEncoder().encodeToString(JSON.writeValueAsBytes(result));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return html("<html><body><p>" + message + "</p><script>OlaMoney.onPaymentDone(\"" + encoded + "\");</script></body></html>");
    }

    // Uber and Zomato ---------------------------------------------------------------------------

    private Reply uberPrices(Call c) throws Failure {
        // No Authorization header is read, whereas Uber's API refuses calls that lack a server or
        // OAuth token. A missing or non-numeric coordinate ends in serve's 200 success-false
        // reply, not in Uber's error status.
        double sLat = number(c, "start_latitude"), sLng = number(c, "start_longitude");
        double eLat = number(c, "end_latitude"), eLng = number(c, "end_longitude");
        JsonNode uber = data.path("uber");
        double km = distanceKm(sLat, sLng, eLat, eLng) * uber.path("road_factor").asDouble();
        if (km > 160.9) {
            ObjectNode error = JSON.createObjectNode();
            error.put("message", "Distance between two points exceeds 100 miles");
            error.put("code", "distance_exceeded");
            return json(422, error);
        }
        double minutes = km / uber.path("speed_kmph").asDouble() * 60;
        ObjectNode r = JSON.createObjectNode();
        ArrayNode prices = r.putArray("prices");
        for (JsonNode product : uberProducts(sLat, sLng)) {
            double fare = product.path("base").asDouble() + product.path("per_km").asDouble() * km
                    + product.path("per_min").asDouble() * minutes;
            int minimum = product.path("minimum").asInt();
            int low = Math.max(minimum, (int) Math.round(fare)), high = Math.max(minimum, (int) Math.round(fare * 1.25));
            ObjectNode p = prices.addObject();
            p.put("product_id", product.path("product_id").asText());
            p.put("display_name", product.path("display_name").asText());
            p.put("localized_display_name", product.path("display_name").asText());
            p.put("currency_code", "INR");
            p.put("estimate", "\u20B9" + low + "-" + high);
            p.put("low_estimate", low);
            p.put("high_estimate", high);
            p.put("minimum", String.valueOf(minimum));
            // The multiplier is always 1.0 here, while Uber's estimates report the current surge
            // in this field.
            p.put("surge_multiplier", 1.0);
            p.put("duration", (int) Math.round(minutes * 60));
            p.put("distance", Math.round(km / 1.609344 * 100) / 100.0);
        }
        return json(r);
    }

    private Reply uberTimes(Call c) throws Failure {
        // As in uberPrices, no token is checked, and a bad coordinate gives the backend's
        // success-false reply.
        double lat = number(c, "start_latitude"), lng = number(c, "start_longitude");
        JsonNode city = servedCity(lat, lng);
        ObjectNode r = JSON.createObjectNode();
        ArrayNode times = r.putArray("times");
        for (JsonNode product : uberProducts(lat, lng)) {
            // Cars wait near the centre: the farther out, the longer the pick-up.
            double fromCentre = distanceKm(lat, lng, city.path("latitude").asDouble(), city.path("longitude").asDouble());
            ObjectNode t = times.addObject();
            t.put("product_id", product.path("product_id").asText());
            t.put("display_name", product.path("display_name").asText());
            t.put("localized_display_name", product.path("display_name").asText());
            t.put("estimate", product.path("eta").asInt() + (int) Math.round(fromCentre * 30));
        }
        return json(r);
    }

    /** Uber's products at a point: those of the served city within the radius, else none. */
    private List<JsonNode> uberProducts(double lat, double lng) {
        List<JsonNode> products = new ArrayList<>();
        JsonNode city = servedCity(lat, lng);
        if (city != null) {
            for (JsonNode product : data.path("uber").path("products")) {
                for (JsonNode name : product.path("cities")) {
                    if (name.asText().equals(city.path("name").asText())) {
                        products.add(product);
                    }
                }
            }
        }
        return products;
    }

    private JsonNode servedCity(double lat, double lng) {
        JsonNode nearest = null;
        double best = data.path("uber").path("radius_km").asDouble();
        for (JsonNode city : cities.values()) {
            double d = distanceKm(lat, lng, city.path("latitude").asDouble(), city.path("longitude").asDouble());
            if (d <= best) {
                best = d;
                nearest = city;
            }
        }
        return nearest;
    }

    /** Zomato's search near a point: the restaurants within the radius, nearest first. */
    private Reply zomato(Call c) throws Failure {
        final double lat = number(c, "lat"), lng = number(c, "lon");
        int radius = parseInt(c.param("radius"), 5000);
        List<JsonNode> near = new ArrayList<>();
        for (JsonNode each : restaurants) {
            if (distanceKm(lat, lng, each.path("latitude").asDouble(), each.path("longitude").asDouble()) * 1000 <= radius) {
                near.add(each);
            }
        }
        Collections.sort(near, (a, b) -> Double.compare(
                distanceKm(lat, lng, a.path("latitude").asDouble(), a.path("longitude").asDouble()),
                distanceKm(lat, lng, b.path("latitude").asDouble(), b.path("longitude").asDouble())));
        ObjectNode r = JSON.createObjectNode();
        r.put("resultsFound", near.size());
        r.put("resultsStart", 0);
        r.put("resultsShown", near.size());
        r.put("radius", radius);
        ArrayNode results = r.putArray("results");
        for (JsonNode each : near) {
            double metres = Math.round(distanceKm(lat, lng, each.path("latitude").asDouble(), each.path("longitude").asDouble()) * 1000);
            double rating = each.path("rating").asDouble();
            ObjectNode o = results.addObject().putObject("result");
            for (String key : new String[]{"id", "name", "address", "locality", "city", "cuisines"}) {
                o.put(key, each.path(key).asText());
            }
            o.put("latitude", each.path("latitude").asDouble());
            o.put("longitude", each.path("longitude").asDouble());
            o.put("distance_actual", metres);
            o.put("distance_friendly", metres < 1000 ? (int) metres + " m" : Math.round(metres / 100) / 10.0 + " km");
            o.put("rating_aggregate", rating);
            o.put("rating_text", rating >= 4.5 ? "Excellent" : rating >= 4 ? "Very Good" : rating >= 3.5 ? "Good" : "Average");
            o.put("rating_color", rating >= 4.5 ? "305D02" : rating >= 4 ? "5BA829" : rating >= 3.5 ? "9ACD32" : "CDD614");
            o.put("votes", each.path("votes").asInt());
            o.put("user_review_count", each.path("votes").asInt() / 10);
            o.put("cost_for_two", each.path("cost_for_two").asInt());
            o.put("has_discount", 0);
        }
        return json(r);
    }

    // Places: the named places of the data, found by a part of their name or address.

    private Reply placePredictions(Call c) throws Failure {
        // The key parameter is never read, whereas Google's Places API answers REQUEST_DENIED
        // without a valid key. A locationrestriction is also required here, though Google treats
        // it as optional.
        String input = c.param("input");
        String[] box = String.valueOf(c.param("locationrestriction")).replace("rectangle:", "").split("[,|]");
        double[] corners = new double[4];
        try {
            for (int i = 0; i < corners.length; i++) {
                corners[i] = Double.parseDouble(box[i]);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            // A bad restriction or a missing input gives serve's success-false JSON, not Google's
            // reply with status INVALID_REQUEST.
            throw new Failure("Invalid locationrestriction");
        }
        if (input == null) {
            throw new Failure("Invalid input");
        }
        String typed = input.toLowerCase(Locale.ENGLISH);
        ObjectNode r = JSON.createObjectNode();
        ArrayNode predictions = r.putArray("predictions");
        for (JsonNode place : data.path("places")) {
            double lat = place.path("lat").asDouble(), lng = place.path("lng").asDouble();
            if ((place.path("name").asText().toLowerCase(Locale.ENGLISH).contains(typed)
                    || place.path("address").asText().toLowerCase(Locale.ENGLISH).contains(typed))
                    && lat >= corners[0] && lat <= corners[2] && lng >= corners[1] && lng <= corners[3]) {
                // Each prediction carries only place_id and description; Google's predictions also
                // include fields such as matched_substrings, terms and structured_formatting.
                ObjectNode p = predictions.addObject();
                p.put("place_id", place.path("place_id").asText());
                p.put("description", place.path("name").asText() + ", " + place.path("address").asText());
            }
        }
        r.put("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return json(r);
    }

    /**
     * The key and any fields parameter are ignored. A found place always comes back with only
     * place_id, name, formatted_address and geometry.location, whatever fields were asked for.
     */
    private Reply placeDetails(Call c) {
        ObjectNode r = JSON.createObjectNode();
        for (JsonNode place : data.path("places")) {
            if (place.path("place_id").asText().equals(c.query.get("place_id"))) {
                ObjectNode result = r.putObject("result");
                result.put("place_id", place.path("place_id").asText());
                result.put("name", place.path("name").asText());
                result.put("formatted_address", place.path("address").asText());
                ObjectNode location = result.putObject("geometry").putObject("location");
                location.put("lat", place.path("lat").asDouble());
                location.put("lng", place.path("lng").asDouble());
            }
        }
        r.put("status", r.has("result") ? "OK" : "NOT_FOUND");
        return json(r);
    }

    private static double number(Call c, String name) throws Failure {
        try {
            return Double.parseDouble(c.param(name));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Failure("Invalid " + name);
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // The push service and the collector --------------------------------------------------------

    /** GET finds a subscriber by uid; POST creates one, or updates the one with that uid. */
    private Reply subscribers(Call c) throws Failure {
        if (!authorized(c)) {
            return json(401, error("Unauthorized"));
        }
        if (c.method.equals("GET")) {
            ObjectNode found = subscribers.get(String.valueOf(c.param("uid")));
            return found == null ? json(404, error("Not found")) : json(found);
        }
        JsonNode in = c.json().path("subscriber");
        String uid = in.path("uid").asText();
        if (uid.isEmpty()) {
            return json(422, error("uid is required"));
        }
        ObjectNode subscriber = subscribers.get(uid);
        boolean created = subscriber == null;
        if (created) {
            subscriber = JSON.createObjectNode();
            subscriber.put("href", "https://" + c.host + "/201507/subscribers/" + (subscribers.size() + 1) + ".json");
            subscribers.put(uid, subscriber);
        }
        updateSubscriber(subscriber, in);
        return json(created ? 201 : 200, subscriber);
    }

    private Reply subscriber(Call c) throws Failure {
        if (!authorized(c)) {
            return json(401, error("Unauthorized"));
        }
        for (ObjectNode subscriber : subscribers.values()) {
            if (subscriber.path("href").asText().endsWith(c.path)) {
                if (c.method.equals("PUT")) {
                    updateSubscriber(subscriber, c.json().path("subscriber"));
                }
                return json(subscriber);
            }
        }
        return json(404, error("Not found"));
    }

    private static void updateSubscriber(ObjectNode subscriber, JsonNode in) {
        for (String key : new String[]{"uid", "first_name", "last_name", "signed_up_at", "properties"}) {
            if (in.has(key)) {
                subscriber.put(key, in.get(key));
            }
        }
        if (in.has("contacts")) {
            ArrayNode contacts = subscriber.putArray("contacts");
            for (JsonNode contact : in.path("contacts")) {
                if (!contact.path("is_active").asText().equals("false")) {
                    contacts.add(contact);
                }
            }
        }
    }

    private Reply activity(Call c) throws Failure {
        if (!authorized(c)) {
            return json(401, error("Unauthorized"));
        }
        JsonNode in = c.json().path("activity");
        if (!subscribers.containsKey(in.path("subscriber").path("uid").asText()) || in.path("event").asText().isEmpty()) {
            return json(422, error("An event of a known subscriber is required"));
        }
        ObjectNode r = JSON.createObjectNode();
        r.put("activity", in);
        r.put("id", nextActivityId++);
        return json(201, r);
    }

    private Reply messageEvent(Call c) throws Failure {
        JsonNode in = c.json();
        if (in.path("message_id").asText().isEmpty() || in.path("event").asText().isEmpty()) {
            return json(422, error("message_id and event are required"));
        }
        ObjectNode r = JSON.createObjectNode();
        r.put("status", "ok");
        return json(r);
    }

    private static boolean authorized(Call c) {
        return c.authorization != null && c.authorization.startsWith("Basic ");
    }

    /** The collector's pixel, for a post of one event or of several. */
    private Reply collect(Call c) {
        Map<String, String> form = c.form();
        if (!form.containsKey("event") && !form.containsKey("events")) {
            return new Reply(400, "text/plain", "event or events is required".getBytes(UTF_8));
        }
        return new Reply(200, "image/gif", GIF);
    }

    // Helpers -----------------------------------------------------------------------------------

    private void sms(String countryCode, String mobile, String text) {
        lastSms.put(mobile, text);
        log("SMS to " + countryCode + " " + mobile + " from VM-ZOROOM: " + text);
    }

    private void email(String to, String subject, String text) {
        lastEmail.put(to.toLowerCase(Locale.ENGLISH), subject + "\n" + text);
        log("EMAIL to " + to + ": " + subject + "\n" + text);
    }

    private String newOtp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static ObjectNode ok(String message) {
        ObjectNode o = JSON.createObjectNode();
        o.put("success", true);
        o.put("message", message);
        return o;
    }

    private static ObjectNode fail(String message) {
        ObjectNode o = JSON.createObjectNode();
        o.put("success", false);
        o.put("message", message);
        return o;
    }

    private static ObjectNode error(String message) {
        ObjectNode o = JSON.createObjectNode();
        o.put("error", message);
        return o;
    }

    private static Reply json(JsonNode body) {
        return json(200, body);
    }

    private static Reply json(int status, JsonNode body) {
        try {
            return new Reply(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String sha512(String... fields) {
        try {
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                joined.append(i == 0 ? "" : "|").append(fields[i] == null ? "" : fields[i]);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(joined.toString().getBytes(UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode read(File file) throws IOException {
        return JSON.readTree(file);
    }

    private static long timestamp(JsonNode changeSet) {
        return parseLong(changeSet.path("timestamp").asText(), 0);
    }

    private static String text(JsonNode node, String name) {
        JsonNode value = node.path(name);
        return value.isMissingNode() || value.isNull() ? "" : value.asText();
    }

    private static String get(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return fallback;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static String part(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), UTF_8).trim() : null;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(LATIN_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(LATIN_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int headersEnd = indexOf(body, headerEnd, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(body, start, headersEnd - start, LATIN_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println("[stubserver] " + line);
    }
}
