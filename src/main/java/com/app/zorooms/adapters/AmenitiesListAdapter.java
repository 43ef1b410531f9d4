/*
 * Feeds a list of Amenity objects to a grid or list view. Count, item and id come straight from
 * the list, with the position as the id. getView inflates item_amenity only when no recycled cell
 * is given, keeps that cell's views in a holder stored as its tag, and then sets the icon resource
 * and name of the amenity at that position. The list is kept as passed, so a caller that changes
 * it must call notifyDataSetChanged before the grid shows the change.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.Amenity;

import java.util.ArrayList;

/**
 * One grid cell per amenity: its icon and its name. Route lines use the same cell with the route
 * icon.
 */
public class AmenitiesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Amenity> amenities;

    public AmenitiesListAdapter(Context context, ArrayList<Amenity> amenities) {
        this.context = context;
        this.amenities = amenities;
    }

    @Override
    public int getCount() {
        return amenities.size();
    }

    @Override
    public Amenity getItem(int position) {
        return amenities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attach false gives the cell the parent's layout params; the
            // grid adds the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_amenity, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled cell always carries the holder set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        Amenity amenity = amenities.get(position);
        // getImageId must return a drawable resource id, which setImageResource loads.
        holder.amenityIcon.setImageResource(amenity.getImageId());
        holder.amenityName.setText(amenity.getName());
        return convertView;
    }

    /**
     * Holds the cell's views so that recycled cells skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView amenityIcon;
        TextView amenityName;

        ViewHolder(View view) {
            amenityIcon = (ImageView) view.findViewById(R.id.amenity_icon);
            amenityName = (TextView) view.findViewById(R.id.amenity_name);
        }
    }
}
