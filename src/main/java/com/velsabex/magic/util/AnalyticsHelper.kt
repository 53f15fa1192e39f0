/*
 * Wraps Firebase Analytics so that app actions are logged as named events with a Bundle of
 * parameters. Each method builds a fresh Bundle, puts the caller's tag under the tag key, adds any
 * event-specific values and logs the Bundle through the single analytics instance. The companion
 * constants hold the event and parameter names. roll and rollWarning share the roll event and are
 * told apart by the warning flag.
 */
package com.velsabex.magic.util

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Helper class for tracking analytics with custom values.
 */
class AnalyticsHelper(cxt: Context) {

    /**
     * Event names and parameter keys sent to Firebase; renaming one changes what gets reported.
     */
    companion object {
        const val EVENT_LIFE_INCREMENT = "life_increment"
        const val EVENT_LIFE_DECREMENT = "life_decrement"
        const val EVENT_ROLL = "roll"
        const val EVENT_ROLL_WINNER = "roll_winner"
        const val EVENT_NEW_GAME = "new_game"
        const val EVENT_GAME_COUNT = "game_count_change"
        const val EVENT_LAUNCH_CALCULATOR = "launch_calculator"
        const val EVENT_CALCULATOR_KEY_PRESS = "calculator_key_press"
        const val EVENT_STATUS_PAGER = "status_pager"

        const val PARAM_TAG = "tag"
        const val PARAM_ROLL_RESULT = "roll_result"
        const val PARAM_ROLL_WARNING = "roll_warning"
        const val PARAM_WIN_COUNT = "win_count"
        const val PARAM_KEY_PRESS = "key_press"
        const val PARAM_PAGE_NUMBER = "page_number"
    }

    /**
     * Fetched once from the constructor's context; every method logs through it.
     */
    val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(cxt)

    fun lifeIncrement(tag: String) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        analytics.logEvent(EVENT_LIFE_INCREMENT, buns)
    }

    fun lifeDecrement(tag: String) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        analytics.logEvent(EVENT_LIFE_DECREMENT, buns)
    }

    fun roll(tag: String, result: Int) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        buns.putInt(PARAM_ROLL_RESULT, result)
        // False here marks a normal roll, since rollWarning logs the same event name with true.
        buns.putBoolean(PARAM_ROLL_WARNING, false)
        analytics.logEvent(EVENT_ROLL, buns)
    }

    fun rollWarning(tag: String) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        // No roll result is added, so warning events carry only the tag and the flag.
        buns.putBoolean(PARAM_ROLL_WARNING, true)
        analytics.logEvent(EVENT_ROLL, buns)
    }

    fun rollWinner(tag: String) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        analytics.logEvent(EVENT_ROLL_WINNER, buns)
    }

    fun rollNewGame(tag: String) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        analytics.logEvent(EVENT_NEW_GAME, buns)
    }

    /**
     * Logged as game_count_change, so a winCount of 3 sends win_count=3.
     */
    fun gameWinCount(tag: String, winCount: Int) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        buns.putInt(PARAM_WIN_COUNT, winCount)
        analytics.logEvent(EVENT_GAME_COUNT, buns)
    }

    fun launchCalculator(tag: String) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        analytics.logEvent(EVENT_LAUNCH_CALCULATOR, buns)
    }

    fun calculatorKeyPress(tag: String, keyPress: CharSequence) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        // Bundle.putString needs a String, so the CharSequence is converted first.
        buns.putString(PARAM_KEY_PRESS, keyPress.toString())
        analytics.logEvent(EVENT_CALCULATOR_KEY_PRESS, buns)
    }

    fun statusPageEvent(tag: String, pageNumber: Int) {
        val buns = Bundle()
        buns.putString(PARAM_TAG, tag)
        buns.putInt(PARAM_PAGE_NUMBER, pageNumber)
        analytics.logEvent(EVENT_STATUS_PAGER, buns)
    }
}
