/*
 * Runs on the handler thread after a file fails to delete. It rewrites the progress dialog's
 * message with the success and failure counts captured when it was posted.
 */
package com.velsania.photo_organizer;

import android.app.ProgressDialog;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class DeleteFailureUpdater implements Runnable {

	private final ArrayList files;
	private final int successCount;
	private final int failureCount;
	private final UtilityDialogFragment dialog;
	final DeleteFilesTask owner;
	
	DeleteFailureUpdater(final DeleteFilesTask owner, final int successCount, final ArrayList files, final int failureCount, final UtilityDialogFragment dialog) {
		this.owner = owner;
		this.successCount = successCount;
		this.files = files;
		this.failureCount = failureCount;
		this.dialog = dialog;
	}
	
	public void run() {
		String message = owner.fragment.getString(StringResources.message_common_wait);
		// Each count line is added only when nonzero; both use the list size as the total, e.g. 3
		// failed of 10 files.
		if (successCount != 0) {
			message = message + "\n(" + owner.fragment.getString(StringResources.succeeded) + " : " + owner.fragment.getString(StringResources.num_of_items, successCount, files.size()) + " )";
		}
		if (failureCount != 0) {
			message = message + "\n(" + owner.fragment.getString(StringResources.failed) + " : " + owner.fragment.getString(StringResources.num_of_items, failureCount, files.size()) + " )";
		}
		// The hosted dialog is cast to ProgressDialog; any exception, such as a dismissed dialog,
		// leaves the message unchanged.
		try {
			((ProgressDialog)dialog.getDialog()).setMessage(message);
		} catch (Exception e) {}
	}
}
