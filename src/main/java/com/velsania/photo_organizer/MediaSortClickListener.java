/*
 * Closes the sub menu, then asks the "Media" viewer to show its rotate dialog for the current
 * item; if no such fragment exists the call fails silently.
 */
package com.velsania.photo_organizer;

import android.view.View;

class MediaSortClickListener implements View.OnClickListener {
	final MainActivity activity;
	MediaSortClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeSubMenu();

		MediaViewerFragment mediaFragment;
		try {
			mediaFragment = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("Media");
			mediaFragment.showRotateDialogForCurrent();
		} catch (Exception ex) {}
	}
}
