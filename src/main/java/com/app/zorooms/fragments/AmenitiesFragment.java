/*
 * Shows one category of the current hotel's amenities in a grid, picked by a tab title passed in
 * the fragment arguments. onCreateView only inflates the layout. onActivityCreated then reads the
 * hotel held by CurrentBookingManager, wraps the matching list in Amenity objects and binds them
 * through AmenitiesListAdapter. A one-shot layout listener then fixes the grid's height to the
 * bottom of its last laid-out child, so the grid takes only the height its rows need.
 */
package com.app.zorooms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.app.zorooms.R;
import com.app.zorooms.adapters.AmenitiesListAdapter;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.objects.Amenity;
import com.app.zorooms.data.objects.Hotels;
import com.app.zorooms.utils.AppUtils;

import java.util.ArrayList;

public class AmenitiesFragment extends Fragment {
    /**
     * Argument key whose value must equal, ignoring case, one of the first four entries of
     * R.array.tabs_title; any other value leaves the grid empty.
     */
    public static final String KEY_AMENITIES_TYPE = "amenities.type";
    private GridView amenitiesList;
    private AmenitiesListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amenities, container, false);

    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        amenitiesList = (GridView) getView().findViewById(R.id.amenity_list);
        ArrayList<Amenity> amenities = new ArrayList<>();
        // Tab titles 0, 1 and 2 pick the hotel, room and food facility lists and tag each Amenity
        // with that index, while title 3 builds text-only entries from route strings. Arguments
        // carrying this key must be set before this runs, since each branch reads them without a
        // null check.
        if (getArguments().getString(KEY_AMENITIES_TYPE).equalsIgnoreCase(getResources().getStringArray(R.array.tabs_title)[0])) {
            ArrayList<Hotels.Facility> facilities = CurrentBookingManager.getInstance(getActivity()).getHotel().hotel.facility;
            for (Hotels.Facility facility : facilities) {
                amenities.add(new Amenity(0, facility));
            }
        } else if (getArguments().getString(KEY_AMENITIES_TYPE).equalsIgnoreCase(getResources().getStringArray(R.array.tabs_title)[1])) {
            ArrayList<Hotels.Facility> facilities = CurrentBookingManager.getInstance(getActivity()).getHotel().hotel.room_facility;
            for (Hotels.Facility facility : facilities) {
                amenities.add(new Amenity(1, facility));
            }
        } else if (getArguments().getString(KEY_AMENITIES_TYPE).equalsIgnoreCase(getResources().getStringArray(R.array.tabs_title)[2])) {
            ArrayList<Hotels.Facility> facilities = CurrentBookingManager.getInstance(getActivity()).getHotel().hotel.food_facility;
            for (Hotels.Facility facility : facilities) {
                amenities.add(new Amenity(2, facility));
            }
        } else if (getArguments().getString(KEY_AMENITIES_TYPE).equalsIgnoreCase(getResources().getStringArray(R.array.tabs_title)[3])) {
            ArrayList<String> routes = CurrentBookingManager.getInstance(getActivity()).getHotel().hotel.route;
            for (String route : routes) {
                amenities.add(new Amenity(route));
            }
        }
        adapter = new AmenitiesListAdapter(getActivity(), amenities);
        amenitiesList.setAdapter(adapter);
        // Runs after a layout pass, when the grid's children have positions; before that there is
        // no child to measure.
        amenitiesList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The last attached child marks the content bottom, e.g. a last child ending at
                // 480 px gives the grid a fixed 480 px height at full parent width.
                View lastChild = amenitiesList.getChildAt(amenitiesList.getChildCount() - 1);
                // An empty list has no children to measure
                if (lastChild != null) {
                    AppUtils.logMessage("Bottom :: " + lastChild.getBottom());
                    // New params are FrameLayout params, so the grid's parent is expected to be a
                    // FrameLayout.
                    amenitiesList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, lastChild.getBottom()));
                }
                // Removed after its first run, so the height is set once and the new params don't
                // keep triggering resizes.
                amenitiesList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

}
