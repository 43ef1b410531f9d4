/*
 * Checks the home screen's app feedback page in three cases: a signed-in user, a guest who must
 * give a valid email, and an offline device, where the text goes to an email app instead of the
 * server. Each online test records the stub server's request count before sending, so that
 * Pages.request only looks at requests made after that point. The send helper types the text, taps
 * Send and waits for the confirmation toast.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** App feedback, from a signed-in user and from a guest. */
@RunWith(RobolectricTestRunner.class)
public class AppFeedbackPageTest {

    @Test
    public void userSendsFeedbackWithoutAnEmail() throws Exception {
        Pages.user("asha@example.com", "asha1234");
        View page = Pages.open(Pages.home(null), HomeActivity.PAGE_APP_FEEDBACK).getView();
        assertEquals(View.GONE, page.findViewById(R.id.email_container).getVisibility());
        // The count is taken before sending, so requests from setup and from earlier tests are
        // skipped when the feedback request is looked up.
        int from = Jobs.server().requests().size();
        send(page, "Loved the quick check-in");
        // After a successful send the feedback field is expected to be cleared.
        assertEquals("", Pages.text(page, R.id.feedback));
        // A signed-in user's email is not sent. The JSON body carries only the feedback.
        assertEquals("POST /api.hotel-app.example/app_feedback/ {\"feedback\":\"Loved the quick check-in\"}",
                Pages.request(from, "/app_feedback/"));
    }

    @Test
    public void guestMustGiveAValidEmail() throws Exception {
        Pages.user(null, null);
        View page = Pages.open(Pages.home(null), HomeActivity.PAGE_APP_FEEDBACK).getView();
        EditText email = (EditText) page.findViewById(R.id.email);
        ((EditText) page.findViewById(R.id.feedback)).setText("Add more cities");
        // "guest@" has no domain, so validation must stop the send. The field shows an error and
        // no toast appears.
        email.setText("guest@");
        page.findViewById(R.id.send_button).performClick();
        assertEquals("Email is not valid", email.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        int from = Jobs.server().requests().size();
        email.setText("guest@example.com");
        send(page, "Add more cities");
        // The guest's email goes in the query string, URL-encoded so that @ becomes %40. The body
        // is the same as for a user.
        assertEquals("POST /api.hotel-app.example/app_feedback/?email=guest%40example.com {\"feedback\":\"Add more cities\"}",
                Pages.request(from, "/app_feedback/"));
    }

    @Test
    public void offlineFeedbackGoesToAnEmailApp() throws Exception {
        Pages.user(null, null);
        ConnectivityManager cm = (ConnectivityManager) Pages.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline, and that case is meant to lead to an
        // email app.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Pages.home(null);
        View page = Pages.open(home, HomeActivity.PAGE_APP_FEEDBACK).getView();
        ((EditText) page.findViewById(R.id.feedback)).setText("Add more cities");
        page.findViewById(R.id.send_button).performClick();
        // The started intent carries the mail intent under EXTRA_INTENT. The mail intent's data
        // holds the address as its scheme-specific part, and the typed text is in EXTRA_TEXT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@stayco.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Add more cities", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Types the feedback, taps Send and waits for the page's toast. */
    private static void send(View page, String feedback) throws Exception {
        ((EditText) page.findViewById(R.id.feedback)).setText(feedback);
        page.findViewById(R.id.send_button).performClick();
        // The toast is read only after the looper has been idled until one exists, because the
        // send is asynchronous.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Feedback sent", ShadowToast.getTextOfLatestToast());
    }
}
