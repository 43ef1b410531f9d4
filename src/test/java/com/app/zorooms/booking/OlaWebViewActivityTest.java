/*
 * Pays for a guest booking with the OLA_MONEY wallet along two routes. Without the wallet's app,
 * payment goes through OlaWebViewActivity: the test loads the page's URL from the local server,
 * pulls the argument the page would pass to the JavaScript bridge, and calls the bridge itself.
 * With the app installed, the payment screen starts the app's pay action instead, and its result
 * codes are fed back. Each failure ends in a dialog or toast whose text is checked.
 */
package com.app.zorooms.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.GridView;

import com.app.zorooms.Jobs;
import com.app.zorooms.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Paying with Ola Money, whose payment page answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OlaWebViewActivityTest {

    @Before
    public void setUp() {
        Trip.guest();
    }

    /**
     * Clicks the grid cell at the wallet's enum ordinal; this relies on the grid listing wallets
     * in WALLETTYPE's declaration order.
     */
    static void pickWallet(PaymentDetailsActivity payment, WalletPayment.WALLETTYPE wallet) {
        payment.findViewById(R.id.walletContainer).performClick();
        GridView grid = (GridView) payment.findViewById(R.id.walletGridView);
        grid.performItemClick(grid.getAdapter().getView(wallet.ordinal(), null, grid), wallet.ordinal(), wallet.ordinal());
    }

    private static PaymentDetailsActivity payWithOla(int daysAhead) throws Exception {
        Trip.choose("Bengaluru", 101, daysAhead, 2, 1);
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        pickWallet(payment, WalletPayment.WALLETTYPE.OLA_MONEY);
        payment.findViewById(R.id.pay_now_button).performClick();
        return payment;
    }

    @Test
    public void theOlaPageAnswersUnpaidAndThePaymentFailedDialogShows() throws Exception {
        PaymentDetailsActivity payment = payWithOla(55);
        ShadowActivity.IntentForResult start = Trip.started(payment);
        assertEquals(80, start.requestCode);
        // The bill extra is a JSON string; its uniqueBillId is later looked up on the server to
        // check the booking's status.
        String bookingId = new JSONObject(start.intent.getStringExtra("bill")).getString("uniqueBillId");
        OlaWebViewActivity ola = Trip.start(OlaWebViewActivity.class, start.intent);

        WebView web = (WebView) ola.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The payment page's address points at the local server, with the wallet host as the first
        // part of its path.
        assertTrue(url.startsWith(Jobs.server().url() + "/om.olacabs.com/"));
        assertTrue(url.endsWith("&phone=9000000001"));
        // The Base64 bill goes out URL-encoded, line breaks too; the page reports through the bridge.
        assertFalse(url.contains("\n"));
        // The shadow WebView only records the loaded URL and runs no script, so the page is
        // fetched over HTTP and the argument of its OlaMoney.onPaymentDone call is cut out with a
        // regex.
        Matcher js = Pattern.compile("OlaMoney\\.onPaymentDone\\(\"(.*)\"\\)").matcher(Trip.http(url, null));
        assertTrue(js.find());
        ((OlaWebViewActivity.OlaMoneyInterface) shadowOf(web).getJavascriptInterface("OlaMoney")).onPaymentDone(js.group(1));
        Trip.answer(payment, start, ola);

        assertEquals("Payment failed. Ola Money payment was not completed\nAny ZoCash used will be returned to your account.", Trip.dialogMessage());
        // An unpaid answer leaves the booking PENDING on the server.
        assertTrue(Trip.serverBooking(bookingId).contains("\"status\":\"PENDING\""));
    }

    @Test
    public void withTheOlaAppInstalledItsAnswerIsRead() throws Exception {
        PackageInfo olaApp = new PackageInfo();
        olaApp.packageName = "com.olacabs.customer";
        // Registering the app's package switches payment to the app: the request code changes from
        // 80 to 64, and the intent carries the pay action.
        shadowOf(Trip.app().getPackageManager()).installPackage(olaApp);
        PaymentDetailsActivity payment = payWithOla(56);
        ShadowActivity.IntentForResult start = Trip.started(payment);
        assertEquals(64, start.requestCode);
        assertEquals("com.olacabs.olamoney.pay", start.intent.getAction());
        assertEquals("ic_launcher", start.intent.getStringExtra("logo"));

        // Result code 104 with no data brings up the failure dialog, with nothing after "Payment
        // failed. " but the ZoCash note.
        shadowOf(payment).receiveResult(start.intent, 104, null);
        assertEquals("Payment failed. \nAny ZoCash used will be returned to your account.", Trip.dialogMessage());
        // Any other answer is a failure too, told in a toast.
        shadowOf(payment).receiveResult(start.intent, Activity.RESULT_FIRST_USER, new Intent());
        assertEquals("Payment failed. ", ShadowToast.getTextOfLatestToast());
    }
}
