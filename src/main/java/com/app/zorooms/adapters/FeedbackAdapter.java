/*
 * Shows one row per feedback parameter, with its title and a rating bar. Rating changes are
 * written back into the parameter objects in the list, which getParameters returns so a caller can
 * read the ratings. Rows are recycled through a ViewHolder kept in the view's tag. Changes made by
 * the user also send an analytics hit.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.FeedbackParameter;
import com.app.zorooms.utils.AnalyticsUtils;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    private Context context;
    private List<FeedbackParameter> parameters;

    public FeedbackAdapter(Context context, List<FeedbackParameter> parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    /**
     * Returns the held list itself, so ratings set through the rows are seen by the caller.
     */
    public List<FeedbackParameter> getParameters() {
        return parameters;
    }

    @Override
    public int getCount() {
        return parameters.size();
    }

    @Override
    public Object getItem(int position) {
        return parameters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use inflates the row and caches its views in a holder stored as the tag.
        // Recycled rows take the holder back instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.parameterTitle.setText(parameters.get(position).getTitle());
        // Cleared first, so setting the rating does not fire the listener of the row's last
        // position.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.ratingBar.setRating(parameters.get(position).getRating());
        // A new listener on each bind captures the final position, so a recycled row writes to the
        // parameter it now shows. Only user changes are reported to analytics, but every change
        // while the listener is set is stored. The float rating is truncated to int, e.g. 3.5 is
        // stored as 3.
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser)
                    AnalyticsUtils.sendHit("Booking Feedback", "Rating Change",
                            parameters.get(position).getTitle(), "Booking Feedback");
                parameters.get(position).setRating((int) rating);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public TextView ratingText;
        public TextView parameterTitle;
        public RatingBar ratingBar;

        private ViewHolder(View convertView) {
            parameterTitle = (TextView) convertView.findViewById(R.id.parameter_title);
            ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            ratingText = (TextView) convertView.findViewById(R.id.rating_text);
        }
    }

    /**
     * Maps a rating bar value to a word shown in the given text view.
     */
    private class RatingUpdater implements RatingBar.OnRatingBarChangeListener {

        TextView descView;

        private RatingUpdater(TextView descView) {
            this.descView = descView;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            // The rating is truncated, so 4.5 shows the text for 4. Rating 0 makes the view
            // INVISIBLE, which keeps its space in the layout. Values outside 0 to 5 leave the view
            // untouched.
            switch ((int) rating) {
                case 0:
                    descView.setVisibility(View.INVISIBLE);
                    descView.setText(context.getString(R.string.poor));
                    break;
                case 1:
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getString(R.string.poor));
                    break;
                case 2:
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getString(R.string.average));
                    break;
                case 3:
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getString(R.string.satisfactory));
                    break;
                case 4:
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getString(R.string.good));
                    break;
                case 5:
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(context.getString(R.string.excellent));
                    break;
            }
        }
    }

}
