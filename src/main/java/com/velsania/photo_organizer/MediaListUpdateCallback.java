/*
 * Turns a HandlerTask result into a list rebuild by posting a MediaListUpdateRunnable that carries
 * the panel, the list view, the scroll position fixed at construction and the result arguments.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

import com.velsania.library.tasks.HandlerTask;

class MediaListUpdateCallback extends HandlerTask {
	private final MediaListView listView;
	private final ViewGroup panel;
	private final int scrollPosition;
	
	final MediaListFragment parent;
	
	MediaListUpdateCallback(MediaListFragment parent, Handler handler, ViewGroup panel, MediaListView listView, int position) {
		super(handler);
		
		this.parent = parent;
		this.panel = panel;
		this.listView = listView;
		scrollPosition = position;
	}
	
	@Override
	public void execute(Handler handler, Object... args) {
		// This posts to the handler passed in, which may differ from the one given to super.
		// args[0] must be a MediaInfo.
		handler.post(new MediaListUpdateRunnable(this, panel, listView, args, scrollPosition));
	}
}
