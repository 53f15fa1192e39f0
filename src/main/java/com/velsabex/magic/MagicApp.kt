/*
 * Stores the running Application in a static field during onCreate; the lazy analytics and
 * isTablet values read it, so use them only after that.
 */
package com.velsabex.magic

import android.app.Application

import com.velsabex.magic.util.AnalyticsHelper

class MagicApp : Application() {

    companion object {
        lateinit var instance: MagicApp
            private set

        @JvmStatic
        val analytics: AnalyticsHelper by lazy { AnalyticsHelper(instance) }

        @JvmStatic
        val isTablet: Boolean by lazy { instance.resources.getBoolean(R.bool.isTablet) }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
