/*
 * Closes the sub menu and opens the sort-order dialog for the list view currently in use.
 */
package com.velsania.photo_organizer;

import android.preference.PreferenceManager;
import android.view.View;

class ModeSwitchClickListener implements View.OnClickListener {
	final MainActivity activity;
	ModeSwitchClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeSubMenu();

		try {
			// PREFERENCE_MODE 0, which is also the value when unset, selects the "Thumbnail" tag;
			// any other value, such as 1, selects "MediaList".
			if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
				activity.showSortOrderDialog("Thumbnail");
			} else {
				activity.showSortOrderDialog("MediaList");
			}
		} catch (Exception ex) {}
	}
}
