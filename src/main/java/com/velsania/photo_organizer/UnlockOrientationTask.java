package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;

class UnlockOrientationTask implements Runnable {

	// The enclosing Task
	final UnlockOrientationAction action;

	/*package*/ UnlockOrientationTask(UnlockOrientationAction action) {
		this.action = action;
	}

	@Override
	public void run() {

		// A missing dialog or fragment manager throws, and the failure is ignored so the unlock
		// still runs.
		try {
			// Close wait dialog.
			UtilityDialogFragment waitDialog = (UtilityDialogFragment) action.owner.getFragmentManager().findFragmentByTag("WaitDialog");
			waitDialog.dismiss();
		} catch (Exception e) { }

		try {

			// Unlock orientation.
			action.owner.getArguments().putBoolean("ORIENTATION_LOCKED", false);
			// Restores the orientation saved under DEFAULT_ORIENTATION, or 0 if the key is absent.
			action.owner.getActivity().setRequestedOrientation(action.owner.getArguments().getInt("DEFAULT_ORIENTATION"));

			// Drop album info and show the album list again.
			action.owner.getArguments().remove("ALBUM_INFO");
			action.owner.showAlbumList();

		} catch (NullPointerException e) { }

	}

}
