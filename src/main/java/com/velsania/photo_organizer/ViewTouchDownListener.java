/*
 * Hides the touched view's action panel on each touch-down. It returns false so the view's own
 * touch handling, such as clicks, still runs; the view must be a ViewGroup.
 */
package com.velsania.photo_organizer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class ViewTouchDownListener implements View.OnTouchListener {
	final MediaPagerAdapter viewer;

	ViewTouchDownListener(MediaPagerAdapter mediaPagerAdapter) {
		viewer = mediaPagerAdapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
			viewer.hideActionPanel((ViewGroup)v);
		}
		return false;
	}
}
