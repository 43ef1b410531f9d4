/*
 * Drives the referral page of HomeActivity through the Pages helpers, once for a signed-in user
 * and once for a guest. For the user, three fake apps that answer a plain-text ACTION_SEND are
 * registered before the home screen is built. The test then checks that tapping the code copies
 * it, that the first two share items each get their own intent, and that the last item wraps the
 * remaining app's share. For the guest, opening the page must raise a sign-in alert and leave the
 * booking fragment current.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.app.zorooms.fragments.BookingFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite and earn: the referral details, copying the code, sharing it. */
@RunWith(RobolectricTestRunner.class)
public class InviteEarnPageTest {

    @Test
    public void showsTheCodeCopiesItAndSharesEachAppItsText() throws Exception {
        // A signed-in user; the page's code and message below are expected for this user.
        Pages.user("asha@example.com", "asha1234");
        // The apps are registered before HomeActivity is built, so the page finds them when it
        // fills the sharing row.
        installSharingApp("com.google.android.gm", "Gmail");
        installSharingApp("com.whatsapp", "WhatsApp");
        installSharingApp("com.example.notes", "Notes");
        HomeActivity home = Pages.home(null);
        final View page = Pages.open(home, HomeActivity.PAGE_REFERRAL).getView();
        final ViewGroup apps = (ViewGroup) page.findViewById(R.id.sharing_apps);
        // The sharing row fills asynchronously; the test waits for its first child before checking
        // it.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apps.getChildCount() > 0;
            }
        });
        assertTrue(Pages.text(page, R.id.message).startsWith("Give Rs 250, get Rs 250."));
        page.findViewById(R.id.referral_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ASHA250", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());

        // WhatsApp first, then Gmail, then "more apps" for the rest.
        assertEquals(3, apps.getChildCount());
        // Index 0 is WhatsApp although it was registered second, so the row puts it first.
        apps.getChildAt(0).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        assertEquals("Get Rs 250 off your first hotel stay with my code ASHA250: https://hotel-app.example/invite/ASHA250",
                share.getStringExtra(Intent.EXTRA_TEXT));
        apps.getChildAt(1).performClick();
        share = shadowOf(home).getNextStartedActivity();
        // The Gmail item sends an email-typed intent with its own subject line.
        assertEquals("message/rfc822", share.getType());
        assertEquals("Rs 250 off your next hotel stay", share.getStringExtra(Intent.EXTRA_SUBJECT));
        apps.getChildAt(2).performClick();
        // The third item starts an intent that wraps the share in EXTRA_INTENT, aimed at Notes,
        // the only app left.
        Intent more = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.notes", more.getComponent().getPackageName());
    }

    @Test
    public void guestIsToldToSignInAndTakenBack() throws Exception {
        // Null credentials leave no signed-in user.
        Pages.user(null, null);
        final HomeActivity home = Pages.home(null);
        Pages.open(home, HomeActivity.PAGE_REFERRAL);
        // The alert appears asynchronously after the page opens.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // The decor view lets the dialog's android.R.id.message text be found.
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Please sign in first", Pages.text(alert, android.R.id.message));
        assertTrue(home.getCurrentFragment() instanceof BookingFragment);
    }

    /**
     * Builds the least ResolveInfo a lookup needs: the activity's package, its class name and an
     * application info.
     */
    private static void installSharingApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The class name is the package plus ".Share", giving each fake app a distinct component.
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // A nonLocalizedLabel lets the app show a name without a label resource.
        info.nonLocalizedLabel = label;
        // Each entry is registered against ACTION_SEND with type text/plain on the shared
        // application's package manager.
        shadowOf(Pages.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}
