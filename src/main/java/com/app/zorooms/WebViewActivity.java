package com.app.zorooms;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.app.zorooms.network.RequestApi;
import com.app.zorooms.widgets.AppWebViewClients;

/**
 * Shows one web page, such as the FAQ or the terms, with its title in the toolbar. Extras:
 * "title" (toolbar text) and "url" (the page).
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        sendActivityToGA("Browser");

        setTitle(getIntent().getStringExtra("title"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);
        // The client shows the progress bar while a page loads and hides it when done.
        webView.setWebViewClient(new AppWebViewClients((ProgressBar) findViewById(R.id.progressBar)));
        // Set before loading so it applies to the first page.
        webView.getSettings().setJavaScriptEnabled(true);
        // The one setting may point outside hosts at the stub server.
        webView.loadUrl(RequestApi.rewrite(getIntent().getStringExtra("url")));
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
}
