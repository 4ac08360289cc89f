/*
 * On its own thread started by AlbumCoverLoadTask, writes a MediaInfo's entries to the media
 * database through the database helper; any exception is dropped, so a failed save is not
 * reported.
 */
package com.velsania.photo_organizer;

class MediaInfoSaveTask implements Runnable {
	private final MediaInfo mediaInfo;
	final AlbumCoverLoadTask task;

	MediaInfoSaveTask(AlbumCoverLoadTask albumCoverLoadTask, MediaInfo mediaInfo) {
		this.task = albumCoverLoadTask;
		this.mediaInfo = mediaInfo;
	}

	@Override
	public void run() {
		try {
			MainActivity.getDatabaseHelper(this.task.fragment.getActivity())
					.saveEntries(MainActivity.openMediaDatabase(this.task.fragment.getActivity()),
							this.mediaInfo);
		} catch (Exception ex) {
		}
	}
}
