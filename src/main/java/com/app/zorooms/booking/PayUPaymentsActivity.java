package com.app.zorooms.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.R;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.widgets.AppWebViewClients;
import com.payu.india.Model.PayuConfig;

/**
 * PayU's payment page for cards, net banking and PayUmoney. The post string that PayUManager made
 * ("payuConfig" extra) is posted to the gateway of its environment. PayU then opens the success or
 * failure page (surl / furl of the post), which reports back through the "PayU" JavaScript
 * interface: onSuccess ends with RESULT_OK, onFailure with RESULT_CANCELED, each with PayU's
 * response as the "data" extra. Leaving with back gives RESULT_CANCELED and no data.
 */
public class PayUPaymentsActivity extends BaseActivity {

    private static final String PRODUCTION_PAYMENT_URL = "https://secure.payu.in/_payment";
    private static final String MOBILE_TEST_PAYMENT_URL = "https://mobiletest.payu.in/_payment";
    private static final int PRODUCTION_ENV = 0;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A payment page is not restored: the transaction it belonged to can't be resumed.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_web_view);
        sendActivityToGA("PayU Payment");

        setTitle(getString(R.string.secure_payment));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PayuConfig payuConfig = getIntent().getParcelableExtra("payuConfig");

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new AppWebViewClients((ProgressBar) findViewById(R.id.progressBar)));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PayUInterface(), "PayU");

        String url = payuConfig.getEnvironment() == PRODUCTION_ENV ? PRODUCTION_PAYMENT_URL : MOBILE_TEST_PAYMENT_URL;
        // The post string is already form-encoded (key=value&...).
        webView.postUrl(RequestApi.rewrite(url), payuConfig.getData().getBytes());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends the screen with the gateway's outcome. JavaScript calls come on a background thread.
     */
    private void finishWithResult(final int resultCode, final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("data", response);
                setResult(resultCode, intent);
                finish();
            }
        });
    }

    /**
     * Called by the surl and furl pages with PayU's response.
     */
    private class PayUInterface {

        @JavascriptInterface
        public void onSuccess(String response) {
            finishWithResult(Activity.RESULT_OK, response);
        }

        @JavascriptInterface
        public void onFailure(String response) {
            finishWithResult(Activity.RESULT_CANCELED, response);
        }
    }
}
