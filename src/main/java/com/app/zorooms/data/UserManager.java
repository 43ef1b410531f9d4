/*
 * Keeps the current user in one shared instance, loaded from stored JSON in preferences when it is
 * created. Login from a JSON string maps it and stores the string; login from a User object
 * serializes it and stores the result. Logout sends a logout request with empty callbacks, then
 * clears the user and the stored user, feedback and referral data.
 */
package com.app.zorooms.data;

import android.content.Context;

import com.app.zorooms.data.objects.User;
import com.app.zorooms.network.RequestApi;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;

public class UserManager {

    private static UserManager instance;
    private User user;
    private Context context;

    /**
     * The context passed on the first call is kept; later calls ignore their context.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    public UserManager(Context context) {
        this.context = context;
        String userJSON = AppPreferences.getUserData(context);

        // An empty string means no stored user; a mapping failure also leaves user null, so
        // isLoggedIn returns false.
        if (!userJSON.contentEquals("")) {
            try {
                user = ZoMapper.getInstance().map(userJSON, User.class);
            } catch (MapperException e) {
                e.printStackTrace();
            }
        }

    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        // Changes only the in-memory user, not preferences, unlike login(User).
        this.user = user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public void logout(Context context) {
        RequestApi.getInstance().logout(new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {

            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {

            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {

            }
        }, context);

        // Local data is cleared right after the request is sent, whatever its outcome.
        user = null;
        AppPreferences.saveUserData(context, "");
        AppPreferences.savePendingFeedback(context, "");
        AppPreferences.saveReferralData(context, "");
    }

    public void login(String userData) {
        if (!userData.contentEquals("")) {
            try {
                user = ZoMapper.getInstance().map(userData, User.class);
                // Saved only after mapping succeeds, so bad JSON keeps the previous user and
                // stored data.
                AppPreferences.saveUserData(context, userData);
            } catch (MapperException e) {
                e.printStackTrace();
            }
        }
    }

    public void login(User user) {
        // The user is set before serializing, so if mapping fails it stays in memory while
        // preferences keep the older data.
        this.user = user;
        try {
            String jsonString = ZoMapper.getInstance().convertToJsonString(user);
            AppPreferences.saveUserData(context, jsonString);
        } catch (MapperException e) {
            e.printStackTrace();
        }
    }
}
