/*
 * Shows a long toast at top center with the aspect-ratio change label when its view is
 * long-pressed, but only if that view carries a tag.
 */
package com.velsania.photo_organizer;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class AspectRatioLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;
	AspectRatioLongClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public boolean onLongClick(View v) {
		// With no tag the toast is skipped, yet the press is still reported as handled below.
		if (v.getTag() != null) {
			Toast message = Toast.makeText(v.getContext(), activity.getString(StringResources.menu_media_trim_image_change_aspect_ratio), Toast.LENGTH_LONG);
			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			// The y offset comes from MainActivity.dpToPixels given the display density and 70.
			message.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, MainActivity.dpToPixels(density, 70));
			message.show();
		}
		
		return true;
	}
}
