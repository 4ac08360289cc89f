/*
 * Enables or disables the title panel's add-album button by whether the album directory is
 * writable, as reported by the PhotoLibraryStore stored under ALBUM_INFO in the owner fragment's
 * arguments. Any exception during the check, including a missing ALBUM_INFO entry, leaves the
 * button clickable and enabled.
 */
package com.velsania.photo_organizer;

import com.velsania.resources.Ids;

import java.io.File;

class AlbumInfoCheckTask implements Runnable {
	private final File albumDir;
	final DeferredPostTask albumFragment;

	AlbumInfoCheckTask(DeferredPostTask deferredPostTask,File albumDir) {
		this.albumFragment = deferredPostTask;
		this.albumDir=albumDir;
	}

	@Override
	public void run() {
		try {
			boolean validity = ((PhotoLibraryStore) albumFragment.owner.getArguments()
					.getSerializable("ALBUM_INFO"))
					.isPathWritable(
							albumFragment.owner.getActivity().getApplicationContext(),
									albumDir.getAbsolutePath());
			// Both clickable and enabled are set, so a non-writable path gives a button that
			// neither reacts nor looks active.
			albumFragment.owner.getActivity()
					.findViewById(
							Ids.title_panel_add_album_button)
					.setClickable(validity);
			albumFragment.owner.getActivity()
					.findViewById(
							Ids.title_panel_add_album_button)
					.setEnabled(validity);
		} catch (Exception ex) {
			albumFragment.owner.getActivity()
					.findViewById(
							Ids.title_panel_add_album_button)
					.setClickable(true);
			albumFragment.owner.getActivity()
					.findViewById(
							Ids.title_panel_add_album_button)
					.setEnabled(true);
		}
	}
}
