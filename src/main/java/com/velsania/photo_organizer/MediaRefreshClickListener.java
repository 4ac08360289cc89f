/*
 * Closes the sub menu and asks the "Media" viewer fragment to show its trim ratio dialog; without
 * that fragment the call on null throws and is ignored.
 */
package com.velsania.photo_organizer;

import android.view.View;

class MediaRefreshClickListener implements View.OnClickListener {
	final MainActivity activity;
	MediaRefreshClickListener(MainActivity activity) {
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
