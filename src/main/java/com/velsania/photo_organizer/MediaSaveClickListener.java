package com.velsania.photo_organizer;

import android.view.View;

/**
 * Opens the share dialog with the file the viewer shows. Does nothing without a
 * viewer.
 */
class MediaSaveClickListener implements View.OnClickListener {
	final MainActivity activity;
	MediaSaveClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeSubMenu();

		MediaViewerFragment mediaFragment;
		try {
			mediaFragment = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("Media");
			activity.showShareDialog("Media", mediaFragment.getCurrentFileList());
		} catch (Exception ex) {}
	}
}
