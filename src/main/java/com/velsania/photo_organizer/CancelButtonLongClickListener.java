/*
 * Long-press handler for the cancel button that shows a long toast with the platform "Cancel"
 * string near the top centre of the screen.
 */
package com.velsania.photo_organizer;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/* Photo Organizer */
class CancelButtonLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;

	CancelButtonLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		Toast toast = Toast.makeText(view.getContext(), this.activity
						.getString(android.R.string.cancel), Toast.LENGTH_LONG);
		// The vertical offset is 70 dp converted by dpToPixels using the screen's display density,
		// so the toast sits below the title area.
		toast.setGravity(
						(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
						0,
						MainActivity.dpToPixels(
								this.activity.getResources()
										.getDisplayMetrics().density, 70.0F));
		toast.show();
		// Returning true consumes the long press, so no ordinary click fires afterwards.
		return true;
	}
}
