/*
 * Binds restaurant results from a ZomatoData object into list rows, one row per entry in its
 * results list. getView inflates a row only when no recycled view is given, caches its six text
 * views in a ViewHolder stored as the view's tag, and then fills them from the Result_ at that
 * position. updateList swaps in a whole new data object and asks the list to redraw.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.ZomatoData;
import com.google.android.gms.maps.model.LatLng;

public class RestaurantListAdapter extends BaseAdapter {
    private ZomatoData restaurantData;
    private Context context;
    private LatLng hotelLocation;

    public RestaurantListAdapter(Context context, ZomatoData restaurantData, LatLng hotelLocation) {
        this.restaurantData = restaurantData;
        this.hotelLocation = hotelLocation;
        this.context = context;
    }

    /**
     * Replaces the whole data object rather than merging, then notifyDataSetChanged makes the list
     * call getCount and getView again against the new results.
     */
    public void updateList(ZomatoData restaurantData) {
        this.restaurantData = restaurantData;
        notifyDataSetChanged();
    }

    public int getCount() {
        // Requires restaurantData and its results list to be non-null, since both are dereferenced
        // without a check.
        return restaurantData.results.size();
    }

    /**
     * Unwraps the inner result, so callers get the Result_ itself rather than the list entry that
     * holds it.
     */
    public ZomatoData.Result_ getItem(int position) {
        return restaurantData.results.get(position).result;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ZomatoData.Result_ restaurant;
        // A recycled row already carries its ViewHolder in the tag, so findViewById runs once per
        // inflated row instead of on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zomato_restaurant, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        restaurant = restaurantData.results.get(position).result;
        holder.restaurantName.setText(restaurant.name);
        holder.restaurantAddress.setText(restaurant.address);
        holder.restaurantCuisine.setText(restaurant.cuisines);
        // Divides by 1000 and labels the result Km, so the distance is read as metres: 4830
        // becomes 4.83 and is shown as "4.8 Km". String.format uses the default locale, so the
        // decimal separator can vary.
        holder.restaurantDistance.setText(String.format("%.1f", restaurant.distanceActual.doubleValue() / 1000.0d) + " Km");
        // costForTwo is concatenated with an empty string so it is passed as a String argument to
        // the cost_for_two format.
        holder.restaurantCosting.setText(context.getString(R.string.cost_for_two, restaurant.costForTwo + ""));
        holder.restaurantRating.setText(String.format("%.1f", restaurant.ratingAggregate));
        // ratingColor is expected without a leading '#'. Color.parseColor throws
        // IllegalArgumentException on an unparsable value, and the catch falls back to the primary
        // colour so the row still renders.
        try {
            holder.restaurantRating.setBackgroundColor(Color.parseColor("#" + restaurant.ratingColor));
        } catch (IllegalArgumentException ifColorFetchFails) {
            holder.restaurantRating.setBackgroundColor(context.getResources().getColor(R.color.primary_color));
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView restaurantName;
        public TextView restaurantAddress;
        public TextView restaurantCuisine;
        public TextView restaurantDistance;
        public TextView restaurantCosting;
        public TextView restaurantRating;

        private ViewHolder(View view) {
            restaurantName = (TextView) view.findViewById(R.id.name);
            restaurantAddress = (TextView) view.findViewById(R.id.address);
            restaurantCuisine = (TextView) view.findViewById(R.id.cuisine);
            restaurantDistance = (TextView) view.findViewById(R.id.distance);
            restaurantCosting = (TextView) view.findViewById(R.id.cost_for_two);
            restaurantRating = (TextView) view.findViewById(R.id.rating);
        }
    }
}
