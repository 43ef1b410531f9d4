/*
 * Supplies one HotelSummaryFragment per search result, passing only the page position and the
 * shared location, not the result itself. FragmentStatePagerAdapter saves and destroys fragments
 * that leave the kept range and recreates them through getItem.
 */
package com.app.zorooms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.fragments.HotelSummaryFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class HotelSummaryPagerAdapter extends FragmentStatePagerAdapter {

	private List<HotelSearchResult.HotelResult> data;
	private LatLng location;

	public HotelSummaryPagerAdapter(FragmentManager fm, List<HotelSearchResult.HotelResult> data, LatLng location) {
		super(fm);
		this.data = data;
		this.location = location;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment hotelSummary = new HotelSummaryFragment();
		Bundle data = new Bundle();
		data.putInt("position", position);
		// location may be null; a Bundle stores a null Parcelable without error.
		data.putParcelable("location", location);
		hotelSummary.setArguments(data);
		return hotelSummary;
	}

	@Override
	public int getCount() {
		// Page count follows the held list's size; the list is kept by reference.
		return data.size();
	}
}
