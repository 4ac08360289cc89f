/*
 * Touch callback for image pages: an ACTION_DOWN on the page hides its action panel through the
 * adapter, and other actions are ignored.
 */
package com.velsania.photo_organizer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class PanelToggleListener implements TouchEventListener {
	final MediaPagerAdapter host;
	
	PanelToggleListener(MediaPagerAdapter host) {
		this.host = host;
	}

	@Override
	public void onTouchAt(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			host.hideActionPanel((ViewGroup)v);
	}
}
