/*
 * Closes the sub menu, applies the screen orientation a preference chooses, then has the "Media"
 * viewer reset its title panel.
 */
package com.velsania.photo_organizer;

import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;

class OrientationClickListener implements View.OnClickListener {
	final MainActivity activity;
	OrientationClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeSubMenu();

		MediaViewerFragment mediaFragment;
		try {
			// True lets the sensor decide; false, the default, restores the orientation saved
			// under DEFAULT_ORIENTATION in the activity's state.
			if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("PREFERENCE_ROTATE_DISPLAY", false)) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				activity.setRequestedOrientation(activity.state.getInt("DEFAULT_ORIENTATION"));
			}
			// This shares the try with the orientation step, so if that step throws the title
			// panel reset is skipped.
			mediaFragment = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("Media");
			mediaFragment.resetTitlePanel();
		} catch (Exception ex) {}
	}
}
