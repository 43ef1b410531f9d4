/*
 * Lists three help entries through the inner HelpAdapter, which reads the helpItems array built in
 * onActivityCreated. A tap on position 0 or 1 opens WebViewActivity with a title and URL, and
 * position 2 opens the store page for this app's package. Each entry has a boolean "Help" event
 * value that starts false, is set true on tap and is pushed in onDestroy.
 */
package com.app.zorooms.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.app.zorooms.WebViewActivity;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.LocalyticsTracker;

/**
 * Purpose- Fragment class which shows Help FAQ, T&C and Rate app.
 */
public class HelpFragment extends BaseFragment {

    /**
     * Order matters: the click switch maps positions 0, 1 and 2 to these entries, and each label
     * is also used as the WebView title.
     */
    public String[] helpItems;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the other fragments, inflated against the container without attaching, so the
        // container's layout params apply.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendFragmentToGA("Help");
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.help);
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);

        helpItems = new String[]{getString(R.string.faq), getString(R.string.t_and_c), getString(R.string.rate_app)};

        ListView helpList = (ListView) getView().findViewById(R.id.help_list);

        helpList.setAdapter(new HelpAdapter());

        // Defaults, so each flag reports false unless its entry is tapped before onDestroy.
        LocalyticsTracker.getInstance().addEventValue("Help", "FAQ viewed", false);
        LocalyticsTracker.getInstance().addEventValue("Help", "T&C viewed", false);
        LocalyticsTracker.getInstance().addEventValue("Help", "Rate app tapped", false);

        //Opens FAQ, T&C or Rate App window based on item clicked
        helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
                // The title is the tapped entry's label from helpItems.
                webViewIntent.putExtra("title", helpItems[position]);
                switch (position) {
                    case 0:
                        LocalyticsTracker.getInstance().addEventValue("Help", "FAQ viewed", true);
                        AnalyticsUtils.sendHit("Help", "Click", "FAQs", "Hotel Detail");
                        webViewIntent.putExtra("url", "https://api.stayco.example/faqs/");
                        startActivity(webViewIntent);
                        break;
                    case 1:
                        LocalyticsTracker.getInstance().addEventValue("Help", "T&C viewed", true);
                        AnalyticsUtils.sendHit("Help", "Click", "Terms and Conditions", "Hotel Detail");
                        webViewIntent.putExtra("url", "https://api.stayco.example/tnc/");
                        startActivity(webViewIntent);
                        break;
                    case 2:
                        LocalyticsTracker.getInstance().addEventValue("Help", "Rate app tapped", true);
                        AnalyticsUtils.sendHit("Help", "Click", "Rate App", "Hotel Detail");
                        // If no app handles the market URI, the exception is swallowed and the tap
                        // only records analytics.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName())));
                        } catch (ActivityNotFoundException e) {

                        }
                        break;

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalyticsTracker.getInstance().pushPendingEventWithName("Help");
    }

    /**
     * Reads helpItems directly, so it is set on the list only after that array is built in
     * onActivityCreated.
     */
    private class HelpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return helpItems.length;
        }

        @Override
        public Object getItem(int position) {
            return helpItems[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused and only get their text replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_help, null, false);
            }
            TextView helpSubItem = (TextView) convertView.findViewById(R.id.help_sub);
            helpSubItem.setText(helpItems[position]);
            return convertView;
        }
    }

   }
