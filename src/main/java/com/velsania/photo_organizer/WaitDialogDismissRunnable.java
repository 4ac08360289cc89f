/*
 * Closes the wait dialog, leaves selection mode and rebuilds the list on the handler's thread,
 * ignoring any step that fails.
 */
package com.velsania.photo_organizer;

import android.view.ViewGroup;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;

class WaitDialogDismissRunnable implements Runnable {
	final WaitDialogDismissCallback task;
	
	WaitDialogDismissRunnable(WaitDialogDismissCallback task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		try {
			((UtilityDialogFragment) task.parent.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
		} catch(Exception e) {
			// Do nothing
		}
		
		try {
			task.parent.setSelectionMode(false);
			
			// -1 is not positive, so MediaListUpdateRunnable skips its saved-scroll branch and,
			// when no row position is set, takes the branch with no scroll.
			task.parent.getArguments().putInt("LAST_MEDIALIST_SCROLL", -1);
			task.parent.getArguments().remove("CURTRENT_POSITION");
			
			task.parent.setupMediaList((ViewGroup) task.parent.getView().findViewById(Ids.fragment_media_list_media_list_panel));
		} catch(Exception e) {
			// Do nothing
		}
	}
}
