/*
 * Checks the help page's three rows. The first two start WebViewActivity; the test builds that
 * activity itself, checks its title and fetches the loaded URL over HTTP to check the page
 * content. The third row opens the store listing so the user can rate the app.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help: the FAQ and terms pages in WebViewActivity, and rating the app. */
@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {

    @Test
    public void opensFaqAndTermsPagesAndTheStoreToRate() throws Exception {
        Pages.user(null, null);
        HomeActivity home = Pages.home(null);
        ListView help = (ListView) Pages.open(home, HomeActivity.PAGE_HELP).getView().findViewById(R.id.help_list);
        // The three rows are FAQ, terms and rating the app, in that order.
        assertEquals(3, help.getAdapter().getCount());

        shadowOf(help).performItemClick(0);
        String faq = loadedPage(shadowOf(home).getNextStartedActivity(), "FAQ");
        // The FAQ URL is built on the stub server's base URL, so fetch reads the page from the
        // stub.
        assertEquals(Jobs.server().url() + "/api.stayco.example/faqs/", faq);
        assertTrue(fetch(faq).contains("<h1>Frequently asked questions</h1>"));
        shadowOf(help).performItemClick(1);
        String terms = loadedPage(shadowOf(home).getNextStartedActivity(), "Terms and conditions");
        assertTrue(fetch(terms).contains("<h1>Terms and conditions</h1>"));

        shadowOf(help).performItemClick(2);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.app.zorooms", rate.getDataString());
    }

    /** Opens the started WebViewActivity, checks its title and returns the URL its WebView loads. */
    private static String loadedPage(Intent intent, String title) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is only recorded, not run, so the activity is built from it to see
        // what it loads.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, page.getSupportActionBar().getTitle().toString());
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // With the \A delimiter, Scanner returns the whole stream as one token. An empty
            // response would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // The stream is closed even if reading fails.
            in.close();
        }
    }
}
