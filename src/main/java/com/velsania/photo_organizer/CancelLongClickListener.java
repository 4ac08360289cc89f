/*
 * Long-pressing shows a top-centered long toast with the platform's standard cancel label.
 */
package com.velsania.photo_organizer;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class CancelLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;
	CancelLongClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public boolean onLongClick(View v) {
		Toast message = Toast.makeText(v.getContext(), activity.getString(android.R.string.cancel), Toast.LENGTH_LONG);
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		// The offset comes from MainActivity.dpToPixels with the display density and 70.
		message.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, MainActivity.dpToPixels(density, 70));
		message.show();
		
		// True marks the long press as handled, so no plain click fires after it.
		return true;
	}
}
