/*
 * Binds hotel search results to cards in a RecyclerView. Each card shows the name, the nightly
 * price, an optional struck-out price, and optional deal and label badges coloured from strings in
 * the result. It also shows the first gallery image, a sold-out marker and, when a reference
 * location is known, the distance to the hotel. Cards slide in from below when a position further
 * down than any animated before is bound. One click listener is shared by all cards, and each
 * card's view id is set to its position. updateList swaps the data and rebinds everything.
 */
package com.app.zorooms.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HotelListRecyclerAdapter extends RecyclerView.Adapter<HotelListRecyclerAdapter.ViewHolder> {

    private List<HotelSearchResult.HotelResult> hotels;
    private LatLng location;
    /**
     * Highest position animated so far. It starts at 0, so position 0 never animates, and
     * updateList does not reset it.
     */
    private int lastPosition;
    private View.OnClickListener onClickListener;

    public HotelListRecyclerAdapter(List<HotelSearchResult.HotelResult> hotels, LatLng location, View.OnClickListener onClickListener) {
        this.hotels = hotels;
        this.location = location;
        this.onClickListener = onClickListener;
    }

    /**
     * The list is kept by reference; changing it without a notify call leaves the shown cards out
     * of step.
     */
    public void updateList(List<HotelSearchResult.HotelResult> hotels, LatLng location) {
        this.hotels = hotels;
        this.location = location;
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView hotelBanner;
        public TextView hotelName;
        public TextView hotelAddress;
        public TextView hotelCharges;
        public TextView hotelStrikeOutCharges;
        public ImageView soldOutImage;
        public TextView distanceView;
        public TextView labelView;
        public TextView dealView;
        public View container;

        public ViewHolder(View convertView) {
            super(convertView);
            container = convertView;
            hotelName = (TextView) convertView.findViewById(R.id.hotel_name);
            hotelBanner = (ImageView) convertView.findViewById(R.id.hotel_image);
            hotelAddress = (TextView) convertView.findViewById(R.id.hotel_address);
            hotelCharges = (TextView) convertView.findViewById(R.id.hotel_charges);
            hotelStrikeOutCharges = (TextView) convertView.findViewById(R.id.hotel_strike_out);
            soldOutImage = (ImageView) convertView.findViewById(R.id.sold_out);
            distanceView = (TextView) convertView.findViewById(R.id.distance);
            labelView = (TextView) convertView.findViewById(R.id.label);
            dealView = (TextView) convertView.findViewById(R.id.deal);
        }

    }

    @Override
    public HotelListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hotel_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each optional view is set either visible with content or GONE on every bind, because
        // recycled holders would otherwise keep the previous hotel's state.
        HotelSearchResult.HotelResult result = hotels.get(position);
        holder.hotelName.setText(result.hotel.name);
        // amountPerNight must be non-null; its rounded value fills the hotel_price format string.
        holder.hotelCharges.setText(String.format(holder.hotelCharges.getContext().
                getString(R.string.hotel_price), AppUtils.getRoundOffValue(result.amountPerNight.doubleValue())));
        if (result.amountPerNightStrike != null) {
            holder.hotelStrikeOutCharges.setVisibility(View.VISIBLE);
            holder.hotelStrikeOutCharges.setText((String.format(holder.hotelStrikeOutCharges.getContext().
                    getString(R.string.hotel_price), AppUtils.getRoundOffValue(result.amountPerNightStrike.doubleValue()))));
            // OR-ing adds strike-through while keeping the view's other paint flags.
            holder.hotelStrikeOutCharges.setPaintFlags(holder.hotelStrikeOutCharges.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.hotelStrikeOutCharges.setVisibility(View.GONE);
        }
        // When deal is set, deal.text must be non-null. Color.parseColor accepts forms like
        // #RRGGBB or #AARRGGBB and a few colour names, and throws IllegalArgumentException for
        // anything else.
        if (result.deal != null && !TextUtils.isEmpty(result.deal.text.textShort)) {
            holder.dealView.setVisibility(View.VISIBLE);
            holder.dealView.setText(result.deal.text.textShort);
            if (!TextUtils.isEmpty(result.deal.color)) {
                holder.dealView.setBackgroundColor(Color.parseColor(result.deal.color));
            } else {
                holder.dealView.setBackgroundResource(R.color.primary_dark_color);
            }
        } else {
            holder.dealView.setVisibility(View.GONE);
        }
        if (result.label != null && !TextUtils.isEmpty(result.label.text)) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(result.label.text);
            if (!TextUtils.isEmpty(result.label.color)) {
                holder.labelView.setBackgroundColor(Color.parseColor(result.label.color));
            } else {
                holder.labelView.setBackgroundResource(R.color.primary_color);
            }
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
        // Only address1 is shown. A null or empty value gives an empty line instead of keeping the
        // previous card's address.
        String address = "";
        if (!TextUtils.isEmpty(result.hotel.address1)) address += result.hotel.address1;
        holder.hotelAddress.setText(address);

        // Black is shown for a missing URL or a failed load, and the stub image while loading.
        // Images are cached in memory and on disk, decoded with an integer sample size in RGB_565
        // to cut memory use.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(new ColorDrawable(holder.hotelBanner.getContext().getResources().getColor(R.color.black)))
                .showImageOnLoading(ContextCompat.getDrawable(holder.hotelBanner.getContext(), R.drawable.img_room_stub))
                .showImageOnFail(new ColorDrawable(holder.hotelBanner.getContext().getResources().getColor(R.color.black)))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // With no gallery the banner is set to black directly, so it does not keep the image of
        // the hotel bound before.
        if (result.hotel.hotel_gallery != null && result.hotel.hotel_gallery.size() > 0) {
            ImageLoader.getInstance().displayImage(result.hotel.hotel_gallery.get(0).medium, holder.hotelBanner, options);
        } else {
            holder.hotelBanner.setImageDrawable(new ColorDrawable(holder.hotelBanner.getContext().getResources().getColor(R.color.black)));
        }
        if (result.available) {
            holder.soldOutImage.setVisibility(View.GONE);
        } else {
            holder.soldOutImage.setVisibility(View.VISIBLE);
        }
        if (location != null) {
            holder.distanceView.setVisibility(View.VISIBLE);
            // Latitude and longitude are strings parsed on each bind, so they must be numeric. The
            // helper's result is divided by 1000 and printed with one decimal in the default
            // locale, e.g. 2345 becomes "2.3 km".
            LatLng hotelLocation = new LatLng(Double.parseDouble(result.hotel.latitude), Double.parseDouble(result.hotel.longitude));
            holder.distanceView.setText(String.format("%.1f km", AppUtils.distanceBetweenTwoLocation(location, hotelLocation) / 1000.0));
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }
        setAnimation(holder.container, position);
        // The view id holds the bind-time position, so the shared listener can read the tapped
        // card's position with getId. A rebind after updateList refreshes these ids.
        holder.container.setId(position);
        holder.container.setOnClickListener(onClickListener);
    }

    /**
     * Example: binding 0, 1, 2 animates 1 and 2. A jump to 5 animates it and sets lastPosition to
     * 5, so scrolling back to 3 does not animate.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.up_from_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.container.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return hotels.size();
    }
}
