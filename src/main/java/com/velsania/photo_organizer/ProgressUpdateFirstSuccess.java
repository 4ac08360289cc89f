/*
 * Updates the progress dialog's message after a move in FileCopyTask's first group succeeds, from
 * the counts captured when it was posted. It appends a succeeded line and a failed line to the
 * wait text, each only when its count is above zero.
 */
package com.velsania.photo_organizer;

import android.app.ProgressDialog;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class ProgressUpdateFirstSuccess implements Runnable {
	
	final FileCopyTask task;
	private final int						succeededCount;
	private final ArrayList					items;
	private final int						failedCount;
	private final UtilityDialogFragment		dialogHolder;
	
	ProgressUpdateFirstSuccess(FileCopyTask task, int succeededCount, ArrayList items, int failedCount, UtilityDialogFragment dialogHolder) {
		
		this.task = task;
		this.succeededCount = succeededCount;
		this.items = items;
		this.failedCount = failedCount;
		this.dialogHolder = dialogHolder;
		
	}
	
	@Override
	public void run() {
		
		String text = task.fragment.getString(StringResources.message_common_wait);
		
		// For example, 2 failures among 10 items format num_of_items with 2 and 10 on the failed
		// line below.
		if (succeededCount != 0)
			text = text + "\n" + "(" + task.fragment.getString(StringResources.succeeded) + " : " + task.fragment.getString(StringResources.num_of_items, succeededCount, items.size()) + " )";
		
		if (failedCount != 0)
			text = text + "\n" + "(" + task.fragment.getString(StringResources.failed) + " : " + task.fragment.getString(StringResources.num_of_items, failedCount, items.size()) + " )";
		
		// If the dialog is gone or is not a ProgressDialog, the exception is swallowed and this
		// update is lost.
		try {
			((ProgressDialog) dialogHolder.getDialog()).setMessage(text);
			
		} catch (Exception e) {
		}
		
	}
	
}
