/*
 * Base activity that keeps the screen on, runs fullscreen and applies a default font through
 * Calligraphy. It re-enters immersive mode whenever it resumes or regains focus. Each resume also
 * reports the subclass's simple class name to Firebase Analytics as the current screen.
 */
package com.velsabex.magic.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

import com.velsabex.magic.R
import com.google.firebase.analytics.FirebaseAnalytics

import uk.co.chrisjenx.calligraphy.CalligraphyConfig
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class MagicActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The Calligraphy default is set again on every activity creation, each time with the same
        // font path.
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.Ubuntu_Regular))
                .setFontAttrId(R.attr.fontPath)
                .build())
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping the base context is what lets Calligraphy apply the font attribute to inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        activateImmersion()

        // Track screen view for Firebase Analytics
        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, javaClass.simpleName,null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on regaining focus so that fullscreen returns after a dialog or system overlay
        // took focus.
        if (hasFocus) {
            activateImmersion()
        }
    }

    fun activateImmersion() {
        // API19 only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // STICKY lets a swipe show the bars briefly without clearing these flags; the LAYOUT
            // flags lay content out as if the bars were absent.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
