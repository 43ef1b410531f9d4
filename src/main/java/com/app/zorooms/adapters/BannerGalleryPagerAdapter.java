package com.app.zorooms.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.zorooms.PhotoViewerActivity;
import com.app.zorooms.R;
import com.app.zorooms.data.objects.Hotels;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * The hotel's gallery as the banner of its details screen, one image per page. Tapping a page
 * opens the full-screen PhotoViewerActivity at that photo.
 */
public class BannerGalleryPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private Activity activity;
    private ArrayList<Hotels.HotelGallery> galleries;
    /**
     * True when the hotel was opened by id, without a search result. PhotoViewerActivity shows
     * the gallery of the booking's current hotel, which is then another hotel or none, so the
     * pages don't open it.
     */
    private boolean noSearchResult;
    private DisplayImageOptions options;

    public BannerGalleryPagerAdapter(Activity activity, ArrayList<Hotels.HotelGallery> galleries, boolean noSearchResult) {
        this.activity = activity;
        this.galleries = galleries;
        this.noSearchResult = noSearchResult;
        // The same options as the hotel cards, whose medium image the banner shows first.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(new ColorDrawable(activity.getResources().getColor(R.color.black)))
                .showImageOnLoading(ContextCompat.getDrawable(activity, R.drawable.img_room_stub))
                .showImageOnFail(new ColorDrawable(activity.getResources().getColor(R.color.black)))
                .displayer(new FadeInBitmapDisplayer(300))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.item_banner_image, container, false);
        ImageLoader.getInstance().displayImage(galleries.get(position).medium, imageView, options);
        if (!noSearchResult) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photoIntent = new Intent(activity, PhotoViewerActivity.class);
                    photoIntent.putExtra("position", position);
                    activity.startActivity(photoIntent);
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return galleries.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.indicator_gallery;
    }
}
