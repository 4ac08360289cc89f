/*
 * Finishes a delete on the handler thread by updating the fragment to match. It removes the
 * deleted paths from the fragment's MediaInfo and dismisses the wait dialog. It then restores the
 * default orientation, saves the grid's scroll and column, and reloads the thumbnails. If args[1]
 * is above zero, it shows a failure dialog.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class DeleteCompleteRunnable implements Runnable {

	private final Object[] args;
	final DeleteCompleteCallback owner;
	
	DeleteCompleteRunnable(final DeleteCompleteCallback owner, final Object[] args) {
		this.owner = owner;
		this.args = args;
	}
	
	public void run() {
		// args[0] is read as a list of path strings, args[1] as an Integer count and args[2] as an
		// Integer total.
		final ArrayList remove_uri_list = (ArrayList)args[0];
		final MediaInfo results = (MediaInfo)owner.fragment.getArguments().getSerializable("MEDIA_INFO");
		for (int i = 0 ; i <= remove_uri_list.size() - 1 ; i++) {
			results.remove((String)remove_uri_list.get(i));
		}
		// The updated MediaInfo is written back under the same key, so later readers of the
		// arguments see the removals.
		owner.fragment.getArguments().putSerializable("MEDIA_INFO", results);
		// Any exception, such as no dialog with that tag, leaves the dialog as it is without
		// stopping the rest of run.
		try {
			UtilityDialogFragment wait_dialog = (UtilityDialogFragment)owner.fragment.getFragmentManager().findFragmentByTag("WaitDialog");
			wait_dialog.dismiss();
		} catch (Exception e) {}
		try {
			// The orientation lock is cleared, and the orientation stored under
			// DEFAULT_ORIENTATION is requested again.
			owner.fragment.getArguments().putBoolean("ORIENTATION_LOCKED", Boolean.valueOf(false));
			owner.fragment.getActivity().setRequestedOrientation(owner.fragment.getArguments().getInt("DEFAULT_ORIENTATION"));
			owner.fragment.setSelectionMode(false);
			ThumbnailsView current_view = (ThumbnailsView)owner.fragment.getView().findViewById(Ids.fragment_thumbnail_thumbnail_view);
			// Scroll and column are saved before reloading so the new grid can return to the same
			// place; "CURTRENT_POSITION" is dropped.
			owner.fragment.getArguments().putInt("LAST_THUMBNAIL_SCROLL", current_view.getScrollY());
			owner.fragment.getArguments().putInt("LAST_THUMBNAIL_COLUMN", current_view.getColumn());
			owner.fragment.getArguments().remove("CURTRENT_POSITION");
			owner.fragment.loadThumbnails((ViewGroup)owner.fragment.getView().findViewById(Ids.fragment_thumbnail_thumbnail_panel));
		} catch (NullPointerException e) {} catch (IllegalStateException e) {}
		// The dialog appears only for a positive count; e.g. args 2 and 10 fill num_of_items with
		// 2 and 10 after the failure text.
		if (((Integer)args[1]).intValue() > 0) {
			UtilityDialogFragment file_failure_message_dialog = new UtilityDialogFragment();
			Bundle dialog_property = new Bundle();
			dialog_property.putString("TITLE", owner.fragment.getString(android.R.string.dialog_alert_title));
			dialog_property.putString("BUTTON_POSITIVE", owner.fragment.getString(android.R.string.ok));
			dialog_property.putString("MESSAGE", owner.fragment.getString(StringResources.message_common_operation_failed) + " : " + owner.fragment.getString(StringResources.num_of_items, ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue()));
			file_failure_message_dialog.setTargetFragment(owner.fragment, 10);
			file_failure_message_dialog.setArguments(dialog_property);
			try {
				// An IllegalStateException from show is ignored, so no dialog appears.
				file_failure_message_dialog.show(owner.fragment.getActivity().getSupportFragmentManager(), "FailureMessageDialog");
			} catch (IllegalStateException e) {}
		}
	}
}
