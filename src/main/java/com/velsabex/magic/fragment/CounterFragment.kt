/*
 * Runs one player's counter, which starts at 20, with plus and minus controls, a pager of status
 * pages, a d20 roller and a fading toast. Each tap goes through adjustCount. It updates count and
 * adds the step to the running tempCountAdjustment, then toast shows that sum and restarts
 * toastRunner's two-second timer. The @Subscribe handlers run on the main thread and judge each
 * event against this fragment's tag. Because retainInstance is set, count survives configuration
 * changes: onCreate's reset runs once per instance, but onCreateView rebuilds the views each time.
 */
package com.velsabex.magic.fragment

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velsabex.magic.MagicApp
import com.velsabex.magic.R
import com.velsabex.magic.activity.CalculatorActivity
import com.velsabex.magic.activity.MainActivity
import com.velsabex.magic.adapter.CountPagerAdapter
import com.velsabex.magic.event.DiceResultEvent
import com.velsabex.magic.event.NewGameEvent
import com.velsabex.magic.event.RollDiceEvent
import com.velsabex.magic.event.RollerWinnerEvent
import com.velsabex.magic.util.AnalyticsHelper
import com.velsabex.magic.util.GlowViewHelper
import com.velsabex.magic.util.SpaceShip
import com.velsabex.magic.view.ViewPagerAnimator

