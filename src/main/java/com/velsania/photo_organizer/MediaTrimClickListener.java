/*
 * Closes the sub menu and opens the "Media" viewer's trim ratio dialog; a missing viewer makes the
 * call throw, and the exception is dropped.
 */
package com.velsania.photo_organizer;

import android.view.View;

class MediaTrimClickListener implements View.OnClickListener {
	final MainActivity activity;
	MediaTrimClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeSubMenu();

		MediaViewerFragment mediaFragment;
		try {
			mediaFragment = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("Media");
			mediaFragment.showTrimRatioDialog();
		} catch (Exception ex) {}
	}
}
