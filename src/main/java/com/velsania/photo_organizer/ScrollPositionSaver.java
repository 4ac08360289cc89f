/*
 * Completion step run through DirectoryHandler after a save. It shows a failure toast when the
 * expected file is absent and restores the default orientation. It then stores each album
 * ListView's first visible position and top offset in the fragment arguments before redrawing the
 * album list.
 */
package com.velsania.photo_organizer;

import android.widget.ListView;
import android.widget.Toast;

import com.velsania.resources.StringResources;
import com.velsania.library.dialogs.UtilityDialogFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs once a save finishes: closes the wait dialog, restores orientation, records each album
 * list's scroll offset and then calls showAlbumList() on the fragment.
 */
class ScrollPositionSaver implements Runnable{
	
	/**
	 * File the save should have produced; if it does not exist when this runs, the failure toast
	 * is shown.
	 */
	private final File file;

	final DirectoryHandler host;

	ScrollPositionSaver(DirectoryHandler handler, File file) {
		host = handler;
		this.file = file;
	}
	
	@Override
	public void run(){
		// A missing WaitDialog gives null, and the failing cast or dismiss is ignored.
		try {

			((UtilityDialogFragment) host.fragment.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
		} catch (Exception e) {}
		// Check file
		if (!file.exists()) Toast.makeText(host.fragment.getActivity(), host.fragment.getString(StringResources.message_common_operation_failed), Toast.LENGTH_LONG).show();
		
		// Store scroll position
		try {
			host.fragment.getArguments().putBoolean("ORIENTATION_LOCKED", false);
			host.fragment.getActivity().setRequestedOrientation(host.fragment.getArguments().getInt("DEFAULT_ORIENTATION"));
			try {
				ArrayList albums = ((PhotoLibraryStore) host.fragment.getArguments().getSerializable("ALBUM_INFO")).getPaths();
				for (int i = 0; i <= albums.size() - 1; i++) {
					ListView list = (ListView) host.fragment.albumViews.get(albums.get(i));
					try {
						// Keys carry the album index, for example LAST_TOP_POSITION0 and
						// LAST_TOP_Y0 for the first path; a list with no children throws at
						// getChildAt(0).getTop(), so only its position is stored.
						host.fragment.getArguments().putInt("LAST_TOP_POSITION" + String.valueOf(i), list.getFirstVisiblePosition());
						host.fragment.getArguments().putInt("LAST_TOP_Y" + String.valueOf(i), list.getChildAt(0).getTop());
					} catch (Exception e1) {}
				}
			} catch (Exception e1) {}
			// Removed whether or not reading the album paths above succeeded.
			host.fragment.getArguments().remove("ALBUM_INFO");
			
			// A null anywhere in this block, such as missing arguments or no activity, skips the
			// orientation reset and the redraw.
			host.fragment.showAlbumList();
		} catch (NullPointerException exception) {}
	}
}
