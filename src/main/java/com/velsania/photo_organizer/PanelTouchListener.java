/*
 * Touch listener for video pages that hides the action panel on ACTION_DOWN. It returns false, so
 * the view's own touch handling still runs and long presses are still detected.
 */
package com.velsania.photo_organizer;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

class PanelTouchListener implements OnTouchListener {
	final MediaPagerAdapter host;
	
	PanelTouchListener(MediaPagerAdapter host) {
		this.host = host;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			host.hideActionPanel((ViewGroup)v);
		return false;
	}
}
