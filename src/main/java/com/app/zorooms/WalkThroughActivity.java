/*
 * Shows an introduction in a parallax pager with an icon page indicator and a single action
 * button. The indicator's page listener restyles the button for each page through
 * setActionButtonText. A tap on the button moves one page forward, or on the adapter's last page
 * opens HomeActivity and closes this screen.
 */
package com.app.zorooms;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.zorooms.adapters.WalkThroughPagerAdapter;
import com.app.zorooms.widgets.ParallaxViewPager;
import com.viewpagerindicator.IconPageIndicator;

public class WalkThroughActivity extends BaseActivity implements View.OnClickListener {
    private ParallaxViewPager pager;
    private TextView actionTextView;
    private WalkThroughPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendActivityToGA("Walk Through");
        // The translucent status bar flag exists only from API 19, so older devices keep the
        // normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_walk_through);
        pager = (ParallaxViewPager) findViewById(R.id.walk_through_pager);
        adapter = new WalkThroughPagerAdapter(getSupportFragmentManager());
        pager.setBackgroundResource(R.drawable.bg_walkthrough);
        pager.setAdapter(adapter);
        IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        actionTextView = (TextView) findViewById(R.id.action_button);
        actionTextView.setOnClickListener(this);
        setActionButtonText(true, true, R.string.get_started);
        // The listener goes on the indicator, not the pager, because setViewPager makes the
        // indicator the pager's own listener and it forwards page changes here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 keep the dark arrowed style, labelled "get started" and then
                // "next". Position 3 switches to the light style without arrows and the booking
                // label. Any other position leaves the button unchanged.
                switch (position) {
                    case 0:
                        setActionButtonText(true, true, R.string.get_started);
                        break;
                    case 1:
                        setActionButtonText(true, true, R.string.next);
                        break;
                    case 2:
                        setActionButtonText(true, true, R.string.next);
                        break;
                    case 3:
                        setActionButtonText(false, false, R.string.get_started_get_booking);
                        break;
                }
            }
        });

    }

    /**
     * showArrow puts the double arrow on both the left and the right. darkMode gives white text on
     * translucent black; otherwise the text is primary-coloured on white.
     */
    private void setActionButtonText(boolean showArrow, boolean darkMode, int stringRes) {
        if (showArrow) {
            actionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_double_arrow, 0,
                    R.drawable.ic_double_arrow, 0);
        } else {
            actionTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    0, 0);
        }
        actionTextView.setText(stringRes);
        if (darkMode) {
            actionTextView.setTextColor(getResources().getColor(R.color.white));
            actionTextView.setBackgroundResource(R.color.black_transparent);
        } else {
            actionTextView.setBackgroundResource(R.color.white);
            actionTextView.setTextColor(getResources().getColor(R.color.primary_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                // On the adapter's last page the tap opens HomeActivity and finishes, so Back does
                // not return here. Elsewhere it advances one page, which fires onPageSelected and
                // restyles the button.
                if (pager.getCurrentItem() == adapter.getCount() - 1) {
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                break;
        }

    }
}
