/*
 * Presents share targets as tappable cells, each a single TextView with the target's label as text
 * and its drawable drawn above it. Tapping a cell sends a "Referral" analytics hit carrying the
 * label and then starts that CustomIntent's intent through the stored context.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.CustomIntent;
import com.app.zorooms.utils.AnalyticsUtils;

import java.util.ArrayList;

public class SharingAdapter extends BaseAdapter {
    private ArrayList<CustomIntent> intents;
    private Context context;

    public SharingAdapter(Context context, ArrayList<CustomIntent> intents) {
        this.intents = intents;
        this.context = context;
    }

    @Override
    public int getCount() {
        return intents.size();
    }

    @Override
    public Object getItem(int i) {
        return intents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        TextView appIcon;
        // Styling and layout params are applied only to newly created views. A recycled view is
        // cast straight back to TextView because every view this method returns is one.
        if (view == null) {
            appIcon = new TextView(context);
            appIcon.setTextColor(context.getResources().getColor(R.color.gray_dark));
            appIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_micro));
            appIcon.setSingleLine();
            appIcon.setGravity(Gravity.CENTER);
            appIcon.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.padding_small));
            // AbsListView.LayoutParams is used because the cell is a direct child of an adapter
            // view: full width, with height wrapping the icon and label.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            appIcon.setBackgroundResource(R.drawable.btn_flat_transparent);
            appIcon.setLayoutParams(layoutParams);
        } else {
            appIcon = (TextView) view;
        }
        // setBounds is needed because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws the drawable at its current bounds; this forces a square icon of
        // app_icon_size.
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        appIcon.setText(intents.get(position).getLabel());
        Drawable appThumb = intents.get(position).getDrawable();
        appThumb.setBounds(0, 0, iconSize, iconSize);
        appIcon.setCompoundDrawables(null, appThumb, null, null);
        // The listener is replaced on every bind, so a recycled cell launches the intent for its
        // current position; the final position is captured by the anonymous class.
        appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.sendHit("Referral", "Share", intents.get(position).getLabel(), "Referral");
                context.startActivity(intents.get(position).getIntent());
            }
        });
        return appIcon;
    }
}
