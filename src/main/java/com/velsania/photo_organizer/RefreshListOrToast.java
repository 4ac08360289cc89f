/*
 * Follow-up to a file operation. If the file now exists, it refreshes the directory list in the
 * "DirectorySelector" dialog; otherwise it shows the operation-failed toast. In both cases it then
 * tries to dismiss the "WaitDialog" fragment.
 */
package com.velsania.photo_organizer;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.resources.StringResources;

/* Photo Organizer */
class RefreshListOrToast implements Runnable {
	final FileCheckCallback owner;
	private final NativeFile file;

	RefreshListOrToast(FileCheckCallback owner, NativeFile file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void run() {
		if (this.file.exists()) {
			UtilityDialogFragment dialog = (UtilityDialogFragment) this.owner.activity
					.getSupportFragmentManager()
					.findFragmentByTag("DirectorySelector");
			// First tries the paged layout. The ViewPager's current index picks a key from the
			// "storages" argument array, that key selects a page view from the AlbumPagerAdapter's
			// view map, and the "ListView"-tagged list in that page is refreshed. For example,
			// index 1 with storages {a, b} refreshes page b. Any failure falls back to treating
			// the dialog's content view itself as the ListView.
			try {
				((DirectoryListAdapter) ((ListView) ((View) ((AlbumPagerAdapter) ((ViewPager) dialog
						.getCustomView().findViewById(android.R.id.content))
						.getAdapter())
						.getViewMap()
						.get(dialog
								.getArguments()
								.getStringArray(
										"storages")[((ViewPager) dialog
								.getCustomView().findViewById(
										android.R.id.content))
								.getCurrentItem()])).findViewWithTag("ListView"))
						.getAdapter())
						.refresh(this.owner.activity.getApplicationContext());
			} catch (Exception mainListException) {
				((DirectoryListAdapter) ((ListView) dialog.getCustomView()
						.findViewById(android.R.id.content)).getAdapter())
						.refresh(this.owner.activity.getApplicationContext());
			}
		} else {
			Toast.makeText(
					this.owner.activity.getApplicationContext(),
					this.owner.activity
							.getString(StringResources.message_common_operation_failed),
					Toast.LENGTH_LONG).show();
		}
		// Wrapped so that a missing WaitDialog, whose lookup yields null, does not interrupt the
		// run.
		try {
			((UtilityDialogFragment) this.owner.activity.getSupportFragmentManager().findFragmentByTag(
					"WaitDialog")).dismiss();
		} catch (Exception e) {
		}
	}
}
