/*
 * Shows a paged gallery of the current hotel's images, with an icon indicator below, opening at
 * the page given by the intent's "position" extra. The hotel is read from the
 * CurrentBookingManager singleton, so a hotel must already be set there before this screen opens.
 */
package com.app.zorooms;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.app.zorooms.adapters.GalleryPagerAdapter;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.viewpagerindicator.IconPageIndicator;

/**
 * Activity to show the gallery images of the current hotel.
 */
public class PhotoViewerActivity extends BaseActivity {

    private ViewPager galleryPager;
    private GalleryPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        sendActivityToGA("Photo Gallery");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        galleryPager = (ViewPager) findViewById(R.id.photo_pager);


        // A hotel must already be stored; getHotel's result is used without a null check.
        HotelSearchResult.HotelResult hotelResult =
                CurrentBookingManager.getInstance(this).getHotel();
        adapter = new GalleryPagerAdapter(getSupportFragmentManager(),
                hotelResult.hotel.hotel_gallery);
        galleryPager.setAdapter(adapter);
        int pageMargin = getResources()
                .getDimensionPixelSize(R.dimen.padding_medium);
        galleryPager.setPageMargin(pageMargin);
        IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set, so it can read the page count.
        indicator.setViewPager(galleryPager);

        int position = getIntent().getIntExtra("position", 0);
        // Jumping without animation opens the chosen photo directly; a missing extra opens the
        // first one.
        galleryPager.setCurrentItem(position, false);
    }
}
