/*
 * Builds the pages of a menu pager. A phone shows two pages, one with roll-dice and new-game
 * buttons and one with a game counter and battery text, while a tablet shows one page holding both
 * side by side. Button presses are sent out as events through SpaceShip.hail, and the counter is
 * reported to analytics on each change. Battery text arrives through a sticky main-thread event
 * and is cached until the counter view exists. The counter survives pager state saving through the
 * nested SavedState parcelable.
 */
package com.velsabex.magic.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsabex.magic.MagicApp;
import com.velsabex.magic.R;
import com.velsabex.magic.event.BatteryStatusEvent;
import com.velsabex.magic.event.NewGameEvent;
import com.velsabex.magic.event.RollDiceEvent;
import com.velsabex.magic.util.SpaceShip;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CountPagerAdapter extends PagerAdapter {

    /**
     * Page counts returned by getCount for phones and tablets.
     */
    private final int PHONE_COUNT = 2;
    private final int TABLET_COUNT = 1;
    TextView gameNumber;
    TextView batteryInfo;
    /**
     * Latest battery text received before the counter view existed; setupGameNumber copies it into
     * the view and may find it still null.
     */
    private String batterypercentage;
    /**
     * Number of games shown on the counter page, shared by both click handlers and written out by
     * saveState.
     */
    int gameCount;
    String tag;

    public CountPagerAdapter(String tag) {
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return MagicApp.isTablet() ? TABLET_COUNT : PHONE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(collection.getContext());
        View v = null;
        if (MagicApp.isTablet()) {
            v = setupTabletView(inflater);
        } else if (position == 0) {
            // Views are inflated without attaching to the pager; instantiateItem attaches each one
            // itself.
            v = inflater.inflate(R.layout.view_menu_new, collection, false);
            setupNewGame(v);
        } else if (position == 1) {
            v = inflater.inflate(R.layout.view_menu_game, collection, false);
            setupGameNumber(v);
        }
        // The page view itself is returned as the page key, which is what the identity check in
        // isViewFromObject expects.
        collection.addView(v, 0);
        return v;
    }

    private View setupTabletView(LayoutInflater inflater) {
        // Both halves get the same height from action_dimen, and width 0 with weight 1 each splits
        // the row evenly.
        int height = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.action_dimen);
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        View menuNew = inflater.inflate(R.layout.view_menu_new, layout, false);
        menuNew.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
        layout.addView(menuNew);
        View menuGame = inflater.inflate(R.layout.view_menu_game, layout, false);
        menuGame.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
        layout.addView(menuGame);
        // The setup helpers run on the outer layout, and findViewById searches its children, so
        // one call reaches each half.
        setupGameNumber(layout);
        setupNewGame(layout);
        return layout;
    }

    private void setupNewGame(View v) {
        v.findViewById(R.id.font_view_roll_dice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The roll-dice event carries this adapter's tag so receivers know which side
                // asked; the new-game event carries no tag.
                SpaceShip.hail(new RollDiceEvent(tag));
            }
        });
        v.findViewById(R.id.font_view_new_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaceShip.hail(new NewGameEvent());
            }
        });

    }

    private void setupGameNumber(View v) {
        batteryInfo = v.findViewById(R.id.font_view_battery_percentage);
        // Shows any battery text cached before this view existed.
        batteryInfo.setText(batterypercentage);
        gameNumber = v.findViewById(R.id.font_veiw_game_number);
        gameNumber.setText(v.getResources()
                .getString(R.string.number_of_games, gameCount));
        v.findViewById(R.id.font_veiw_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press changes the count by one, rewrites the label through the
                // number_of_games format and reports the new count with the tag.
                gameCount++;
                gameNumber.setText(v.getResources()
                        .getString(R.string.number_of_games, gameCount));
                MagicApp.getAnalytics().gameWinCount(tag, gameCount);
            }
        });
        v.findViewById(R.id.font_veiw_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameCount--;
                gameNumber.setText(v.getResources()
                        .getString(R.string.number_of_games, gameCount));
                MagicApp.getAnalytics().gameWinCount(tag, gameCount);
            }
        });
    }

    /**
     * When the counter view exists the text is written straight to it; otherwise it is kept for
     * setupGameNumber to apply later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBatteryEvent(BatteryStatusEvent event) {
        if (batteryInfo != null) {
            batteryInfo.setText(event.getBatteryPercentage());
        } else {
            batterypercentage = event.getBatteryPercentage();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Only the game count is saved; the pages themselves are rebuilt by instantiateItem.
        return new SavedState(gameCount);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        // The cast expects the SavedState written by saveState.
        gameCount = ((SavedState) state).gameCount;
    }

    /**
     * Parcelable holding just the game count; the parcel constructor reads it back in the same
     * order writeToParcel wrote it.
     */
    private static class SavedState implements Parcelable {
        int gameCount;

        SavedState(Parcel in) {
            gameCount = in.readInt();
        }

        SavedState(int gameCount) {
            this.gameCount = gameCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(gameCount);
        }

        /**
         * Creator that Parcelable requires for rebuilding SavedState objects and arrays of them
         * from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
