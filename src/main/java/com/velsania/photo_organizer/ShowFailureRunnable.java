/*
 * Shows the operation-failed message as a long toast, using the activity and strings of the
 * fragment that owns the MoveFileTask which created it.
 */
package com.velsania.photo_organizer;

import android.widget.Toast;

import com.velsania.resources.StringResources;

class ShowFailureRunnable implements Runnable {
	final MoveFileTask task;
	
	ShowFailureRunnable(MoveFileTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Toast.makeText(task.owner.getActivity(),
				task.owner.getString(
						StringResources.message_common_operation_failed),
				Toast.LENGTH_LONG).show();
	}
}
