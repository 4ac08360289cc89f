/*
 * Finishes a file operation on the handler's thread. It closes the wait dialog, unlocks the
 * orientation, leaves selection mode, rebuilds the list at its current scroll and reports any
 * failures in a dialog.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

class OperationResultRunnable implements Runnable {
	private final Object[] args;
	
	final OperationResultHandlerCallback task;
	
	OperationResultRunnable(OperationResultHandlerCallback task, Object[] args) {
		this.task = task;
		this.args = args;
	}
	
	@Override
	public void run() {
		try {
			((UtilityDialogFragment) task.parent.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
		} catch(Exception e) {
			// Do nothing
		}
		
		try {
			task.parent.getArguments().putBoolean("ORIENTATION_LOCKED", false);
			task.parent.getActivity().setRequestedOrientation(task.parent.getArguments().getInt("DEFAULT_ORIENTATION"));
			task.parent.setSelectionMode(false);
			
			MediaListView list = (MediaListView) task.parent.getView().findViewById(Ids.fragment_media_list_media_list_view);
			// The scroll is saved before setupMediaList so that MediaListUpdateRunnable can
			// restore it when it is positive.
			task.parent.getArguments().putInt("LAST_MEDIALIST_SCROLL", list.getScrollY());
			task.parent.getArguments().remove("CURTRENT_POSITION");
			
			task.parent.setupMediaList((ViewGroup) task.parent.getView().findViewById(Ids.fragment_media_list_media_list_panel));
		} catch(NullPointerException e) {
			// Do nothing
		} catch(IllegalStateException e) {
			// Do nothing
		}
		
		// args[0] is the failure count and args[1] the total, and both must be non-null Integers.
		// With 2 failures of 10, the message uses num_of_items formatted from 2 and 10.
		if(((Integer) args[0]) > 0) {
			UtilityDialogFragment dialog = new UtilityDialogFragment();
			Bundle param = new Bundle();
			param.putString("TITLE", task.parent.getString(android.R.string.dialog_alert_title));
			param.putString("BUTTON_POSITIVE", task.parent.getString(android.R.string.ok));
			param.putString("MESSAGE", task.parent.getString(StringResources.message_common_operation_failed) + " : " + task.parent.getString(StringResources.num_of_items, ((Integer) args[0]), ((Integer) args[1])));
			// Request code 10 identifies this dialog to the target fragment.
			dialog.setTargetFragment(task.parent, 10);
			dialog.setArguments(param);
			try {
				// show throws IllegalStateException after the activity has saved its state, and
				// the message is then dropped.
				dialog.show(task.parent.getActivity().getSupportFragmentManager(), "FailureMessageDialog");
			} catch (IllegalStateException e) {
				// Do nothing
			}
		}
	}
}
