/*
 * Asks for confirmation to remove items only on a second tap within 500 ms, using the view's
 * Boolean tag as the armed flag.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

class DoubleTapClickListener implements View.OnClickListener {
	final MainActivity host;

	DoubleTapClickListener(final MainActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(final View v) {
		host.closeSubMenu();
		// The tag must already hold a Boolean; a null tag throws on unboxing here.
		if (((Boolean) v.getTag())) {
			v.setTag(false);
			try {
				final int mode = PreferenceManager.getDefaultSharedPreferences(host.getApplicationContext()).getInt("PREFERENCE_MODE", 0);
				if (mode == 0) {
					final PhotoListFragment fragment = (PhotoListFragment) host.getSupportFragmentManager().findFragmentByTag("Thumbnail");
					fragment.showRemoveConfirm();
				} else {
					final MediaListFragment fragment = (MediaListFragment) host.getSupportFragmentManager().findFragmentByTag("MediaList");
					fragment.showRemoveConfirm();
				}
			} catch (Exception e) {
			}
		} else {
			v.setTag(true);
			// If no second tap clears the flag first, TapResetRunnable disarms it and shows a
			// hint.
			new Handler().postDelayed(new TapResetRunnable(this, v), 500);
		}
	}
}
