/*
 * Builds the pages of a pager, one per title, each a grid listing entries of one hotel taken from
 * a list chosen by page position. instantiateItem inflates the page and fills an
 * AmenitiesListAdapter. After the first layout pass it resizes the grid to the bottom of its last
 * attached child and records the largest height seen in a field that getHeight exposes. Page count
 * comes from titles, so the titles and the position branches must line up.
 */
package com.app.zorooms.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.Amenity;
import com.app.zorooms.data.objects.Hotels;

import java.util.ArrayList;

public class AmenitiesPagerAdapter extends PagerAdapter {

	private String[] titles;
	private Context context;
	/**
	 * Largest grid height recorded over all pages laid out so far; it stays 0 until a layout
	 * callback has run.
	 */
	private int height = 0;
	private Hotels.Hotel hotel;

	public AmenitiesPagerAdapter(Context context, String[] titles,
			Hotels.Hotel hotel) {
		this.titles = titles;
		this.context = context;
		this.hotel = hotel;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.fragment_amenities, container, false);
		final GridView amenitiesList = (GridView) view
				.findViewById(R.id.amenity_list);
		ArrayList<Amenity> amenities = new ArrayList<Amenity>();
		// Positions 0 to 2 use the hotel's three facility lists in two columns, tagged with the
		// position. Position 3 uses route strings in one column. Any later position gets an empty
		// grid. Each list read here must be non-null, since a for-each over null throws
		// NullPointerException.
		if (position == 0) {
			amenitiesList.setNumColumns(2);
			ArrayList<Hotels.Facility> hotelamenities = hotel.facility;
			for (Hotels.Facility amenity : hotelamenities) {
				amenities.add(new Amenity(0, amenity));
			}
		} else if (position == 1) {
			amenitiesList.setNumColumns(2);
			ArrayList<Hotels.Facility> hotelamenities = hotel.room_facility;
			for (Hotels.Facility amenity : hotelamenities) {
				amenities.add(new Amenity(1, amenity));
			}
		} else if (position == 2) {
			amenitiesList.setNumColumns(2);
			ArrayList<Hotels.Facility> hotelamenities = hotel.food_facility;
			for (Hotels.Facility amenity : hotelamenities) {
				amenities.add(new Amenity(2, amenity));
			}
		} else if (position == 3){
			amenitiesList.setNumColumns(1);
			ArrayList<String> routeStrings = hotel.route;
			for (String route : routeStrings) {
				amenities.add(new Amenity(route));
			}
		}
		AmenitiesListAdapter adapter = new AmenitiesListAdapter(context,
				amenities);
		amenitiesList.setAdapter(adapter);
		ViewTreeObserver vto = amenitiesList.getViewTreeObserver();
		// The listener removes itself on its first call so the resize runs once per page instead
		// of on every later layout of the tree.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				amenitiesList.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams layoutParams = amenitiesList
						.getLayoutParams();
				// The height becomes the bottom edge of the last attached child, e.g. a last row
				// ending at 420 px gives 420. With no children the existing layout height is kept.
				if (amenitiesList.getChildCount() > 0) {
					int lastChildBottom = 0;
					View lastChild = amenitiesList.getChildAt(amenitiesList
							.getChildCount() - 1);
					if (lastChild != null)
						lastChildBottom = lastChild.getBottom();
					layoutParams.height = lastChildBottom;
				}
				// Only larger values replace the stored one, so getHeight reports the tallest
				// page, not the latest.
				if (height <= layoutParams.height) {
					height = layoutParams.height;
				}
				amenitiesList.setLayoutParams(layoutParams);
			}
		});
		// The page view itself is the key object, which isViewFromObject compares by identity and
		// destroyItem removes.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Each title must be non-null; upper-casing uses the default locale.
		return titles[position].toUpperCase();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns 0 until at least one page has finished layout.
	 */
	public int getHeight() {
		return height;
	}
}
