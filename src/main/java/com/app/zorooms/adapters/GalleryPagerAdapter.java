/*
 * Pages through a hotel gallery, one PhotoFragment per image, passing the large image URL in the
 * arguments under "photo.url". Every page uses the same indicator icon. FragmentPagerAdapter keeps
 * created fragments in the manager, so getItem runs only when a page's fragment does not exist
 * yet.
 */
package com.app.zorooms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.Hotels;
import com.app.zorooms.fragments.PhotoFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class GalleryPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private ArrayList<Hotels.HotelGallery> galleries;

	public GalleryPagerAdapter(FragmentManager fm, ArrayList<Hotels.HotelGallery> galleries) {
		super(fm);
		this.galleries = galleries;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new PhotoFragment();
		Bundle data = new Bundle();
		data.putString("photo.url", galleries.get(position).large);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public int getCount() {
		return galleries.size();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.indicator_gallery;
	}
}
