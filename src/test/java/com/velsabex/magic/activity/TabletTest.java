/*
 * Runs the main screen with the sw600dp qualifier, a screen at least 600 dp wide. The bottom
 * counter's pager should then have a single page, with the dice control and the game count under
 * the same grandparent view. Both controls should work without turning a page.
 */
package com.velsabex.magic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velsabex.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    @Test
    public void onePageHoldsBothHalves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One idle runs all queued main-looper work at once; no animation is checked, so there is
        // no frame stepping.
        shadowOf(Looper.getMainLooper()).idle();
        View counter = activity.getFragmentManager().findFragmentByTag(MainActivity.BOTTOM).getView();
        ViewPager pager = counter.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, pager.getChildCount());
        assertSame(counter.findViewById(R.id.font_view_roll_dice).getParent().getParent(),
                counter.findViewById(R.id.font_veiw_game_number).getParent().getParent());

        counter.findViewById(R.id.font_view_roll_dice).performClick();
        counter.findViewById(R.id.font_veiw_plus).performClick();
        assertEquals(activity.getString(R.string.number_of_games, 1),
                ((TextView) counter.findViewById(R.id.font_veiw_game_number)).getText().toString());
        // Both taps take effect on the single page: the game count reads 1 and a roll result is
        // shown.
        assertTrue(((TextView) counter.findViewById(R.id.roller_result)).getText().length() > 0);
    }
}
