/*
 * Lists Uber price estimates, one row per price, and merges in a pickup time from a separate
 * time-estimate list by matching product ids. Either estimates object may be null. With no prices
 * the list is empty, and with no matching time the row shows a not-available text instead.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.UberData;

public class UberProductListAdapter extends BaseAdapter {
    Context context;
    UberData.EstimatesPrice estimatesPrice;
    UberData.EstimatesTime estimatesTime;

    public UberProductListAdapter(Context context, UberData.EstimatesPrice estimatesPrice, UberData.EstimatesTime estimatesTime) {
        this.context = context;
        this.estimatesPrice = estimatesPrice;
        this.estimatesTime = estimatesTime;
    }

    @Override
    public int getCount() {
        // Returns zero when price data is absent, so the list never calls getView without a prices
        // list.
        return estimatesPrice != null && estimatesPrice.prices != null ? estimatesPrice.prices.size() : 0;
    }

    @Override
    public UberData.Price getItem(int i) {
        return estimatesPrice != null && estimatesPrice.prices != null ? estimatesPrice.prices.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_uber_product, null, false);
        }

        // No null check is needed here because getView is reached only when getCount was non-zero.
        UberData.Price price = estimatesPrice.prices.get(i);

        final TextView productName = (TextView) view.findViewById(R.id.product_display_name);
        productName.setText(price.displayName);

        final TextView pickUpTime = (TextView) view.findViewById(R.id.pickup_time);
        String pickupTimeInMin = null;
        // Linear search for the first time entry whose productId matches this price's ignoring
        // case; its estimate is divided by 60, turning seconds into the minutes passed to
        // pickup_in.
        if (estimatesTime != null && estimatesTime.times != null) {
            for (short j = 0; j < estimatesTime.times.size(); j++) {
                if (estimatesTime.times.get(j).productId.equalsIgnoreCase(price.productId)) {
                    pickupTimeInMin = estimatesTime.times.get(j).estimate / 60 + "";
                    break;
                }
            }
        }
        // A null value means there was no time data or no matching product, so the not_available
        // text is shown.
        if (pickupTimeInMin != null) {
            pickUpTime.setText(context.getString(R.string.pickup_in, pickupTimeInMin));
        } else {
            pickUpTime.setText(context.getString(R.string.not_available));
        }

        final TextView estimatedFare = (TextView) view.findViewById(R.id.estimated_fare);
        // The fare estimate is shown as the string it arrives as, with no formatting.
        estimatedFare.setText(price.estimate);
        return view;
    }
}
