/*
 * Shows a long toast with the common operation-failed message, using the fragment reached through
 * ScanFileRunnable. It is posted to a handler when a delete fails.
 */
package com.velsania.photo_organizer;

import android.widget.Toast;

import com.velsania.resources.StringResources;

class ShowFailureToastRunnable implements Runnable {

	// The enclosing Task
	final ScanFileRunnable parent;

	/*package*/ ShowFailureToastRunnable(ScanFileRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		final Toast toast = Toast.makeText(
			parent.owner.getActivity(), 
			parent.owner.getString(StringResources.message_common_operation_failed), 
			Toast.LENGTH_LONG);
		toast.show();
	}

}
