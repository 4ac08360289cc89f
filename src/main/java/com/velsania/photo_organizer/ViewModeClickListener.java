/*
 * Closes the submenu and opens the album selector for the list fragment of the current
 * PREFERENCE_MODE, with an empty bundle and false as the last argument.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

class ViewModeClickListener implements View.OnClickListener {
	private final MainActivity host;

	ViewModeClickListener(final MainActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(final View v) {
		host.closeSubMenu();
		try{
			final int mode = PreferenceManager.getDefaultSharedPreferences(host.getApplicationContext()).getInt("PREFERENCE_MODE", 0);
			if (mode == 0) {
				host.showAlbumSelector("Thumbnail", new Bundle(), false);
			} else {
				host.showAlbumSelector("MediaList", new Bundle(), false);
			}
		}catch (Exception e){}
	}
}
