/*
 * Shows the Ola Money web checkout in a WebView. It reads the bill and an optional phone number
 * from the launching intent, Base64-encodes the bill, URL-encodes both into the page's query
 * string and loads the page with JavaScript enabled. The page reports back through the "OlaMoney"
 * JavaScript interface with a Base64 JSON result. That result is mapped to OlaResponseData and
 * becomes RESULT_OK or RESULT_CANCELED, with the message in the "data" extra, before the activity
 * finishes.
 */
package com.app.zorooms.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.R;
import com.app.zorooms.widgets.AppWebViewClients;
import com.zalneria.exceptions.MapperException;
import com.zalneria.mapper.ZoMapper;

import java.net.URLEncoder;

/**
 * OlaWebViewActivity uses the web service to handle the payments if OLA is not installed on
 * users device.
 */
public class OlaWebViewActivity extends BaseActivity {

    private static final String OLA_BASE_URL = com.app.zorooms.network.RequestApi.rewrite("https://om.olacabs.com/");
    private static final String OLA_URL = OLA_BASE_URL + "/olamoney/webview/index.html";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes instead of reloading the page. Because no result is set, the
        // caller receives RESULT_CANCELED.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_web_view);
        sendActivityToGA("Browser");

        String bill = getIntent().getStringExtra("bill");
        String phoneNumber = getIntent().getStringExtra("phone.number");

        setTitle(getString(R.string.ola_money));

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);

        webView.setWebViewClient(new AppWebViewClients((ProgressBar) findViewById(R.id.progressBar)));

        StringBuffer buffer = new StringBuffer(OLA_URL);
        // Base64.DEFAULT wraps its output with line breaks, and URL encoding then turns them into
        // escaped characters in the query string.
        String base64_bill = Base64.encodeToString(bill.getBytes(), Base64.DEFAULT);
        buffer.append("?bill=" + URLEncoder.encode(base64_bill));

        // Without a phone extra, the phone parameter is left out of the URL.
        if (phoneNumber != null) {
            buffer.append("&phone=" + URLEncoder.encode(phoneNumber));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // The page's script reaches this object under the name "OlaMoney". Its method runs on a
        // WebView thread, not on the main thread.
        webView.addJavascriptInterface(new OlaMoneyInterface() {

            @Override
            @JavascriptInterface
            public void onPaymentDone(String jsonResponseBase64) {
                Intent intent = new Intent();

                String jsonResponse = new String(Base64.decode(jsonResponseBase64, Base64.DEFAULT));

                try {
                    OlaResponseData olaResponseData = ZoMapper.getInstance().map(jsonResponse, OlaResponseData.class);
                    intent.putExtra("data", olaResponseData.message);
                    // Only a status of exactly "success" counts as paid. Any other status returns
                    // RESULT_CANCELED, still carrying the message.
                    if (olaResponseData.status.equals("success")) {
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        setResult(Activity.RESULT_CANCELED, intent);
                    }
                    finish();
                } catch (MapperException e) { // Some unexpected error has occurred
                    e.printStackTrace();
                }
            }
        }, "OlaMoney");

        webView.loadUrl(buffer.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the Up button sets no result, so the caller gets
                // RESULT_CANCELED.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The public fields, named after the JSON keys, let ZoMapper fill them. booking_id is not read
     * in this class.
     */
    static class OlaResponseData {
        public String booking_id;
        public String message;
        public String status;
    }

    /**
     * The annotation here and on the implementation exposes onPaymentDone to the page's
     * JavaScript.
     */
    interface OlaMoneyInterface {
        @JavascriptInterface
        void onPaymentDone(String jsonResponse);
    }
}
