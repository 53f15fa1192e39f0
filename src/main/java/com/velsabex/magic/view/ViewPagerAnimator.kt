/*
 * Jumps a ViewPager to a start page, then after a delay scrolls it smoothly to an end page and
 * runs a callback. Only one pending run is kept in runner. Starting another run cancels the
 * earlier one and logs a warning, and cancel removes the posted callback.
 */
package com.velsabex.magic.view

import android.support.v4.view.ViewPager

import timber.log.Timber

class ViewPagerAnimator {

    private var runner: SelfPostingRunner? = null

    private class SelfPostingRunner(val viewPager: ViewPager, delay: Long, val runFn: (ViewPager) ->Unit) : Runnable {
        init {
            // Posting happens in init, so constructing a runner schedules it at once.
            viewPager.postDelayed(this, delay)
        }

        override fun run() {
            runFn(viewPager)
        }

        fun cancel() {
            viewPager.removeCallbacks(this)
        }
    }

    fun isRunning() = runner != null

    fun runAnimation(viewPager: ViewPager, start: Int, end: Int, delay: Long, func: () -> Unit) {
        if ( isRunning() ) {
            cancel()
            Timber.w("Animation was already running. Did you forgot to cancel it previously.")
        }
        viewPager.setCurrentItem(start, false)
        runner = SelfPostingRunner(viewPager, delay) {
            it.setCurrentItem(end, true)
            // Cleared before func, so a run that func starts stays pending and cancellable.
            runner = null
            func()
        }
    }

    fun cancel() {
        runner?.cancel();
        runner = null
    }
}
