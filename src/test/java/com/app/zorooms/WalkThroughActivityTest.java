/*
 * Walks the four onboarding pages by pressing the action button. Before each press it checks the
 * pager's position, the button's label, and the page fragment's description and tag-line
 * visibility. The last press opens Home and finishes the walk-through.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The walk-through's four pages, then Home.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughActivityTest {

    @Test
    public void actionButtonWalksTheFourPagesThenOpensHome() throws Exception {
        AccountJobs.fresh();
        WalkThroughActivity activity = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.walk_through_pager);
        TextView action = (TextView) activity.findViewById(R.id.action_button);
        int[] labels = {R.string.get_started, R.string.next, R.string.next, R.string.get_started_get_booking};
        int[] descriptions = {R.string.your_personal_room, R.string.we_are_currently, R.string.rooms_we_offer, R.string.best_part_tag};
        for (int page = 0; page < 4; page++) {
            // Moves the main looper's clock by half a second, so the page change started by the
            // previous click has settled before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(page, pager.getCurrentItem());
            assertEquals(activity.getString(labels[page]), action.getText().toString());
            View shown = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
            assertEquals(activity.getString(descriptions[page]), ((TextView) shown.findViewById(R.id.description)).getText().toString());
            // Only the third page keeps its tag line.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, shown.findViewById(R.id.tag_line).getVisibility());
            // Nothing may be launched before the fourth press; only that press opens Home.
            assertNull(shadowOf(activity).getNextStartedActivity());
            action.performClick();
        }
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
