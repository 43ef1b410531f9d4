/*
 * Renders one walkthrough page, choosing its image, texts and divider from the integer "position"
 * argument. Each page reports a screen view numbered from one.
 */
package com.app.zorooms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.R;

public class WalkThroughFragment extends BaseFragment
{
    /**
     * Read from the arguments in onActivityCreated; only values 0 to 3 have a page set up below.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_walk_through, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ImageView image = (ImageView) getView().findViewById(R.id.image);
        TextView description = (TextView) getView().findViewById(R.id.description);
        TextView tag_line = (TextView) getView().findViewById(R.id.tag_line);
        View divider = getView().findViewById(R.id.divider);
        position = getArguments().getInt("position");
        // Screen names are one-based: position 0 is sent as "Walk Through 1".
        sendFragmentToGA("Walk Through " + (position + 1));
        // A position outside 0 to 3 matches no case, so the views keep their layout defaults.
        switch (position)
        {
            // Only the first page shows the divider.
            case 0:
            {
                image.setImageResource(R.drawable.img_melnelix_white);
                divider.setVisibility(View.VISIBLE);
                tag_line.setVisibility(View.GONE);
                description.setText(R.string.your_personal_room);
            }
            break;

            case 1:
            {
                image.setImageResource(R.drawable.ic_wt_map);
                divider.setVisibility(View.GONE);
                tag_line.setVisibility(View.GONE);
                description.setText(R.string.we_are_currently);
            }
            break;

            // The third page is the only one that fills the tag line; it leaves the tag line's
            // visibility as the layout set it, while the other pages hide it.
            case 2:
            {
                image.setImageResource(R.drawable.ic_wt_bed);
                divider.setVisibility(View.GONE);
                tag_line.setText(R.string.rooms_we_offer_tag);
                description.setText(R.string.rooms_we_offer);
            }
            break;
            case 3:
            {
                image.setImageResource(R.drawable.ic_wt_smile);
                divider.setVisibility(View.GONE);
                tag_line.setVisibility(View.GONE);
                description.setText(R.string.best_part_tag);
            }
            break;
        }
    }

}