import java.util.Random
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CounterFragment : Fragment() {
    private lateinit var rollerResult: TextView

    val analytics: AnalyticsHelper = MagicApp.analytics

    internal var startupHints = true

    private lateinit var adapter: CountPagerAdapter

    private lateinit var pager: ViewPager

    private lateinit var counter: TextView

    private var count: Int = 0

    private lateinit var underLine: View

    private lateinit var toast: TextView

    private val pagerAnimator = ViewPagerAnimator()

    /**
     * Read from config_mediumAnimTime in onCreateView and used for both the fade in and the fade
     * out.
     */
    private var duration: Long = 0

    /**
     * Null means no toast is showing. Otherwise it holds the sum of the taps made since the toast
     * appeared, e.g. +1, +1, -1 shows "+1".
     */
    private var tempCountAdjustment :Int? = null

    private var toastRunner: Runnable = object : Runnable {
        override fun run() {
            toast.animate().alpha(0f).setDuration(duration)

            // Clearing the sum makes the next tap start a fresh total rather than adding to the
            // last one.
            tempCountAdjustment = null

            toast.removeCallbacks(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SpaceShip.board(this)
        // A retained instance keeps count and tempCountAdjustment when the activity is recreated.
        retainInstance = true

        count = 20

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_counter, container, false)

        setupCounters(v)

        attachViewPager(v)

        duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        toast = v.findViewById(R.id.toast)
        rollerResult = v.findViewById(R.id.roller_result)

        val calculatorButton = v.findViewById<View>(R.id.image_button_calculator)
        calculatorButton.setOnClickListener {
            val intent = Intent(activity, CalculatorActivity::class.java)
            intent.putExtra(FRAGMENT_TAG, tag)
            startActivity(intent)

            analytics.launchCalculator(tag)
        }

        // Hints play only on a fresh creation, not when saved state is being restored.
        if (savedInstanceState == null) {
            setupHints()
        }

        return v
    }

    override fun onDestroyView() {
        SpaceShip.disembark(adapter)

        // Drops the pending fade, so toastRunner never runs against the toast of a destroyed view.
        toast.removeCallbacks(toastRunner)

        super.onDestroyView()
    }

    override fun onDestroy() {
        SpaceShip.disembark(this)

        super.onDestroy()
    }

    private fun attachViewPager(v: View) {
        // The adapter gets this fragment's tag, and it is boarded here and disembarked in
        // onDestroyView, matching the view's lifetime.
        adapter = CountPagerAdapter(tag)
        SpaceShip.board(adapter)

        pager = v.findViewById(R.id.view_pager)
        pager.adapter = adapter
        pager.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // position is the page index as 0 based.
                MagicApp.analytics.statusPageEvent(tag, position)
            }
        })
    }

    private fun setupCounters(v: View) {
        underLine = v.findViewById(R.id.view_under_line)

        counter = v.findViewById(R.id.font_view_counter)
        counter.text = count.toString()


        val plus = v.findViewById<View>(R.id.view_plus)
        plus.setOnClickListener {
            adjustCount(1)

            analytics.lifeIncrement(tag)

            setUnderLine()
        }
        // 0.5 is the resting glow level that setupHints returns both icons to.
        GlowViewHelper.setGlowTouch(plus, v.findViewById(R.id.image_view_plus), 0.5f)

        val minus = v.findViewById<View>(R.id.view_minus)
        minus.setOnClickListener {
            adjustCount(-1)

            analytics.lifeDecrement(tag)

            setUnderLine()
        }
        GlowViewHelper.setGlowTouch(minus, v.findViewById(R.id.image_view_minus), 0.5f)
    }

    private fun setupHints() {
        // The lambda glows both icons to full, then back to 0.5 after 700 ms. Each step checks
        // view for null, because the fragment's view may be gone by the time a delayed callback
        // runs.
        pagerAnimator.runAnimation(pager, 1, 0, 700) {
            view?.let {
                val glowDuration = 700L
                GlowViewHelper.glowView(it.findViewById(R.id.image_view_plus), 1f, glowDuration)
                GlowViewHelper.glowView(it.findViewById(R.id.image_view_minus), 1f, glowDuration)

                Handler().postDelayed({
                    view?.let {
                        GlowViewHelper.glowView(it.findViewById(R.id.image_view_plus), 0.5f, glowDuration)
                        GlowViewHelper.glowView(it.findViewById(R.id.image_view_minus), 0.5f, glowDuration)
                    }
                }, glowDuration)
            }
        }
    }

    /**
     * A null winner from MainActivity leaves the underline exactly as it was.
     */
    private fun setUnderLine() {
        (activity as MainActivity).whoWon()?.let {
            onRollerWinnerEvent(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRollerWinnerEvent(event: RollerWinnerEvent) {
        val otherWon = event.winner != tag

        // This parses as (count is neither 9 nor 6) or otherWon. So the line shows only when this
        // fragment won and count is 6 or 9: count 9 with our own tag shows it, count 9 with
        // another tag hides it, and count 7 hides it.
        if (count != 9 && count != 6 || otherWon) {
            underLine.visibility = View.GONE
        } else {
            underLine.visibility = View.VISIBLE
        }
    }

    fun adjustCount(adjustment: Int) {
        count += adjustment
        counter.text = count.toString()

        // Adds to the open sum or starts a new one. Either way the value is non-null below, so a
        // toast always follows.
        tempCountAdjustment?.let {
            tempCountAdjustment = it + adjustment
        } ?: run {
            tempCountAdjustment = adjustment
        }

        tempCountAdjustment?.let {
            // A positive sum gets a "+" and a negative one keeps its minus sign. A sum of zero,
            // e.g. +1 then -1, shows "0".
            val adjust = if (it > 0) "+$it" else "$it"

            toast(adjust)
        }
    }

    fun toast(message: String) {
        toast.text = message
        toast.animate().alpha(1f).setDuration(duration)

        // Restarting the timer keeps the toast up until two seconds after the latest message.
        toast.removeCallbacks(toastRunner)
        toast.postDelayed(toastRunner, TimeUnit.SECONDS.toMillis(2))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRollDice(event: RollDiceEvent) {
        // Events addressed to other counters' tags are ignored.
        if (tag == event.tag) {
            // Empty text means this fragment has not rolled yet in this game, so it allows one
            // roll per game until onNewGame clears the text.
            if (0 == rollerResult.text.length) {
                // nextInt(20) yields 0..19, so adding 1 gives a d20 result of 1..20.
                val result = Random().nextInt(20) + 1
                val span = SpannableString(result.toString())
                span.setSpan(UnderlineSpan(), 0, span.length, 0)
                rollerResult.text = span

                SpaceShip.hail(DiceResultEvent(tag, result))

                analytics.roll(tag, result)
            } else {
                val message = getString(R.string.roller_new_game)

                toast(message)

                analytics.rollWarning(tag)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewGame(event: NewGameEvent) {
        // Resets the count to 20 without touching tempCountAdjustment or the toast. setUnderLine
        // then re-judges the underline for the new count.
        count = 20
        counter.text = count.toString()
        setUnderLine()

        // Clearing the text lets onRollDice roll again.
        rollerResult.text = ""

        analytics.rollNewGame(tag)
    }

    companion object {
        /**
         * The extra key under which the calculator button passes this fragment's tag.
         */
        const val FRAGMENT_TAG = "tag"
    }
}
