/*
 * Shows the hotels taken from the parent listing as one marker each on a Google map, with a pager
 * of hotel cards below it. The hotel list is read once from the parent activity in
 * onActivityCreated. The map arrives later through getMapAsync; markers are added at that point,
 * and the camera moves to whichever card is current. Selecting a card centres the map on that
 * hotel. A sort in the listing rebuilds the pager and goes back to the first hotel.
 */
package com.app.zorooms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.R;
import com.app.zorooms.adapters.HotelSummaryPagerAdapter;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.BrowseFragment;
import com.app.zorooms.utils.LocalyticsTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * The listed hotels on a map: one marker per hotel, and below it a pager of hotel cards in the
 * listing's current order. The map follows the card in view.
 */
public class HotelMapFragment extends BrowseFragment {

    /**
     * Zoom level used every time the camera centres on a hotel; higher numbers zoom in closer.
     */
    private static final int MAP_ZOOM = 14;

    /**
     * Stays null when no parent activity is returned. Every later use checks for null first.
     */
    private List<HotelSearchResult.HotelResult> hotels;
    private ViewPager hotelPager;
    /**
     * Null until the map is ready; the camera moves only from then on.
     */
    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotel_map, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendFragmentToGA("Hotel Map View");
        setHasOptionsMenu(true);

        // Without a parent activity, the pager gets no adapter and the map gets no markers.
        if (getParentActivity() != null) {
            hotels = getParentActivity().getHotels();
        }

        // The pager is set up before the map is requested, because the map callback reads its
        // current item.
        hotelPager = (ViewPager) getView().findViewById(R.id.hotel_pager);
        setPagerAdapter();
        hotelPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHotelOnMap(position);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.hotels_on_map);
        // Runs once, when the map is ready. Markers are added only here, so a later sort does not
        // redraw them, since the set of hotels stays the same.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                if (hotels != null) {
                    for (HotelSearchResult.HotelResult hotel : hotels) {
                        // Markers have no link back to their card, so tapping one does not change
                        // the pager.
                        googleMap.addMarker(new MarkerOptions().position(getHotelLocation(hotel))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_zo_marker)));
                    }
                }
                showHotelOnMap(hotelPager.getCurrentItem());
            }
        });
    }

    /**
     * The cards look their hotel up by position in the listing's list, so the adapter is made
     * again whenever that list is reordered, starting from the first card.
     */
    private void setPagerAdapter() {
        if (hotels != null && getParentActivity() != null) {
            hotelPager.setAdapter(new HotelSummaryPagerAdapter(getChildFragmentManager(), hotels,
                    getParentActivity().getCurrentSelectedLocation()));
            hotelPager.setCurrentItem(0, false);
        }
    }

    private void showHotelOnMap(int position) {
        // The size check stops a stale position from indexing past the list. Before the map is
        // ready, the call does nothing.
        if (googleMap != null && hotels != null && position < hotels.size()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getHotelLocation(hotels.get(position)), MAP_ZOOM));
        }
    }

    /**
     * Coordinates are stored as strings of numbers.
     */
    private LatLng getHotelLocation(HotelSearchResult.HotelResult hotel) {
        // A latitude or longitude that is not a number makes parseDouble throw, both when adding
        // markers and when moving the camera.
        return new LatLng(Double.parseDouble(hotel.hotel.latitude), Double.parseDouble(hotel.hotel.longitude));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hotel_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list:
                LocalyticsTracker.getInstance().addEventValue("Search Results", "Tapped to navigate away", "list");
                LocalyticsTracker.getInstance().pushPendingEventWithName("Search Results");

                AnalyticsUtils.sendHit("Browse Container", "Click", "List", "Hotel Listing Main");
                ((HotelListingActivity) getActivity()).replaceList();
                break;
        }
        // The list action is not marked as handled here; the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sortByPrice() {
        // After the rebuild, the pager shows hotel 0, so the camera is moved there directly to
        // match.
        setPagerAdapter();
        showHotelOnMap(0);
    }

    @Override
    public void sortByDistance(LatLng currentLatLng) {
        // Same steps as a price sort: rebuild the cards in the new order and centre on the first
        // hotel.
        setPagerAdapter();
        showHotelOnMap(0);
    }
}
