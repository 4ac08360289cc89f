/*
 * Long-pressing shows a long toast at top center with the change-orientation label, pushed down by
 * MainActivity.dpToPixels(density, 70).
 */
package com.velsania.photo_organizer;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class OrientationLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;
	OrientationLongClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public boolean onLongClick(View v) {
		Toast message = Toast.makeText(v.getContext(), activity.getString(StringResources.menu_media_change_orientation), Toast.LENGTH_LONG);
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		message.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, MainActivity.dpToPixels(density, 70));
		message.show();
		
		// Consuming the long press keeps the view from also handling it as a plain click.
		return true;
	}
}
