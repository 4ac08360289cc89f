/*
 * Dismisses the fragment's wait dialog and redisplays the album list, a shorter form of
 * RestoreStateRunnable that leaves orientation and scroll state alone.
 */
package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;

class WaitDismissRunnable implements Runnable {
	final WaitDismissReceiver receiver;
	
	WaitDismissRunnable(WaitDismissReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		try {
			((UtilityDialogFragment)receiver.owner.getFragmentManager().
					findFragmentByTag("WaitDialog")).dismiss();
		}
		catch (Exception e) { }
		// ALBUM_INFO is dropped before showAlbumList runs; these two steps are outside any try
		// block.
		receiver.owner.getArguments().remove("ALBUM_INFO");
		receiver.owner.showAlbumList();
	}
}
