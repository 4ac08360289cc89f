/*
 * Runs on the Handler's thread after a crop save: dismisses the wait dialog and, if a file was
 * produced, opens the preview for it.
 */
package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;

import java.io.File;

class TrimResultRunnable implements Runnable {
	final TrimResultHandler owner;
	private final Object[] params;
	
	
	TrimResultRunnable(TrimResultHandler owner, Object[] params) {
		this.owner = owner;
		this.params = params;
	}
	
	@Override
	public void run() {
		// A missing wait dialog or fragment manager throws here and is ignored, so the preview
		// still opens.
		try {
			((UtilityDialogFragment) owner.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
		} catch (Exception e) {
			// ignore
		}
		// A null array marks a failed or empty save; otherwise params[0] is the written File.
		if (params != null) {
			owner.owner.showTrimPreview(((File) params[0]).getAbsolutePath());
		}
	}
}
