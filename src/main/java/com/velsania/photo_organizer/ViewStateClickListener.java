/*
 * Closes the submenu and opens the share dialog for the files selected in the current list
 * fragment, chosen by PREFERENCE_MODE as in the other listeners.
 */
package com.velsania.photo_organizer;

import android.preference.PreferenceManager;
import android.view.View;

class ViewStateClickListener implements View.OnClickListener {
	private final MainActivity host;

	ViewStateClickListener(final MainActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(final View v) {
		host.closeSubMenu();
		try{
			final int mode = PreferenceManager.getDefaultSharedPreferences(host.getApplicationContext()).getInt("PREFERENCE_MODE", 0);
			if (mode == 0) {
				// If the fragment for the mode is not present, the null result throws and the
				// catch shows nothing.
				final PhotoListFragment fragment = (PhotoListFragment) host.getSupportFragmentManager().findFragmentByTag("Thumbnail");
				host.showShareDialog("Thumbnail", fragment.getSelectedFiles3());
			} else {
				final MediaListFragment fragment = (MediaListFragment) host.getSupportFragmentManager().findFragmentByTag("MediaList");
				host.showShareDialog("MediaList", fragment.getSelectedFiles2());
			}
		}catch (Exception e){}
	}
}
