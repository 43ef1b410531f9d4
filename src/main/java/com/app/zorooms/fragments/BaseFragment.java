package com.app.zorooms.fragments;

import android.support.v4.app.Fragment;

import com.app.zorooms.utils.AnalyticsUtils;

/**
 * Parent of the app's fragments; records each page as a screen view.
 */
public class BaseFragment extends Fragment {

    /**
     * Records a view of this page under the given name (Google Analytics and Localytics).
     */
    protected void sendFragmentToGA(String screenName) {
        AnalyticsUtils.sendScreenView(screenName);
    }
}
