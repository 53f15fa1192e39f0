/*
 * Hosts two counter fragments, tagged top and bottom, and compares the dice rolls they send over
 * the event bus. Each side's result is held until both are known. The result view then shows a tie
 * or points at the higher roller, and the winner is broadcast and sent to analytics. While the
 * activity is started, battery broadcasts become percentage events.
 */
package com.velsabex.magic.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import com.velsabex.magic.R
import com.velsabex.magic.MagicApp
import com.velsabex.magic.event.BatteryStatusEvent
import com.velsabex.magic.event.DiceResultEvent
import com.velsabex.magic.event.NewGameEvent
import com.velsabex.magic.event.RollerWinnerEvent
import com.velsabex.magic.fragment.CounterFragment
import com.velsabex.magic.util.SpaceShip

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : MagicActivity() {

    companion object {
        const val TOP = "top"
        const val BOTTOM = "bottom"
    }

    private var isPortrait = false
    /**
     * -1 means this side has not rolled since the last NewGameEvent; the comparison waits until
     * neither side holds it.
     */
    private var topResult = -1
    private var bottomResult = -1
    private lateinit var rollerResult: TextView
    private var whoWon: String? = null
    private val batteryReceiver = BatteryReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        isPortrait = resources.getBoolean(R.bool.isPortrait)
        super.onCreate(savedInstanceState)

        SpaceShip.board(this) // Register for event bus

        setContentView(R.layout.activity_main)
        setFrames()

        rollerResult = findViewById(R.id.font_view_roller_result)
    }

    private fun setFrames() {
        // New fragments are added only if either tag is missing, so fragments already present
        // under both tags are kept rather than duplicated.
        if (fragmentManager.findFragmentByTag(TOP) == null
                || fragmentManager.findFragmentByTag(BOTTOM) == null) {
            val topFragment = CounterFragment()
            val bottomFragment = CounterFragment()

            fragmentManager.beginTransaction()
                    .replace(R.id.frame_layout_upside_down, topFragment, TOP)
                    .commit()
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_layout_bottom, bottomFragment, BOTTOM)
                    .commit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun newGame(event: NewGameEvent) {
        topResult = -1
        bottomResult = -1
        rollerResult.text = null
        whoWon = null
        rollerResult.background = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiceResult(event: DiceResultEvent) {
        // A tag other than TOP or BOTTOM updates neither side, but the comparison below still
        // runs.
        val tag = event.tag
        if (tag == TOP) {
            topResult = event.result
        } else if (tag == BOTTOM) {
            bottomResult = event.result
        }

        // Both sides have rolled
        if (topResult != -1 && bottomResult != -1) {
            // Fresh params are built each time so that rules from an earlier outcome, such as
            // ALIGN_PARENT_TOP, do not carry over.
            val lp = buildResultParams()

            // Example: top 5 and bottom 3 gives TOP, aligned to the parent top with the back
            // drawable; 4 and 4 centres "=" vertically with no background.
            if (topResult == bottomResult) {
                whoWon = null
                rollerResult.text = "="

                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                rollerResult.background = null
            } else if (topResult > bottomResult) {
                whoWon = TOP
                rollerResult.text = ""

                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                rollerResult.setBackgroundResource(R.drawable.back)
            } else if (topResult < bottomResult) {
                whoWon = BOTTOM
                rollerResult.text = ""

                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                rollerResult.setBackgroundResource(R.drawable.forward)
            }

            // In landscape the view keeps its existing layout params, so only its text and
            // background change.
            if (isPortrait) {
                rollerResult.layoutParams = lp
            }

            // Track who won the roll!
            whoWon?.let {
                SpaceShip.hail(RollerWinnerEvent(it))

                MagicApp.analytics.rollWinner(it)
            }
        }
    }

    fun whoWon(): RollerWinnerEvent? {
        // Null after a tie, after a new game, or before both sides have rolled.
        return if (whoWon != null) RollerWinnerEvent(whoWon!!) else null
    }

    private fun buildResultParams() : RelativeLayout.LayoutParams {
        val lp = RelativeLayout.LayoutParams(
                resources.getDimension(R.dimen.roller_result_size).toInt(),
                resources.getDimension(R.dimen.roller_result_size).toInt())

        val margins = resources.getDimension(R.dimen.roller_result_margin).toInt()
        lp.setMargins(margins, margins, margins, margins)

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)

        return lp
    }

    override fun onStop() {
        unregisterReceiver(batteryReceiver)

        super.onStop()
    }

    override fun onStart() {
        // Registered here and removed in onStop, so battery updates arrive only while the activity
        // is started; the two calls must stay paired, because unregistering an unregistered
        // receiver throws.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        super.onStart()
    }

    override fun onDestroy() {
        // Removed in onDestroy to match board in onCreate, so bus events can still arrive while
        // the activity is stopped.
        SpaceShip.disembark(this) // Remove from event bus

        super.onDestroy()
    }

    private class BatteryReceiver() : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                // Example: level 45 over scale 50 gives 0.9 * 100 = 90; floats avoid integer
                // division to 0. Missing extras give 0 over 100, so 0.
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0).toFloat()
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100).toFloat()

                val batteryPct = ((level / scale) * 100).toInt()

                SpaceShip.hailSticky(BatteryStatusEvent(batteryPct))
            }
        }
    }
}
