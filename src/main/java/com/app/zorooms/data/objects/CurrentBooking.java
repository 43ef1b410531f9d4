/*
 * Holds the state of the booking in progress: the occupancies, the check-in and check-out values
 * as longs, the chosen hotel and city, and a filtered hotel list. The two Uber flags default to
 * true until they are set.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class CurrentBooking
{
	public ArrayList<Integer> occupancies;
	public long checkInDate;
	public long checkOutDate;
	public HotelSearchResult.HotelResult hotel;
	public Cities.City city;
	public List<HotelSearchResult.HotelResult> filteredHotel;
	/**
	 * Jackson reads and writes this field under the given JSON key, which has no "is" prefix,
	 * instead of the field name.
	 */
	@JsonProperty("uberAvailableInCity")
	public boolean isUberAvailableInCity = true;
	@JsonProperty("uberAvailableForMeInCity")
	public boolean isUberAvailableForMeInCity = true;

	@Override
	public String toString()
	{
		return "{" + "occupancies=" + occupancies +
				", checkInDate=" + checkInDate +
				", checkOutDate=" + checkOutDate +
				", hotel=" + hotel +
				", city=" + city +
				", filteredHotel=" + filteredHotel +
				", isUberAvailableInCity=" + isUberAvailableInCity +
				", isUberAvailableForMeInCity=" + isUberAvailableForMeInCity +
				'}';
	}
}
