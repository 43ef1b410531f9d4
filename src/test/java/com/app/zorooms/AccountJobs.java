package com.app.zorooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.app.zorooms.data.DataManager;
import com.app.zorooms.network.RequestApi;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the account and shell tests share. Robolectric keeps one class loader for the run, so the
 * app's singletons would keep the previous test's context and signed-in user: each test starts by
 * dropping them, as a fresh process would.
 */
public final class AccountJobs {

    private static final String[][] SINGLETONS = {
            {"com.app.zorooms.data.UserManager", "instance"},
            {"com.app.zorooms.data.CurrentBookingManager", "mInstance"},
            {"com.app.zorooms.database.helpers.CitiesHelper", "mHelper"},
            {"com.app.zorooms.database.helpers.HotelsHelper", "mHelper"},
            {"com.app.zorooms.database.helpers.LocalitiesHelper", "mHelper"},
    };

    private AccountJobs() {
    }

    public static void fresh() throws Exception {
        Jobs.server();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Copies the bundled sync.json into the database, as a first launch does, and waits for it. */
    public static void copySeedData(Context context) throws Exception {
        final boolean[] copied = new boolean[1];
        DataManager.fillLocalDataInDB(context, new DataManager.OnFileCopiedListener() {
            @Override
            public void onFileCopied() {
                copied[0] = true;
            }
        });
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return copied[0];
            }
        });
    }

    /** Waits until the activity has started another of the app's screens, and returns its intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric shows a permission request as a started intent with no component.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    shadowOf(activity).getNextStartedActivity();
                    return false;
                }
                return next != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the stub server has received, after the first {@code since} requests, one starting with the prefix. */
    public static String awaitRequest(int since, final String prefix) throws Exception {
        final int from = since;
        final String[] found = new String[1];
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> requests = Jobs.server().requests();
                for (String request : requests.subList(from, requests.size())) {
                    if (request.startsWith(prefix)) {
                        found[0] = request;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Taps the screen's Facebook button and answers the login the SDK starts as Facebook's login
     * screen would: with a token for the app, handed back through the activity's result.
     */
    public static void facebookReturns(Activity activity, String token) throws Exception {
        activity.findViewById(R.id.facebook_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken accessToken = new AccessToken(token, activity.getString(R.string.app_id), "100004",
                Arrays.asList("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The SDK's own factory for a login screen's result; it is not public.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Parcelable result = (Parcelable) tokenResult.invoke(null, request, accessToken);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));
    }

    /** Waits for the alert a screen shows on a failed request, and returns its message. */
    public static String awaitAlert() throws Exception {
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Signs up a new account through the app's requests, so that tests that change an account leave
     * the seed accounts as they are; with verified, its mobile is verified by OTP too. Returns its
     * mobile number.
     */
    public static String newAccount(Context context, boolean verified) throws Exception {
        String mobile = "97" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
        RequestApi api = RequestApi.getInstance();
        api.performSignUp("tara" + mobile + "@example.com", "tara1234", "Tara Sen", mobile, "+91", new Await(), context);
        Await.last.await();
        if (verified) {
            api.profileSendOTP(new Await(), context);
            Await.last.await();
            api.profileVerifyOTP(Jobs.server().lastOtp(mobile), new Await(), context);
            Await.last.await();
            api.getUserProfile(new Await(), context);
            Await.last.await();
        }
        return mobile;
    }

    /** A listener that a test waits on; a failed request fails the test. */
    private static class Await implements AppRequestListener {

        static Await last;
        private boolean done;

        Await() {
            last = this;
        }

        void await() throws Exception {
            Jobs.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
        }

        @Override
        public <T> void onRequestStarted(BaseRequest<T> request) {
        }

        @Override
        public <T> void onRequestCompleted(BaseRequest<T> request) {
            done = true;
        }

        @Override
        public <T> void onRequestFailed(BaseRequest<T> request) {
            throw new AssertionError("request failed: " + request.getErrorResponse());
        }
    }
}
