package com.velsania.photo_organizer;

import android.preference.PreferenceManager;

import com.velsania.resources.Ids;

/**
 * Stacks album list, then the mode's list, then the viewer into the same panel. Each later
 * transaction is added to the back stack under the previous tag, so Back returns one level.
 */
class ShowAlbumFragmentsRunnable implements Runnable {
	final PanelSwapCallback callback;

	ShowAlbumFragmentsRunnable(final PanelSwapCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			final AlbumListFragment albumListFragment = new AlbumListFragment();
			albumListFragment.g(((MainActivity) callback.host).state);
			// The album list is placed first. The later transactions name "Album" or the list tag,
			// so this order must be kept.
			callback.host.f().a().a().a(Ids.fragment_panel, albumListFragment, "Album").b();
			final int mode = PreferenceManager.getDefaultSharedPreferences(callback.host.getApplicationContext()).getInt("PREFERENCE_MODE", 0);
			// Mode 0 stacks Thumbnail then Media. Any other mode stacks MediaList then Media.
			if (mode == 0) {
				final PhotoListFragment photoListFragment = new PhotoListFragment();
				photoListFragment.g(((MainActivity) callback.host).state);
				callback.host.f().a().a("Album").b(Ids.fragment_panel, photoListFragment, "Thumbnail").b();
				final MediaViewerFragment mediaViewerFragment = new MediaViewerFragment();
				mediaViewerFragment.g(((MainActivity) callback.host).state);
				callback.host.f().a().a("Thumbnail").b(Ids.fragment_panel, mediaViewerFragment, "Media").b();
			} else {
				final MediaListFragment mediaListFragment = new MediaListFragment();
				mediaListFragment.g(((MainActivity) callback.host).state);
				callback.host.f().a().a("Album").b(Ids.fragment_panel, mediaListFragment, "MediaList").b();
				final MediaViewerFragment mediaViewerFragment = new MediaViewerFragment();
				mediaViewerFragment.g(((MainActivity) callback.host).state);
				callback.host.f().a().a("MediaList").b(Ids.fragment_panel, mediaViewerFragment, "Media").b();
			}
		} catch (final IllegalStateException e) {
		} catch (final Exception e) {
			callback.host.finish();
		}
	}
}
