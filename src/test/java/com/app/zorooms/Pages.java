package com.app.zorooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the drawer pages' tests share: the user, Home opened after the app's first launch, a page
 * opened by tapping its drawer item, and the requests the stub server gets.
 */
final class Pages {

    private Pages() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in a seed user, or (null) leaves nobody signed in, as UserManager outlives a test. */
    static void user(String email, String password) throws Exception {
        Jobs.server();
        if (email != null) {
            Jobs.signIn(app(), email, password);
        } else if (UserManager.getInstance(app()).isLoggedIn()) {
            UserManager.getInstance(app()).logout(app());
        }
    }

    /** Home as a returning user opens it (the walk-through already seen). */
    static HomeActivity home(Intent intent) {
        AppPreferences.saveFirstTimeLaunch(app(), false);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a request to the path among those the server gets after the first `from`. */
    static String request(final int from, final String path) throws Exception {
        final String[] found = new String[1];
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> requests = Jobs.server().requests();
                for (int i = from; i < requests.size() && found[0] == null; i++) {
                    if (requests.get(i).contains(path)) {
                        found[0] = requests.get(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps the drawer item of the page and returns the page, committed and created. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F open(HomeActivity home, int page) throws Exception {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(page);
        final Fragment fragment = home.getCurrentFragment();
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView() != null;
            }
        });
        return (F) fragment;
    }
}
