/*
 * Runs on the handler thread after a scan. It dismisses the wait dialog and reloads the
 * thumbnails, with each step's exceptions swallowed separately.
 */
package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;

import android.view.ViewGroup;

class ScanCompleteRunnable implements Runnable {

	final ScanCompleteCallback owner;
	
	ScanCompleteRunnable(final ScanCompleteCallback owner) {
		this.owner = owner;
	}
	
	public void run() {
		try {
			UtilityDialogFragment wait_dialog = (UtilityDialogFragment)owner.fragment.getFragmentManager().findFragmentByTag("WaitDialog");
			wait_dialog.dismiss();
		} catch (Exception e) {}
		try {
			owner.fragment.setSelectionMode(false);
			// Unlike a delete, which saves the current scroll and column, a scan stores -1 for the
			// scroll and removes the column and position keys.
			owner.fragment.getArguments().putInt("LAST_THUMBNAIL_SCROLL", -1);
			owner.fragment.getArguments().remove("LAST_THUMBNAIL_COLUMN");
			owner.fragment.getArguments().remove("CURTRENT_POSITION");
			owner.fragment.loadThumbnails((ViewGroup)owner.fragment.getView().findViewById(Ids.fragment_thumbnail_thumbnail_panel));
		} catch (Exception e) {}
	}
}
