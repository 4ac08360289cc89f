/*
 * Hides the action panel on a touch-down delivered through TouchEventListener; the cast requires
 * the reported view to be a ViewGroup.
 */
package com.velsania.photo_organizer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class ViewTouchEventListener implements TouchEventListener {
	final MediaPagerAdapter viewer;

	ViewTouchEventListener(MediaPagerAdapter mediaPagerAdapter) {
		viewer = mediaPagerAdapter;
	}

	@Override
	public void onTouchAt(View view, MotionEvent event) {
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
			viewer.hideActionPanel((ViewGroup)view);
		}
	}
}
