/*
 * Restores the album list view: it dismisses the wait dialog, unlocks and resets orientation from
 * the fragment arguments, stores each album list's scroll position, then redisplays the list.
 */
package com.velsania.photo_organizer;

import android.widget.ListView;

import com.velsania.library.dialogs.UtilityDialogFragment;

import java.util.ArrayList;

class RestoreStateRunnable implements Runnable {
	final RestoreStateReceiver receiver;
	
	RestoreStateRunnable(RestoreStateReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		// A missing wait dialog makes the cast or dismiss throw, which is ignored.
		try {
			((UtilityDialogFragment)receiver.owner.getFragmentManager().
					findFragmentByTag("WaitDialog")).dismiss();
		}
		catch (Exception e) { }
		try {
			receiver.owner.getArguments().putBoolean(
					"ORIENTATION_LOCKED", false);
			receiver.owner.getActivity().setRequestedOrientation(
					receiver.owner.getArguments().getInt(
							"DEFAULT_ORIENTATION"));
			try {
				PhotoLibraryStore albums = (PhotoLibraryStore)
						receiver.owner.getArguments().getSerializable("ALBUM_INFO");
				ArrayList<String> pathSets = albums.getPaths();
				// Positions are stored by album index, so album 2 writes LAST_TOP_POSITION2 and
				// LAST_TOP_Y2; an album with no view or no child row is skipped.
				for (int i = 0; i <= pathSets.size() - 1; i++) {
					ListView listView = (ListView)receiver.owner.albumViews.get(pathSets.get(i));
					try {
						receiver.owner.getArguments().putInt("LAST_TOP_POSITION" + String.valueOf(i),
								listView.getFirstVisiblePosition());
						receiver.owner.getArguments().putInt("LAST_TOP_Y" + String.valueOf(i),
								listView.getChildAt(0).getTop());
					}
					catch (Exception e) { }
				}
			} catch (Exception e) { }
			// ALBUM_INFO is removed before showAlbumList runs; only a NullPointerException from
			// this block is caught.
			receiver.owner.getArguments().remove("ALBUM_INFO");
			receiver.owner.showAlbumList();
		}
		catch (NullPointerException e) { }
	}
}
