/*
 * Feeds a search list whose rows are laid out by index rather than stored: an optional
 * current-location row, then a popular heading with the localities, then a suggestions heading
 * with the autocomplete predictions. getCount, getItem and getItemViewType each rebuild this
 * layout from the same three inputs, which are the current-location flag, the localities and the
 * predictions. They must stay in step whenever any of these changes. The setters replace one input
 * and call notifyDataSetChanged. getView asks getItemViewType for the row kind and getItem for its
 * content, and picks a layout and icons from both.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.Localities;
import com.app.zorooms.dialogfragments.LocationSearchDialog;

import java.util.ArrayList;

public class LocationSearchListAdapter extends BaseAdapter {
    /**
     * Both heading rows share one view type, and every other row uses the places type, the
     * current-location row included.
     */
    private static final int ITEM_TYPE_HEADING = 0;
    private static final int ITEM_TYPE_PLACES = 1;
    /**
     * Counts the two possible headings; getCount drops one for each absent section, and
     * getViewTypeCount reuses the value as the number of view types.
     */
    private static final int NO_OF_HEADINGS = 2;
    private ArrayList<Localities.Locality> localities;
    private ArrayList<LocationSearchDialog.PlaceAutocomplete> predictions;
    private Context context;
    private boolean isCurrentLocationEnabled;

    public LocationSearchListAdapter(Context context, ArrayList<Localities.Locality> localities, boolean isCurrentLocationEnabled) {
        this.context = context;
        this.isCurrentLocationEnabled = isCurrentLocationEnabled;
        // The localities are copied, so later edits to the caller's list are not seen until
        // setLocalities is called; a null list throws in the ArrayList copy constructor.
        this.localities = new ArrayList<>(localities);
    }

    public void setGooglePredictions(ArrayList<LocationSearchDialog.PlaceAutocomplete> predictions) {
        // Unlike the localities, the predictions list is kept by reference, so later changes to
        // the caller's list show up on the next refresh.
        this.predictions = predictions;
        notifyDataSetChanged();
    }

    public void setLocalities(ArrayList<Localities.Locality> localities) {
        this.localities = new ArrayList<>(localities);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: with current location on, 3 localities and 2 predictions, this gives 2 + 2 + 3
        // + 1 = 8 rows.
        int count = NO_OF_HEADINGS;
        if (predictions != null) {
            count += predictions.size();
        } else {
            // A null predictions list drops the suggestions heading, while a non-null empty one
            // still counts it.
            count--;
        }
        if (localities != null && localities.size() > 0) {
            count += localities.size();
        } else {
            // Null or empty localities drop the popular heading.
            count--;
        }
        if (isCurrentLocationEnabled)
            count += 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // positionOffset shifts every section down by one when the current-location row takes
        // position 0.
        int positionOffset = 0;
        if (isCurrentLocationEnabled) {
            positionOffset = 1;
            if (position == 0) {
                return context.getString(R.string.current_location);
            }
        }
        // In the 8-row example, position 1 is the popular heading and 2 to 4 are localities 0 to
        // 2. Position 5 is the suggestions heading, and positions 6 and 7 map to predictions (6 -
        // 1) - (3 + 2) = 0 and 1.
        if (localities != null && localities.size() != 0) {
            if (position == positionOffset) {
                return context.getString(R.string.popular);
            } else if (position == positionOffset + localities.size() + 1
                    &&
                    (predictions != null && predictions.size() > 0)) {
                return context.getString(R.string.suggestions);
            } else if (position <= localities.size() + positionOffset) {
                return localities.get(position - 1 - positionOffset);
            } else if (predictions != null && position > (localities.size() + 1 + positionOffset)) {
                return predictions.get((position - positionOffset) - (localities.size() + 2));
            }
        } else {
            // Without localities, the suggestions heading takes the first slot after the optional
            // current-location row, and predictions follow directly.
            if (position == positionOffset) {
                return context.getString(R.string.suggestions);
            } else if (predictions != null && predictions.size() > 0 && position > positionOffset) {
                return predictions.get(position - positionOffset - 1);
            }
        }

        // Positions that match no section yield null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return NO_OF_HEADINGS;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match getItem's layout: headings sit at positionOffset and, when there are
        // localities, right after the last locality.
        int positionOffset = 0;
        if (isCurrentLocationEnabled) {
            positionOffset = 1;
        }
        return (position == positionOffset
                || (localities != null && localities.size() != 0 && position == localities.size() + positionOffset + 1)) ? ITEM_TYPE_HEADING : ITEM_TYPE_PLACES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ITEM_TYPE_HEADING) {
            HeadingViewHolder holder;
            // Because getViewTypeCount reports two types, a recycled convertView here was built
            // for a heading, so its tag is a HeadingViewHolder.
            if (convertView == null) {
                holder = new HeadingViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_search_list_title, null);

                holder.headingView = (TextView) convertView.findViewById(R.id.heading);
                convertView.setTag(holder);
            } else {
                holder = (HeadingViewHolder) convertView.getTag();
            }
            String heading = (String) getItem(position);
            holder.headingView.setText(heading);
            // Only the suggestions heading carries the powered-by-Google image; the else branch
            // clears it because a recycled heading view may still show it.
            if (heading != null && heading.equalsIgnoreCase(context.getString(R.string.suggestions))) {
                holder.headingView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.powered_by_google_light, 0);
            } else {
                holder.headingView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (getItemViewType(position) == ITEM_TYPE_PLACES) {
            PlacesViewHolder holder;
            if (convertView == null) {
                holder = new PlacesViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_search_list_item, null);
                holder.mainLocationView = (TextView) convertView.findViewById(R.id.main_location);
                holder.dividerView = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (PlacesViewHolder) convertView.getTag();
            }

            // Each branch sets the divider and the left icon again, since a recycled row may have
            // shown a different kind of item.
            if (getItem(position) instanceof LocationSearchDialog.PlaceAutocomplete) {
                holder.mainLocationView.setText(((LocationSearchDialog.PlaceAutocomplete) getItem(position)).description);
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.mainLocationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (getItem(position) instanceof Localities.Locality) {
                holder.mainLocationView.setText(((Localities.Locality) getItem(position)).name);
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.mainLocationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (getItem(position) instanceof String) {
                // The only String a places row can get is the current-location label, which gets a
                // location icon and no divider.
                holder.mainLocationView.setText((String) getItem(position));
                holder.dividerView.setVisibility(View.GONE);
                holder.mainLocationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_current_location, 0, 0, 0);
            }
        }
        return convertView;
    }

    private class PlacesViewHolder {
        public View dividerView;
        public TextView mainLocationView;
    }

    private class HeadingViewHolder {
        public TextView headingView;
    }
}
