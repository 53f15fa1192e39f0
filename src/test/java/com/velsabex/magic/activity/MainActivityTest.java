/*
 * Starts MainActivity under Robolectric and checks its two facing counters through the views of
 * each counter fragment: life totals, dice rolls and the winner mark, game counts, battery level,
 * the pager hint and analytics logging. start builds the activity into controller and activity,
 * which the helpers read and the @After method tears down. startSettled adds three seconds so the
 * start hint is over. Time moves only through idle, which steps the main looper in 16 ms frames,
 * and tap and sendBattery each end with a short idle so that posted work and animations run.
 * assertLogged matches the lines that the FirebaseAnalytics class writes to the log.
 */
package com.velsabex.magic.activity;

import static com.velsabex.magic.activity.MainActivity.BOTTOM;
import static com.velsabex.magic.activity.MainActivity.TOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsabex.magic.MagicApp;
import com.velsabex.magic.R;
import com.velsabex.magic.event.DiceResultEvent;
import com.velsabex.magic.util.SpaceShip;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start and reset after recreate; stop dereferences it, so every test must call start
     * or startSettled.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the app and lets the start hint end. */
    private void startSettled() {
        start();
        idle(3000);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Lets time pass a frame at a time, so that animations run as on a device. */
    private static void idle(long millis) {
        // Steps are 16 ms except the last, which takes the remainder: idle(40) runs 16, 16 and 8
        // ms, and idle(10) runs a single 10 ms step.
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - frame)));
        }
    }

    private <T extends View> T view(String tag, int id) {
        // The fragment for the tag must exist and have a view. The cast to T is unchecked, so a
        // wrong type fails only where the result is used.
        return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private String text(String tag, int id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    private void tap(String tag, int id, int times) {
        for (int i = 0; i < times; i++) {
            view(tag, id).performClick();
        }
        idle(10);
    }

    /**
     * Sent sticky, so a receiver registered later still gets the last level;
     * batteryLevelShowsOnTheGamePage relies on this by sending before start.
     */
    private static void sendBattery(int level, int scale) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle(10);
    }

    static void assertLogged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Requires the event name followed by a space, so a check for "roll" cannot match a
            // "roll_winner" line. Each param only has to appear somewhere in the same line, and
            // the first line that matches ends the search.
            boolean all = item.msg.startsWith(event + " ");
            for (String param : params) {
                all &= item.msg.contains(param);
            }
            if (all) {
                return;
            }
        }
        throw new AssertionError(event + " with " + String.join(", ", params) + " not in "
                + ShadowLog.getLogsForTag("FirebaseAnalytics"));
    }

    @Test
    public void startShowsBothCountersAt20FacingEachOther() {
        startSettled();
        assertTrue(activity.getApplication() instanceof MagicApp);
        assertEquals("20", text(TOP, R.id.font_view_counter));
        assertEquals("20", text(BOTTOM, R.id.font_view_counter));
        // The top counter's frame is turned 180 degrees so the two counters face each other across
        // the device.
        assertEquals(180f, activity.findViewById(R.id.frame_layout_upside_down).getRotation(), 0f);
        assertEquals(0f, activity.findViewById(R.id.frame_layout_bottom).getRotation(), 0f);

        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // assertSame expects the counter to use the very typeface instance that TypefaceUtils.load
        // returns for the Ubuntu font asset.
        assertSame(TypefaceUtils.load(activity.getAssets(), activity.getString(R.string.Ubuntu_Regular)),
                ((TextView) view(BOTTOM, R.id.font_view_counter)).getTypeface());
        assertLogged("screen_view", "MainActivity");
    }

    @Test
    public void plusAndMinusChangeTheCountAndToastTheRunningTotalUntilItFades() {
        startSettled();
        TextView toast = view(BOTTOM, R.id.toast);
        // The toast shows the total of changes since it last faded: +1, then +2, and a minus
        // brings it back to +1 while the counter reads 21.
        tap(BOTTOM, R.id.view_plus, 1);
        assertEquals("+1", toast.getText().toString());
        tap(BOTTOM, R.id.view_plus, 1);
        assertEquals("22", text(BOTTOM, R.id.font_view_counter));
        assertEquals("+2", toast.getText().toString());
        tap(BOTTOM, R.id.view_minus, 1);
        assertEquals("21", text(BOTTOM, R.id.font_view_counter));
        assertEquals("+1", toast.getText().toString());
        assertEquals(1f, toast.getAlpha(), 0f);

        // After three quiet seconds the toast has faded to alpha 0, so the next minus starts a new
        // total at -1. The top counter never moves.
        idle(3000);
        assertEquals(0f, toast.getAlpha(), 0f);
        tap(BOTTOM, R.id.view_minus, 1);
        assertEquals("-1", toast.getText().toString());
        assertEquals("20", text(TOP, R.id.font_view_counter));

        View glow = view(BOTTOM, R.id.image_view_plus);
        // Holding plus down brings its glow image to full alpha, and releasing lets it return to
        // the resting 0.5.
        view(BOTTOM, R.id.view_plus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(500);
        assertEquals(1f, glow.getAlpha(), 0f);
        view(BOTTOM, R.id.view_plus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(500);
        assertEquals(0.5f, glow.getAlpha(), 0f);
    }

    @Test
    public void rollDiceRollsOncePerGame() {
        startSettled();
        tap(TOP, R.id.font_view_roll_dice, 1);
        TextView result = view(TOP, R.id.roller_result);
        // A roll is a number from 1 to 20, and its first two characters carry exactly one
        // underline span.
        int rolled = Integer.parseInt(result.getText().toString());
        assertTrue(rolled >= 1 && rolled <= 20);
        assertEquals(1, ((Spanned) result.getText()).getSpans(0, 2, UnderlineSpan.class).length);
        assertEquals("", text(BOTTOM, R.id.roller_result));

        // A second roll in the same game keeps the first result, shows the new-game hint in the
        // toast and logs roll_warning=true.
        tap(TOP, R.id.font_view_roll_dice, 1);
        assertEquals(String.valueOf(rolled), result.getText().toString());
        assertEquals(activity.getString(R.string.roller_new_game), text(TOP, R.id.toast));
        assertLogged("roll", "tag=top", "roll_warning=true");
    }

    @Test
    public void rollWinnerIsMarkedOnceBothCountersRolled() {
        startSettled();
        TextView mark = activity.findViewById(R.id.font_view_roller_result);
        tap(TOP, R.id.font_view_roll_dice, 1);
        // No winner is known while only one counter has rolled.
        assertNull(activity.whoWon());
        tap(BOTTOM, R.id.font_view_roll_dice, 1);
        int top = Integer.parseInt(text(TOP, R.id.roller_result));
        int bottom = Integer.parseInt(text(BOTTOM, R.id.roller_result));
        int[] rules = ((RelativeLayout.LayoutParams) mark.getLayoutParams()).getRules();

        // The rolls are random, so the expected mark is chosen from the two results. A tie shows
        // "=" and no winner. Otherwise the back drawable and top alignment mean the top counter
        // won, and forward with bottom alignment means the bottom counter won.
        if (top == bottom) {
            assertEquals("=", mark.getText().toString());
            assertNull(activity.whoWon());
        } else {
            String winner = top > bottom ? TOP : BOTTOM;
            assertEquals(winner, activity.whoWon().getWinner());
            assertEquals(top > bottom ? R.drawable.back : R.drawable.forward,
                    shadowOf(mark.getBackground()).getCreatedFromResId());
            assertEquals(RelativeLayout.TRUE,
                    rules[top > bottom ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM]);
            assertLogged("roll_winner", "tag=" + winner);
        }
    }

    @Test
    public void winnerMarkFollowsTheResultsAndUnderlinesOnlyTheWinnersSixAndNine() {
        startSettled();
        TextView mark = activity.findViewById(R.id.font_view_roller_result);
        // 20 minus 11 leaves 9, but with no winner yet the bottom underline stays hidden.
        tap(BOTTOM, R.id.view_minus, 11);
        assertEquals(View.GONE, view(BOTTOM, R.id.view_under_line).getVisibility());
        // Each hailed event sets that counter's result without a random roll, so 4 against 17
        // makes the bottom counter the winner. Its count of 9 is then underlined.
        SpaceShip.hail(new DiceResultEvent(TOP, 4));
        SpaceShip.hail(new DiceResultEvent(BOTTOM, 17));
        assertEquals(BOTTOM, activity.whoWon().getWinner());
        assertEquals(R.drawable.forward, shadowOf(mark.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(BOTTOM, R.id.view_under_line).getVisibility());

        // 8 is not underlined and 6 is, so only a winner's 6 or 9 gets the line. The top counter
        // at 9 stays bare because it lost.
        tap(BOTTOM, R.id.view_minus, 1);
        assertEquals(View.GONE, view(BOTTOM, R.id.view_under_line).getVisibility());
        tap(BOTTOM, R.id.view_minus, 2);
        assertEquals(View.VISIBLE, view(BOTTOM, R.id.view_under_line).getVisibility());
        tap(TOP, R.id.view_minus, 11);
        assertEquals(View.GONE, view(TOP, R.id.view_under_line).getVisibility());

        // Raising the top result to 17 makes a tie, which clears the winner, the background and
        // the bottom rule and centres the mark vertically.
        SpaceShip.hail(new DiceResultEvent(TOP, 17));
        assertEquals("=", mark.getText().toString());
        assertNull(mark.getBackground());
        assertNull(activity.whoWon());
        int[] rules = ((RelativeLayout.LayoutParams) mark.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_VERTICAL]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void newGameResetsBothCountersAndRollsAndAllowsANewRoll() {
        startSettled();
        // The counters become 23 and 15. A hailed 21 beats any roll from 1 to 20, so the bottom
        // counter surely wins and the forward mark is certain.
        tap(TOP, R.id.view_plus, 3);
        tap(BOTTOM, R.id.view_minus, 5);
        tap(TOP, R.id.font_view_roll_dice, 1);
        SpaceShip.hail(new DiceResultEvent(BOTTOM, 21));
        TextView mark = activity.findViewById(R.id.font_view_roller_result);
        assertEquals(R.drawable.forward, shadowOf(mark.getBackground()).getCreatedFromResId());

        // One new-game tap on the bottom counter resets both counters to 20, both rolls and the
        // mark.
        tap(BOTTOM, R.id.font_view_new_game, 1);
        assertEquals("20", text(TOP, R.id.font_view_counter));
        assertEquals("20", text(BOTTOM, R.id.font_view_counter));
        assertEquals("", text(TOP, R.id.roller_result));
        assertEquals("", mark.getText().toString());
        assertNull(mark.getBackground());
        assertNull(activity.whoWon());

        // After a new game, rolling is allowed again and a result appears.
        tap(TOP, R.id.font_view_roll_dice, 1);
        assertNotEquals("", text(TOP, R.id.roller_result));
    }

    @Test
    public void gameCountChangesAndSurvivesRecreation() {
        startSettled();
        String games = activity.getString(R.string.number_of_games, 0);
        assertEquals(games, text(BOTTOM, R.id.font_veiw_game_number));
        // Three pluses and one minus give a game count of 2 on the bottom counter only; the top
        // counter stays at 0.
        tap(BOTTOM, R.id.font_veiw_plus, 3);
        tap(BOTTOM, R.id.font_veiw_minus, 1);
        assertEquals(activity.getString(R.string.number_of_games, 2), text(BOTTOM, R.id.font_veiw_game_number));
        assertEquals(games, text(TOP, R.id.font_veiw_game_number));

        // Recreation gives a new activity instance, so the field is read again before the count is
        // checked.
        controller.recreate();
        activity = controller.get();
        idle(3000);
        assertEquals(activity.getString(R.string.number_of_games, 2), text(BOTTOM, R.id.font_veiw_game_number));
    }

    @Test
    public void batteryLevelShowsOnTheGamePage() {
        // 45 out of a scale of 50 is shown as 90.
        sendBattery(45, 50);
        startSettled();
        assertEquals("90", text(TOP, R.id.font_view_battery_percentage));

        ((ViewPager) view(TOP, R.id.view_pager)).setCurrentItem(1);
        sendBattery(30, 100);
        assertEquals("30", text(TOP, R.id.font_view_battery_percentage));
        assertEquals("30", text(BOTTOM, R.id.font_view_battery_percentage));
    }

    @Test
    public void pagerHasTwoPagesAndHintsFromTheSecondToTheFirst() {
        // Pausing the choreographer makes animation frames follow only the clock that idle
        // advances, so the checks at 100, 1600 and 4600 ms are repeatable.
        ShadowChoreographer.setPaused(true); // animation frames follow the clock alone
        start();
        ViewPager pager = view(TOP, R.id.view_pager);
        // Without startSettled, the hint can be caught in progress: the pager opens on page 1 and
        // the glows rest at 0.5.
        idle(100);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(view(TOP, R.id.font_view_roll_dice).isAttachedToWindow());
        assertTrue(view(TOP, R.id.font_veiw_game_number).isAttachedToWindow());
        assertEquals(1, pager.getCurrentItem());
        View plus = view(TOP, R.id.image_view_plus);
        View minus = view(TOP, R.id.image_view_minus);
        assertEquals(0.5f, plus.getAlpha(), 0f);

        // By 1.6 seconds the pager has moved to page 0 and both glows are brighter than 0.6. By
        // 4.6 seconds both are back at 0.5.
        idle(1500);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(plus.getAlpha() > 0.6f);
        assertTrue(minus.getAlpha() > 0.6f);
        idle(3000);
        assertEquals(0.5f, plus.getAlpha(), 0f);
        assertEquals(0.5f, minus.getAlpha(), 0f);

        pager.setCurrentItem(1);
        assertLogged("status_pager", "tag=top", "page_number=1");
    }

    @Test
    public void everyTapReachesAnalyticsWithItsParameters() {
        startSettled();
        tap(TOP, R.id.view_plus, 1);
        tap(BOTTOM, R.id.view_minus, 1);
        tap(BOTTOM, R.id.font_view_roll_dice, 1);
        tap(TOP, R.id.font_veiw_plus, 1);
        tap(TOP, R.id.font_view_new_game, 1);
        // The new-game tap on the top counter must log new_game for both tags. roll_result= checks
        // only that the parameter is present, since the value is random.
        tap(BOTTOM, R.id.image_button_calculator, 1);

        assertLogged("life_increment", "tag=top");
        assertLogged("life_decrement", "tag=bottom");
        assertLogged("roll", "tag=bottom", "roll_result=", "roll_warning=false");
        assertLogged("game_count_change", "tag=top", "win_count=1");
        assertLogged("new_game", "tag=top");
        assertLogged("new_game", "tag=bottom");
        assertLogged("launch_calculator", "tag=bottom");
    }
}
