/*
 * Saves the given MediaInfo entries to the media database through the loader's fragment activity.
 * Any exception is swallowed, so a failed save does not affect loading.
 */
package com.velsania.photo_organizer;

class MediaInfoSaver implements Runnable {

	private final MediaInfo mediaInfo;
	final MediaInfoLoader owner;

	MediaInfoSaver(final MediaInfoLoader owner, final MediaInfo mediaInfo) {
		this.owner = owner;
		this.mediaInfo = mediaInfo;
	}

	public void run() {
		try {
			MainActivity.getDatabaseHelper(owner.fragment.getActivity()).saveEntries(MainActivity.openMediaDatabase(owner.fragment.getActivity()), mediaInfo);
		} catch (Exception e) {}
	}

}
