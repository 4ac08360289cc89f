/*
 * Re-sorts the fragment's MEDIA_INFO by the key the chosen dialog item maps to, then fires the
 * callback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.tasks.HandlerTask;

class MediaInfoActionRunnable implements Runnable {
	private final UtilityDialogFragment dialog;
	private final int index;
	private final HandlerTask callback;
	
	final MediaListFragment parent;
	
	MediaInfoActionRunnable(MediaListFragment parent, UtilityDialogFragment dialog, int index, HandlerTask callback) {
		this.parent = parent;
		
		this.dialog = dialog;
		this.index = index;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// index picks an entry of the dialog's "list" int array, and a bad index or a missing
		// argument is swallowed.
		try {
			((MediaInfo)parent.getArguments().getSerializable("MEDIA_INFO")).sort(parent.getActivity(), dialog.getArguments().getIntArray("list")[index]);
		} catch(Exception e) {
			// Do nothing
		}
		
		// This sits outside the try, so the callback fires with null whether or not the sort
		// succeeded.
		callback.execute(callback.getHandler(), null);
	}
}
