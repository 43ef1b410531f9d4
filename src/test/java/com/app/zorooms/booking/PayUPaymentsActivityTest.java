/*
 * Takes the payment screen into the PayU gateway activity and checks each way out of it. A card
 * payment runs through the stub gateway's pages and ends in the failure dialog, with the server
 * booking left unpaid. A card number that fails the check never starts the gateway. Net banking
 * paid through the JavaScript bridge opens the booking details, and the wallet choice sets its own
 * gateway fields. The helpers run in order: payByCard fills the form, Trip.started catches the
 * gateway start, bridge plays the page's callback, and Trip.answer returns the result to the
 * payment screen.
 */
package com.app.zorooms.booking;

import static com.app.zorooms.booking.Trip.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.zorooms.BookingDetailsActivity;
import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.network.RequestApi;
import com.payu.india.Model.PayuConfig;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Paying by card, net banking or PayUmoney through PayU, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayUPaymentsActivityTest {

    @Before
    public void setUp() {
        Trip.guest();
    }

    /**
     * Chooses hotel 101 in Bengaluru for two nights in one room of one guest, daysAhead days from
     * today, then picks the card mode, fills the card fields and taps Pay now. The number is the
     * only field that varies, so each caller picks one that passes or fails the check. It returns
     * the payment screen without waiting for whatever the tap starts.
     */
    private static PaymentDetailsActivity payByCard(int daysAhead, String number) throws Exception {
        Trip.choose("Bengaluru", 101, daysAhead, 2, 1);
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        // Tapping the card container selects the card mode before its fields are filled.
        payment.findViewById(R.id.cardsContainer).performClick();
        ((EditText) payment.findViewById(R.id.edit_text_card_number)).setText(number);
        ((EditText) payment.findViewById(R.id.edit_text_expiry_date)).setText("12/2030");
        ((EditText) payment.findViewById(R.id.edit_text_card_cvv)).setText("123");
        ((EditText) payment.findViewById(R.id.edit_text_name_on_card)).setText("Kiran Das");
        payment.findViewById(R.id.pay_now_button).performClick();
        return payment;
    }

    /** Calls a method of the page's "PayU" JavaScript bridge, as PayU's pages do. */
    private static void bridge(PayUPaymentsActivity payU, String method, String response) throws Exception {
        // Robolectric's WebView shadow keeps each object added as a JavaScript interface under its
        // name, so this is the object a page reaches as PayU.
        Object bridge = shadowOf((WebView) payU.findViewById(R.id.webview)).getJavascriptInterface("PayU");
        // getMethod finds only public methods; setAccessible also lets reflection call a public
        // method declared on a class that is not itself public.
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, response);
    }

    /**
     * Reads the first run of digits after txnid= in the form data the app posts to the gateway.
     * That number keys the stub server's booking and, with ZO in front, the booking code.
     */
    private static String txnId(PayuConfig config) {
        Matcher txnId = Pattern.compile("txnid=(\\d+)").matcher(config.getData());
        assertTrue(txnId.find());
        return txnId.group(1);
    }

    @Test
    public void aCardPaymentEndsInThePaymentFailedDialogAndStaysUnpaid() throws Exception {
        // 50 days ahead keeps this booking's rooms apart from the other tests' stays; this number
        // passes the card check, unlike the one in the bad-card test.
        PaymentDetailsActivity payment = payByCard(50, "4111111111111111");
        ShadowActivity.IntentForResult start = Trip.started(payment);
        // The gateway is started with request code 100; the booking details are started later with
        // 64.
        assertEquals(100, start.requestCode);
        PayUPaymentsActivity payU = Trip.start(PayUPaymentsActivity.class, start.intent);
        PayuConfig config = start.intent.getParcelableExtra("payuConfig");
        // pg=CC in the posted data marks the card mode.
        assertTrue(config.getData().contains("pg=CC"));

        // What the WebView loads: PayU's page posts its reply to the app's failure URL, whose page
        // reports through the bridge.
        String page = Trip.http(RequestApi.rewrite("https://secure.payu.in/_payment"), config.getData());
        // The first action attribute of the page is where the reply goes; the group takes
        // everything up to the next quote.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        StringBuilder reply = new StringBuilder();
        // Rebuilds the page's fields as a form body, name=value pairs joined by &, encoding only
        // the values. For example, fields a with 1 and b with "x y" give a=1&b=x+y.
        Matcher field = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        while (field.find()) {
            reply.append(reply.length() == 0 ? "" : "&").append(field.group(1)).append('=').append(URLEncoder.encode(field.group(2), "UTF-8"));
        }
        // The failure page answers with a script calling PayU.method("argument"). Group 1 is the
        // method name, and group 2 is the argument, matched greedily up to the last quote and
        // bracket on the line.
        Matcher js = Pattern.compile("PayU\\.(\\w+)\\(\"(.*)\"\\)").matcher(Trip.http(RequestApi.rewrite(action.group(1)), reply.toString()));
        assertTrue(js.find());
        // Invokes the bridge method the page named, with its argument, so the gateway activity
        // finishes as it would on a failure reply.
        bridge(payU, js.group(1), js.group(2));
        // Waits for the gateway activity to finish, then delivers its result code and data to the
        // payment screen.
        Trip.answer(payment, start, payU);

        assertEquals("Transaction not completed\nAny ZoCash used will be returned to your account.", Trip.dialogMessage());
        // The stub server's booking for this transaction: paid is still zero and it never became
        // CONFIRMED.
        String booking = Trip.serverBooking(txnId(config));
        assertTrue(booking.contains("\"paid\":0.0"));
        assertFalse(booking.contains("CONFIRMED"));
    }

    @Test
    public void aBadCardNumberStopsBeforeBooking() throws Exception {
        // A number one digit off the valid one fails the check: the error is set on the card
        // number field and no gateway start is queued.
        PaymentDetailsActivity payment = payByCard(51, "4111111111111112");
        assertEquals(payment.getString(R.string.card_number_invalid), ((EditText) payment.findViewById(R.id.edit_text_card_number)).getError().toString());
        assertNull(shadowOf(payment).getNextStartedActivityForResult());
    }

    @Test
    public void netBankingPaidByTheGatewayShowsTheBooking() throws Exception {
        // 52 days ahead, apart from the other tests' stays.
        Trip.choose("Bengaluru", 101, 52, 2, 1);
        final PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        payment.findViewById(R.id.netBankingContainer).performClick();
        // The net banking layout becomes visible only after the tap has been handled, so the test
        // waits for it before reading the bank the selector shows by default.
        Jobs.idleUntil(() -> payment.findViewById(R.id.netBankingLayout).getVisibility() == View.VISIBLE);
        assertEquals("AXIS Bank NetBanking", text(payment, R.id.bank_selector));
        payment.findViewById(R.id.pay_now_button).performClick();
        ShadowActivity.IntentForResult start = Trip.started(payment);
        PayUPaymentsActivity payU = Trip.start(PayUPaymentsActivity.class, start.intent);
        PayuConfig config = start.intent.getParcelableExtra("payuConfig");
        // The chosen bank's code is sent together with pg=NB.
        assertTrue(config.getData().contains("pg=NB&bankcode=AXIB"));

        // Only a test plays a gateway that answers paid.
        bridge(payU, "onSuccess", "success");
        Trip.answer(payment, start, payU);
        // A success result shows this toast and then starts the booking details for a result, with
        // request code 64.
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult details = Trip.started(payment);
        assertEquals(64, details.requestCode);
        // The booking handed to the details screen carries ZO followed by the transaction id.
        BookingHistory.Booking booking = details.intent.getParcelableExtra("booking");
        assertEquals("ZO" + txnId(config), booking.code);
        BookingDetailsActivity shown = Trip.start(BookingDetailsActivity.class, details.intent);
        assertEquals("ROOM BOOKED SUCCESSFULLY", text(shown, R.id.success_message));
        assertEquals("Hotel Silver Oak Residency", text(shown, R.id.hotel_name));
    }

    @Test
    public void payUmoneyGoesToPayUAsAWallet() throws Exception {
        Trip.choose("Bengaluru", 101, 53, 2, 1);
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        // Choosing the wallet still makes Pay now start an activity whose intent carries a
        // payuConfig.
        OlaWebViewActivityTest.pickWallet(payment, WalletPayment.WALLETTYPE.PAYU_MONEY);
        payment.findViewById(R.id.pay_now_button).performClick();
        PayuConfig config = Trip.started(payment).intent.getParcelableExtra("payuConfig");
        // The wallet is sent as pg=wallet with its own bank code.
        assertTrue(config.getData().contains("pg=wallet&bankcode=payuw"));
    }
}
