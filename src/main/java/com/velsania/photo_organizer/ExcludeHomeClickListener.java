/*
 * On click, reopens the directory selector for whichever of the "Exclude" or "Home" fragments is
 * present, with OK and Cancel buttons and a title that fits that fragment.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.view.View;

import com.velsania.resources.StringResources;

class ExcludeHomeClickListener implements View.OnClickListener {
	final MainActivity activity;
	ExcludeHomeClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		Bundle args;
		// Any exception from the lookups or from showDirectorySelector is swallowed, so a failed
		// tap leaves the screen as it was.
		try {
			args = new Bundle();
			// Exclude is checked first, so if both fragments exist the exclude selector wins; if
			// neither exists nothing happens.
			if (activity.getSupportFragmentManager().findFragmentByTag("Exclude") != null) {
				args.putString("TITLE", activity.getString(StringResources.menu_album_set_exclude_directory));
				args.putString("BUTTON_POSITIVE", activity.getString(android.R.string.ok));
				args.putString("BUTTON_NEGATIVE", activity.getString(android.R.string.cancel));
				activity.showDirectorySelector("Exclude", args, true);
			} else {
				if (activity.getSupportFragmentManager().findFragmentByTag("Home") != null) {
					args.putString("TITLE", activity.getString(StringResources.home_directory));
					args.putString("BUTTON_POSITIVE", activity.getString(android.R.string.ok));
					args.putString("BUTTON_NEGATIVE", activity.getString(android.R.string.cancel));
					activity.showDirectorySelector("Home", args, true);
				}
			}
		} catch (Exception ex) {}
	}
}
