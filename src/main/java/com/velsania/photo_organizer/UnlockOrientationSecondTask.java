package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;

class UnlockOrientationSecondTask implements Runnable {

	// The enclosing Task
	final UnlockOrientationSecondAction action;

	/*package*/ UnlockOrientationSecondTask(UnlockOrientationSecondAction action) {
		this.action = action;
	}

	@Override
	public void run() {

		// Dismissal failures are ignored so the unlock still happens.
		try {
			// Close wait dialog.
			UtilityDialogFragment waitDialog = (UtilityDialogFragment) action.owner.getFragmentManager().findFragmentByTag("WaitDialog");
			waitDialog.dismiss();
		} catch (Exception e) { }

		try {

			// Unlock orientation.
			action.owner.getArguments().putBoolean("ORIENTATION_LOCKED", false);
			// Uses 0 when DEFAULT_ORIENTATION was never stored.
			action.owner.getActivity().setRequestedOrientation(action.owner.getArguments().getInt("DEFAULT_ORIENTATION"));

			// Drop album info and show the album list again.
			action.owner.getArguments().remove("ALBUM_INFO");
			action.owner.showAlbumList();

		} catch (NullPointerException e) { }

	}

}
