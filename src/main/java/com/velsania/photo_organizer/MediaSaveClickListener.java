package com.velsania.photo_organizer;

import android.view.View;

/**
 * Asks for an album name and passes along the current media as a bundle. Does nothing without a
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
			activity.showAlbumNameDialog("Media", mediaFragment.buildMediaBundle());
		} catch (Exception ex) {}
	}
}
