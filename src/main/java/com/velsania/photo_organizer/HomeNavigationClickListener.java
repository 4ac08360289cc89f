/*
 * Closes the dialog, then rescans through the Home fragment when it exists, or shows the album
 * list's empty state otherwise.
 */
package com.velsania.photo_organizer;

import android.view.View;

import com.velsania.library.dialogs.UtilityDialogFragment;

class HomeNavigationClickListener implements View.OnClickListener {
	private final UtilityDialogFragment dialog;
	final MainActivity host;

	HomeNavigationClickListener(final MainActivity host, final UtilityDialogFragment dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		try {
			// A failed dismiss is ignored so the navigation below still runs.
			dialog.dismiss();
		} catch (final Exception e) {
		}
		try {
			// If the Album fragment is missing too, the exception is swallowed and nothing
			// happens.
			if (host.getSupportFragmentManager().findFragmentByTag("Home") != null) {
				((HomeDirectoryFragment)host.getSupportFragmentManager().findFragmentByTag("Home")).waitAndScan();
			} else {
				((AlbumListFragment) host.getSupportFragmentManager().findFragmentByTag("Album")).showEmptyState();
			}
		} catch (final Exception e) {
		}
	}
}
