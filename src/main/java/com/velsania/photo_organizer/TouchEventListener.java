/*
 * Callback receiving a touched view together with its motion event.
 */
package com.velsania.photo_organizer;

import android.view.MotionEvent;
import android.view.View;

public interface TouchEventListener {
	public void onTouchAt(View v, MotionEvent ev);
}
