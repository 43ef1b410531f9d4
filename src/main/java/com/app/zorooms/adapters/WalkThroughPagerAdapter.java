/*
 * Supplies a fixed four-page walkthrough to a ViewPager. Each page is a WalkThroughFragment that
 * receives its index as the "position" argument, and the page indicator uses the same drawable for
 * every page.
 */
package com.app.zorooms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.zorooms.R;
import com.app.zorooms.fragments.WalkThroughFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class WalkThroughPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private static final int NO_OF_PAGES = 4;

    public WalkThroughPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
        // position, so a new fragment per call is expected. The position goes in the argument
        // bundle, which survives fragment recreation.
        Fragment fragment = new WalkThroughFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", i);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getIconResId(int i) {
        return R.drawable.indicator_walk_through;
    }

    @Override
    public int getCount() {
        return NO_OF_PAGES;
    }
}
