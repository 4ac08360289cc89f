/*
 * Handles an album-load result on the handler's thread: it first dismisses the WaitDialog if one
 * is shown, then either opens the home-directory selector or reports an error string and shows the
 * album list again. Null params or a null first param select the directory-selector path.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

class AlbumResultRunnable implements Runnable {
	final AlbumResultHandler handler;
	private final Object[] params;

	AlbumResultRunnable(AlbumResultHandler handler, Object[] params) {
		this.handler = handler;
		this.params = params;
	}

	@Override
	public void run() {
		// When no WaitDialog is found, the null from findFragmentByTag throws, and the exception
		// is ignored.
		try {
			((UtilityDialogFragment) this.handler.fragment.getFragmentManager().findFragmentByTag("WaitDialog"))
					.dismiss();
		} catch (Exception ex) {
		}
		if (params == null || params[0] == null) {
			try {
				// The selector is titled with the home_directory string and given OK and Cancel
				// buttons; any failure opening it is ignored.
				Bundle args = new Bundle();
				args.putString("TITLE",
						this.handler.fragment
								.getString(StringResources.home_directory));
				args.putString("BUTTON_POSITIVE",
						this.handler.fragment
								.getString(android.R.string.ok));
				args.putString("BUTTON_NEGATIVE",
						this.handler.fragment
								.getString(android.R.string.cancel));
				((MainActivity) this.handler.fragment
						.getActivity()).showDirectorySelector("Album", args, false);
			} catch (Exception e) {
			}
			return;
		}
		// Any other first param is shown as an error string. ALBUM_INFO is removed from the
		// arguments before showAlbumList() is called.
		String errorMessage = (String) params[0];
		// The duration 1 is Toast.LENGTH_LONG, and the message is prefixed with the home_directory
		// string.
		Toast.makeText(
				this.handler.fragment.getActivity(),
				this.handler.fragment
						.getString(StringResources.home_directory)
						+ " : "
						+ errorMessage, 1).show();
		handler.fragment.getArguments().remove("ALBUM_INFO");
		this.handler.fragment.showAlbumList();
	}
}
