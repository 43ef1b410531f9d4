/*
 * Shows one full-screen photo whose address comes from the "photo.url" argument, loading it with
 * Universal Image Loader and enabling pinch-zoom through PhotoViewAttacher once the bitmap is in
 * place. The loader's listener callbacks drive the progress bar: shown on start, and hidden on
 * failure, cancel or completion.
 */
package com.app.zorooms.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.zorooms.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends BaseFragment
{
    /**
     * Holds the attacher created after a load completes so it stays referenced by the fragment;
     * null until then.
     */
    private PhotoViewAttacher mAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        final ImageView photoView = (ImageView) getView().findViewById(R.id.image);
        final ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        // Hidden up front; onLoadingStarted shows it only once a load actually begins.
        bar.setVisibility(View.GONE);
        // A missing argument yields an empty address, which shows the black empty-URI drawable
        // instead of loading.
        String imageUrl = getArguments().getString("photo.url", "");

        // Black placeholders cover the empty, loading and failed states; images are cached in
        // memory and on disk, fade in over 300 ms, are downsampled by an integer factor, and are
        // decoded as RGB_565 at 2 bytes per pixel rather than 4.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(new ColorDrawable(getResources().getColor(R.color.black)))
                .showImageOnLoading(new ColorDrawable(getResources().getColor(R.color.black)))
                .showImageOnFail(new ColorDrawable(getResources().getColor(R.color.black)))
                .displayer(new FadeInBitmapDisplayer(300))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(imageUrl, photoView, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                bar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                bar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                bar.setVisibility(View.GONE);
                // Zoom is attached only after a successful load, so placeholders shown on failure
                // stay non-zoomable.
                if (photoView != null)
                    mAttacher = new PhotoViewAttacher(photoView);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                bar.setVisibility(View.GONE);
            }
        });

    }
}
