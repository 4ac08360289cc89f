/*
 * Dismisses the wait dialog and, when the first param is true, drops the cached library and
 * redraws the album list.
 */
package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;

class DismissWaitRunnable implements Runnable {
	private final Object[] params;
	final DismissWaitCallback callback;

	DismissWaitRunnable(final DismissWaitCallback callback, final Object[] params) {
		this.callback = callback;
		this.params = params;
	}

	@Override
	public void run() {
		// params must be non-null with a Boolean first element; a null array or null value throws
		// here, outside any catch.
		if (((Boolean) params[0])) {
			try {
				((MainActivity) callback.host).state.remove("ALBUM_INFO");
				((AlbumListFragment) callback.host.getSupportFragmentManager().findFragmentByTag("Album")).showAlbumList();
			} catch (final Exception e1) {
			}
		}
		try {
			final UtilityDialogFragment mDialog1 = (UtilityDialogFragment) callback.host.getSupportFragmentManager().findFragmentByTag("WaitDialog");
			mDialog1.dismiss();
		} catch (final Exception e) {
		}
	}
}
