/*
 * Runnable that, if the owning fragment's deletePending flag is still set, clears it and shows a
 * short centered toast with the double-tap-to-delete message.
 */
package com.velsania.photo_organizer;

import android.view.Gravity;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class DoubleTapHintRunnable implements Runnable {
	final AlbumListFragment owner;
	
	DoubleTapHintRunnable(AlbumListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			// Clearing the flag first means a second run shows nothing until deletePending is set
			// again; any exception, such as a fragment with no activity, is ignored.
			if (owner.deletePending) {
				owner.deletePending = false;
				Toast toast =
						Toast.makeText(
								owner.getActivity().getApplicationContext(),
						StringResources.message_common_double_tap_to_delete, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) { }
	}
}
