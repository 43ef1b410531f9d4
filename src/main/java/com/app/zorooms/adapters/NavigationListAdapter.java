/*
 * Shows navigation items, held by reference, each as a title with a left icon and an optional
 * extra-info line; setNavigationItems swaps the whole list and refreshes.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;

import java.util.ArrayList;

public class NavigationListAdapter extends BaseAdapter {
    /**
     * The empty list is replaced in the constructor, so passing null there makes getCount throw.
     */
    ArrayList<HomeActivity.NavigationItem> navigationItems = new ArrayList<>();
    Context context;

    public NavigationListAdapter(Context context, ArrayList<HomeActivity.NavigationItem> items) {
        navigationItems = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return navigationItems.size();
    }

    @Override
    public HomeActivity.NavigationItem getItem(int position) {
        return navigationItems.get(position);
    }
    public void setNavigationItems(ArrayList<HomeActivity.NavigationItem> items) {
        navigationItems = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; the two text views are looked up again on every
        // call because no holder is kept.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_nav_drawer, null);
        }
        TextView menuItem, extraInfoView;
        menuItem = (TextView) convertView.findViewById(R.id.menu_item);
        extraInfoView = (TextView) convertView.findViewById(R.id.extra_info);
        menuItem.setText(navigationItems.get(position).title);
        menuItem.setCompoundDrawablesWithIntrinsicBounds(navigationItems.get(position).iconId, 0, 0, 0);
        // A null extraInfo hides the extra line, which also keeps a recycled row from showing old
        // text.
        if (navigationItems.get(position).extraInfo != null) {
            extraInfoView.setVisibility(View.VISIBLE);
            extraInfoView.setText(navigationItems.get(position).extraInfo);
        } else {
            extraInfoView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
