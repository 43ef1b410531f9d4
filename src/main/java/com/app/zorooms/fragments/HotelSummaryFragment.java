/*
 * Shows one hotel from the filtered search results as a tappable card for the map browsing view,
 * chosen by the "position" argument. onActivityCreated runs initializeViews, which looks up the
 * card's views and then calls setUpViews to fill them from CurrentBookingManager's filtered list
 * and to load the first gallery image with Universal Image Loader. Tapping the card stores that
 * hotel in CurrentBookingManager and opens HotelDetailActivity.
 */
package com.app.zorooms.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.zorooms.HotelDetailActivity;
import com.app.zorooms.R;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class HotelSummaryFragment extends BaseFragment implements View.OnClickListener{

    private int mPagePosition;
    private LatLng location;
    private TextView hotelNameTxt,  distanceTxt, hotelAddressTxt, hotelChargesTxt, dealTxt, labelTxt, strikeOutPriceTxt;
    private ImageView hotelImage, soldOutImage;
    private HotelSearchResult.HotelResult result;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_hotel_summary, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because every lookup goes through
        // getView(), which is only non-null once onCreateView has returned.
        initializeViews();
    }

    private void initializeViews(){
        hotelAddressTxt = (TextView) getView().findViewById(R.id.hotel_address);
        hotelChargesTxt = (TextView) getView().findViewById(R.id.hotel_charges);
        hotelNameTxt = (TextView) getView().findViewById(R.id.hotel_name);
        distanceTxt = (TextView) getView().findViewById(R.id.distance);
        hotelImage = (ImageView) getView().findViewById(R.id.hotel_image);
        soldOutImage = (ImageView) getView().findViewById(R.id.sold_out);
        labelTxt = (TextView) getView().findViewById(R.id.label);
        dealTxt = (TextView) getView().findViewById(R.id.deal);
        strikeOutPriceTxt = (TextView) getView().findViewById(R.id.hotel_strike_out);
        getView().findViewById(R.id.hotel_card).setOnClickListener(this);
        setUpViews();
    }

    private void setUpViews() {
        mPagePosition = getArguments().getInt("position");
        location = getArguments().getParcelable("location");
        // The "position" argument indexes the manager's current filtered list, so it must be below
        // that list's size or get throws IndexOutOfBoundsException.
        result = CurrentBookingManager.getInstance(getActivity()).getFilteredHotel().get(mPagePosition);

        // When AppUtils.requireShouldProceed rejects the hotel, the rest is skipped and the card
        // keeps its inflated defaults, but result is already assigned, so a tap still acts on it.
        if(!AppUtils.requireShouldProceed(getActivity(), result)){
            return;
        }

        AnalyticsUtils.sendHit("Browse Map", "Selected", result.hotel.name, "Hotel Map View");
        if(result.available){
            soldOutImage.setVisibility(View.GONE);
        }else{
            soldOutImage.setVisibility(View.VISIBLE);
        }

        hotelChargesTxt.setText(String.format(getString(R.string.hotel_price), AppUtils.getRoundOffValue(result.amountPerNight)));
        if(result.amountPerNightStrike != null){
            strikeOutPriceTxt.setVisibility(View.VISIBLE);
            strikeOutPriceTxt.setText(String.format(strikeOutPriceTxt.getContext().getString(R.string.hotel_price), AppUtils.getRoundOffValue(result.amountPerNightStrike)));
            // OR-ing STRIKE_THRU_TEXT_FLAG into the existing flags adds the strike line and keeps
            // any paint flags already set.
            strikeOutPriceTxt.setPaintFlags(strikeOutPriceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            // INVISIBLE rather than GONE keeps the struck price's space, so cards with and without
            // a discount lay out the same.
            strikeOutPriceTxt.setVisibility(View.INVISIBLE);
        }

        if(result.deal != null && !TextUtils.isEmpty(result.deal.text.textShort)){
            dealTxt.setVisibility(View.VISIBLE);
            dealTxt.setText(result.deal.text.textShort);

            if(!TextUtils.isEmpty(result.deal.color)) {
                // Color.parseColor accepts forms such as #RRGGBB or a named color and throws
                // IllegalArgumentException for anything else; with an empty color the layout's
                // background stays.
                dealTxt.setBackgroundColor(Color.parseColor(result.deal.color));
            }
        }else{
            dealTxt.setVisibility(View.GONE);
        }

        if(result.label != null && !TextUtils.isEmpty(result.label.text)){
            labelTxt.setVisibility(View.VISIBLE);
            labelTxt.setText(result.label.text);

            if(!TextUtils.isEmpty(result.label.color)) {
                labelTxt.setBackgroundColor(Color.parseColor(result.label.color));
            }
        }else{
            labelTxt.setVisibility(View.GONE);
        }

        // Only address1 is used, so a null or empty address1 leaves the line empty; setSingleLine
        // keeps a long address on one line.
        String address = "";
        if(!TextUtils.isEmpty(result.hotel.address1)){
            address = address + result.hotel.address1;
        }
        hotelAddressTxt.setText(address);
        hotelAddressTxt.setSingleLine();
        hotelNameTxt.setText(result.hotel.name);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_of_map_card));
        getView().findViewById(R.id.image_container).setLayoutParams(lp);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
        soldOutImage.setPadding(padding, padding, padding, padding);

        // Images are cached in memory and on disk, a stub shows while loading, plain black covers
        // an empty URI or a failed load, and decoding uses RGB_565 (2 bytes per pixel instead of 4
        // for ARGB_8888), downsampled by a whole-number factor, with a 300 ms fade-in.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(new ColorDrawable(getResources().getColor(R.color.black)))
                .showImageOnLoading(ContextCompat.getDrawable(getActivity(), R.drawable.img_room_stub))
                .showImageOnFail(new ColorDrawable(getResources().getColor(R.color.black)))
                .displayer(new FadeInBitmapDisplayer(300))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Only the medium URL of the first gallery entry is loaded; with no gallery the image view
        // keeps what the layout gives it.
        if(result.hotel.hotel_gallery != null && result.hotel.hotel_gallery.size()>0){
            ImageLoader.getInstance().displayImage(result.hotel.hotel_gallery.get(0).medium, hotelImage, options);
        }
        distanceTxt.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hotel_card:
                AnalyticsUtils.sendHit("Browse Map", "Click", "Hotel Card", "Hotel Map View");
                // The intent carries no extras, so the hotel is handed over through
                // CurrentBookingManager and must be stored before the activity starts.
                CurrentBookingManager.getInstance(getActivity()).setHotel(result);
                Intent hotelIntent = new Intent(getActivity(), HotelDetailActivity.class);
                // From Lollipop on, hotelImage is passed as a shared element named "hotel_banner",
                // which animates only if the target layout uses the same transition name; older
                // versions get a plain start.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), hotelImage, "hotel_banner");
                    getActivity().startActivity(hotelIntent, options.toBundle());
                }else{
                    startActivity(hotelIntent);
                }
                AnalyticsUtils.sendHit("Browse Map", "Viewed", result.hotel.name, "Hotel Map View");
                break;
        }
    }
}
