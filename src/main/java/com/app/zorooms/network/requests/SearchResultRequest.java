/*
 * Joins a hotel search response with the hotels stored locally for one city, then publishes the
 * matches. A map from hotel id to local hotel is built first. Each response result takes its hotel
 * from that map, and results whose id is not stored locally are dropped. Every kept result also
 * gets the response-wide policies added to its own policy list. The filtered list goes to
 * CurrentBookingManager before the superclass's processing runs.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.data.objects.Hotels;
import com.app.zorooms.database.helpers.HotelsHelper;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultRequest extends RequestObject<HotelSearchResult> {

    private Context context;
    private String cityName;

    public SearchResultRequest(String cityName, int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, HotelSearchResult.class);
        this.context = context;
        this.cityName = cityName;
    }

    @Override
    public void processData() {

        if (getVolleyResponse() != null) {
        	// Hotels are keyed by id so that each result is found in one lookup. If two local
        	// hotels share an id, the later one replaces the earlier.
        	HashMap<Integer,Hotels.Hotel> hotels = new HashMap<Integer, Hotels.Hotel>();
            ArrayList<Hotels.Hotel> hotelsList = HotelsHelper.getInstance(context).getHotelsByCity(cityName);
            for (Hotels.Hotel hotel:hotelsList){
            	hotels.put(hotel.id,hotel);
            }
            
            HotelSearchResult hotelAvailabilityList = getVolleyResponse();
            ArrayList<HotelSearchResult.HotelResult> availableHotels = new ArrayList<HotelSearchResult.HotelResult>();
            
            // When the response has no hotelList, an empty list is still published, which replaces
            // any earlier filtered result.
            if(hotelAvailabilityList.hotelList != null){
                for (HotelSearchResult.HotelResult result : hotelAvailabilityList.hotelList){
                    result.hotel = hotels.get(result.id);
                    // Only ids present locally survive. For example, local ids {3, 7} and response
                    // ids [3, 5, 7] give results 3 and 7.
                    if(result.hotel != null){
                        // A result with no policies gets a new list. A result that has policies
                        // keeps them, with the shared ones appended. If allHotelPolicy is null,
                        // policies stay as they are.
                        if(result.hotelPolicy == null && hotelAvailabilityList.allHotelPolicy != null ){
                            result.hotelPolicy = new ArrayList<>();
                            result.hotelPolicy.addAll(hotelAvailabilityList.allHotelPolicy);
                        }else if(result.hotelPolicy != null && hotelAvailabilityList.allHotelPolicy != null){
                            result.hotelPolicy.addAll(hotelAvailabilityList.allHotelPolicy);
                        }
                        availableHotels.add(result);
                    }
                }
            }

            // This runs only when a response arrived; with no response, the stored filter is left
            // unchanged.
            CurrentBookingManager.getInstance(context).setFilteredHotel(availableHotels);

        }
        super.processData();
    }
}
