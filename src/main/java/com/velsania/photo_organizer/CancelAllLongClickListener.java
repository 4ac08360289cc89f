/*
 * Long-pressing the view shows a long toast, anchored top center, with the cancel-all menu label
 * as a hint for the button.
 */
package com.velsania.photo_organizer;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class CancelAllLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;
	CancelAllLongClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public boolean onLongClick(View v) {
		Toast message = Toast.makeText(v.getContext(), activity.getString(StringResources.menu_media_cancel_all), Toast.LENGTH_LONG);
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		// The y offset is MainActivity.dpToPixels of the screen density and 70, as in the other
		// hint toasts.
		message.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, MainActivity.dpToPixels(density, 70));
		message.show();
		
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
