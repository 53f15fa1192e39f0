package com.velsabex.magic.util;

import android.view.MotionEvent;
import android.view.View;

public class GlowViewHelper {
	
	// Glow animation durations in milliseconds
	private static final int ON_GLOW = 100;
	/**
	 * Fading out is slower than fading in, so the glow lingers briefly after release.
	 */
	private static final int OFF_GLOW = 250;

	/**
	 * Set this and the glow view will fade to full alpha when the view is touched and animate back to startAlpha.  
	 */
	public static void setGlowTouch(View view, final View glowView, final float startAlpha) {
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener(glowTouch(glowView, startAlpha));		
	}
	
	/** Fade in and out a view at a set alpha
	 * 
	 * @param glowView view whose alpha is animated
	 * @param startAlpha alpha the view rests at when not touched
	 * @return touch listener that animates the glow view
	 */
	public static View.OnTouchListener glowTouch(final View glowView, final float startAlpha) {
		// Set initial state
		glowView.setAlpha(startAlpha);

		return new View.OnTouchListener() {
        	@Override
            public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			glowView.animate().alpha(1.0f).setDuration(ON_GLOW);
        		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
        			// CANCEL is handled too, so the glow still fades back when a parent takes over
        			// the gesture.
        			glowView.animate().alpha(startAlpha).setDuration(OFF_GLOW);
        		}
            	// Not consuming the event lets the view's own click handling still run.
            	return false;
            }
        };  
	}

	// Animate a view to the given alpha
	public static void glowView(View view, float alpha, long duration) {
		view.animate().alpha(alpha).setDuration(duration);
	}
}
