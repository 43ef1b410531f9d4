package com.app.zorooms.utils;

import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.fragments.BaseFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Browse fragment is parent for fragments shown in Hotel Listing activity
 */
public abstract class BrowseFragment extends BaseFragment {

    public abstract void sortByPrice();

    public abstract void sortByDistance(LatLng currentLatLng);

    /**
     * Returns null while the fragment is detached. Otherwise the host must be a
     * HotelListingActivity or the cast fails.
     */
    public HotelListingActivity getParentActivity() {
        if (getActivity() == null)
            return null;
        return (HotelListingActivity) getActivity();
    }
}
