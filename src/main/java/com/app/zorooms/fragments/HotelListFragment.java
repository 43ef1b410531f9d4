/*
 * Shows the host activity's hotel search results as a vertical list of cards. It sends analytics
 * for the view, taps, scrolling and map switches, and opens the detail screen for a tapped hotel.
 * onActivityCreated does the setup: it reads the hotels from the parent activity, then either
 * builds the adapter with a click listener or shows an empty-state view. The hotels field is
 * shared by the click listener, the scroll listener and both sort methods. The sort methods
 * re-feed the adapter from it and jump back to the top.
 */
package com.app.zorooms.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.app.zorooms.HotelDetailActivity;
import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.R;
import com.app.zorooms.adapters.HotelListRecyclerAdapter;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.BrowseFragment;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.SpacesItemDecoration;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class HotelListFragment extends BrowseFragment
{
    /**
     * Kept as a field so the sort methods can scroll back to position 0 after the adapter is
     * refreshed.
     */
    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView hotelList;
    private HotelListRecyclerAdapter hotelAdapter;

    /**
     * Read from the parent activity once, in onActivityCreated; when it is null or empty, no
     * adapter is created and hotelAdapter stays null.
     */
    private List<HotelSearchResult.HotelResult> hotels;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_hotel_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        sendFragmentToGA("Hotel List View");
        setHasOptionsMenu(true);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        hotelList = (RecyclerView) getView().findViewById(R.id.hotel_list);
        hotelList.setHasFixedSize(true);

        // use a vertical linear layout
        layoutManager = new LinearLayoutManager(getActivity());
        hotelList.setLayoutManager(layoutManager);
        hotelList.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.padding_medium)));

        // If there is no parent activity, hotels stays null and the empty-state branch below runs.
        if (getParentActivity() != null)
        {
            hotels = getParentActivity().getHotels();
        }

        if (hotels != null && hotels.size() > 0)
        {
            // The host must be a HotelListingActivity, or this cast throws ClassCastException.
            hotelAdapter = new HotelListRecyclerAdapter(hotels, ((HotelListingActivity) getActivity()).getCurrentSelectedLocation(), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // the adapter stores the item position as the view id
                    int selectedPos = v.getId();

                    // Analytics for click
                    AnalyticsUtils.sendHit("Browse List", "Click", "Hotel Card", "Hotel List View");
                    // Localytics analytics
                    LocalyticsTracker.getInstance().addEventValue("Search Results", "Room Tapped Position", selectedPos);
                    LocalyticsTracker.getInstance().addEventValue("Room/Hotel", "Results Position", selectedPos);

                    // selectedPos indexes the same hotels list the adapter was built from, so the
                    // adapter's view ids must stay in step with it; the chosen hotel goes to the
                    // booking manager because the intent carries no extras.
                    CurrentBookingManager.getInstance(getActivity()).setHotel(hotels.get(selectedPos));
                    Intent hotelIntent = new Intent(getActivity(), HotelDetailActivity.class);

                    //setup the transition to the Hotel Details page
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // From API 21 up, the card's hotel_image view is passed as a shared
                        // element named "hotel_banner" for the scene transition; older versions
                        // start the activity with no animation.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), v.findViewById(R.id.hotel_image), "hotel_banner");
                        getActivity().startActivity(hotelIntent, options.toBundle());
                    }
                    else
                    {
                        getActivity().startActivity(hotelIntent);
                    }

                    // Localytics analytics
                    LocalyticsTracker.getInstance().addEventValue("Search Results", "Tapped to navigate away", "room");
                    // Sends the "Search Results" event, with the values added to it earlier such
                    // as tapped position and scroll percentage, once the user leaves for the
                    // detail page.
                    LocalyticsTracker.getInstance().pushPendingEventWithName("Search Results");

                    AnalyticsUtils.sendHit("Browse List", "Viewed", hotels.get(selectedPos).hotel.name, "Hotel List View");
                }
            });
            hotelList.setAdapter(hotelAdapter);
        }
        else
        {
            // With no hotels, the list is hidden and the no_hotels view is shown instead.
            hotelList.setVisibility(View.GONE);
            getView().findViewById(R.id.no_hotels).setVisibility(View.VISIBLE);
        }

        hotelList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager)hotelList.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Integer division: with 20 hotels and last visible index 4, (4 * 100) / 20 = 20;
                // at the final item the result is 1900 / 20 = 95, so it never reaches 100.
                int percentage = (lastVisibleItemPosition * 100)/hotels.size();
                LocalyticsTracker.getInstance().addEventValue("Search Results", "Scrolled", percentage);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_hotel_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_map:
                // The map is offered only when the adapter exists and has items, so an empty
                // result set never switches to the map.
                if (hotelAdapter != null && hotelAdapter.getItemCount() != 0)
                {
                    // Localytics analytics
                    LocalyticsTracker.getInstance().addEventValue("Search Results", "Tapped to navigate away", "map");
                    LocalyticsTracker.getInstance().pushPendingEventWithName("Search Results");

                    AnalyticsUtils.sendHit("Browse Container", "Click", "Map", "Hotel Listing Main");
                    ((HotelListingActivity) getActivity()).replaceMap();
                }
                break;
        }

        // The item is passed to the superclass whether or not it was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sortByPrice()
    {
        // Adapters exist only when hotels is non-empty, so this check also ensures hotelAdapter is
        // non-null before it is used.
        if (hotels != null && hotels.size() > 0)
        {
            hotelAdapter.updateList(hotels, ((HotelListingActivity) getActivity()).getCurrentSelectedLocation());
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void sortByDistance(LatLng location)
    {
        if (hotels != null && hotels.size() > 0)
        {
            // Does the same as sortByPrice: re-feeds the adapter with the current hotels and the
            // activity's selected location, then scrolls to the top.
            hotelAdapter.updateList(hotels, ((HotelListingActivity) getActivity()).getCurrentSelectedLocation());
            layoutManager.scrollToPosition(0);
        }
    }
}
