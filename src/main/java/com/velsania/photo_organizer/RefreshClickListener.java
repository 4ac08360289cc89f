package com.velsania.photo_organizer;

import android.preference.PreferenceManager;
import android.view.View;

/**
 * Closes the sub menu and calls onSelectAllChanged(true) on the list fragment that matches the
 * current display mode.
 */
class RefreshClickListener implements View.OnClickListener {
	final MainActivity activity;
	RefreshClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeSubMenu();

		PhotoListFragment thumbnailFragment;
		MediaListFragment mediaListFragment;
		try {
			// Mode 0, the default, targets the "Thumbnail" PhotoListFragment, any other mode the
			// "MediaList" MediaListFragment; a missing fragment or wrong type throws and is
			// ignored.
			if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
			    thumbnailFragment = (PhotoListFragment) activity.getSupportFragmentManager().findFragmentByTag("Thumbnail");
			    thumbnailFragment.onSelectAllChanged(true);
			} else {
				mediaListFragment = (MediaListFragment) activity.getSupportFragmentManager().findFragmentByTag("MediaList");
				mediaListFragment.onSelectAllChanged(true);
			}
		} catch (Exception ex) {}
	}
}
