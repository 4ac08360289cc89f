/*
 * Applies position as the new filter on the MediaInfo in the fragment arguments, then notifies the
 * callback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

class MediaPositionUpdater implements Runnable {

	private final int position;
	private final HandlerTask callback;
	final PhotoListFragment fragment;
	
	MediaPositionUpdater(final PhotoListFragment fragment, final int position, final HandlerTask callback) {
		this.fragment = fragment;
		this.position = position;
		this.callback = callback;
	}
	
	public void run() {
		try {
			MediaInfo media_info = (MediaInfo)fragment.getArguments().getSerializable("MEDIA_INFO");
			media_info.applyFilter(position);
		} catch (Exception e) {}
		// The callback runs with null arguments even if the lookup or filter threw, so the caller
		// is always notified.
		callback.execute(callback.getHandler(), (Object[])null);
	}
}
