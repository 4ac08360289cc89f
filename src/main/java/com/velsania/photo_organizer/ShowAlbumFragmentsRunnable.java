/*
 * Builds a three-level fragment stack: the album list at the bottom, a list of the album's items,
 * and the media viewer on top. PREFERENCE_MODE 0 picks PhotoListFragment tagged Thumbnail, any
 * other value MediaListFragment tagged MediaList, and each fragment gets the activity's state
 * bundle as its arguments.
 */
package com.velsania.photo_organizer;

import android.preference.PreferenceManager;

import com.velsania.resources.Ids;

class ShowAlbumFragmentsRunnable implements Runnable {
	final PanelSwapCallback callback;

	ShowAlbumFragmentsRunnable(final PanelSwapCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// commit throws IllegalStateException once the activity has saved its state; that case is
		// ignored, while any other failure closes the activity.
		try {
			final AlbumListFragment albumListFragment = new AlbumListFragment();
			albumListFragment.setArguments(((MainActivity) callback.host).state);
			// Added without a back-stack entry, so it stays as the base when the user backs out of
			// the list.
			callback.host.getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(Ids.fragment_panel, albumListFragment, "Album").commit();
			final int mode = PreferenceManager.getDefaultSharedPreferences(callback.host.getApplicationContext()).getInt("PREFERENCE_MODE", 0);
			if (mode == 0) {
				final PhotoListFragment photoListFragment = new PhotoListFragment();
				photoListFragment.setArguments(((MainActivity) callback.host).state);
				callback.host.getSupportFragmentManager().beginTransaction().addToBackStack("Album").replace(Ids.fragment_panel, photoListFragment, "Thumbnail").commit();
				final MediaViewerFragment mediaViewerFragment = new MediaViewerFragment();
				mediaViewerFragment.setArguments(((MainActivity) callback.host).state);
				// Replacing with back-stack names lets Back go from the viewer to the thumbnails
				// and then to the album list.
				callback.host.getSupportFragmentManager().beginTransaction().addToBackStack("Thumbnail").replace(Ids.fragment_panel, mediaViewerFragment, "Media").commit();
			} else {
				final MediaListFragment mediaListFragment = new MediaListFragment();
				mediaListFragment.setArguments(((MainActivity) callback.host).state);
				callback.host.getSupportFragmentManager().beginTransaction().addToBackStack("Album").replace(Ids.fragment_panel, mediaListFragment, "MediaList").commit();
				final MediaViewerFragment mediaViewerFragment = new MediaViewerFragment();
				mediaViewerFragment.setArguments(((MainActivity) callback.host).state);
				callback.host.getSupportFragmentManager().beginTransaction().addToBackStack("MediaList").replace(Ids.fragment_panel, mediaViewerFragment, "Media").commit();
			}
		} catch (final IllegalStateException e) {
		} catch (final Exception e) {
			callback.host.finish();
		}
	}
}
