/*
 * Serializable first-in, first-out queue of album loads for AlbumListFragment. pendingKeys keeps
 * arrival order, pendingBundles holds each key's parameters, and running keeps loadAlbumByPath to
 * one call in flight at a time. enqueue starts work when the queue is idle, and finishCurrent
 * drops the finished key and starts the next one.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

class RequestQueue implements Serializable {
	private ArrayList pendingKeys = null;
	private HashMap pendingBundles = null;
	private boolean running = false;

    final AlbumListFragment host;
	
	public RequestQueue(AlbumListFragment fragment) {
		host = fragment;
		pendingKeys = new ArrayList();
		pendingBundles = new HashMap();
	}
	
	private void startNext(Handler handler) {
		if(!running && pendingKeys.size() > 0) {
			try {
				running = true;
				// Always loads the head key; if the call throws, running is reset so a later
				// enqueue or finish can try again.
				host.loadAlbumByPath(handler, (Bundle) pendingBundles.get(pendingKeys.get(0)));
			} catch(Exception exception) {
				running = false;
			}
		}
	}
	
	public void clear() {
		pendingKeys.clear();
		pendingBundles.clear();
		running = false;
	}
	
	public void finishCurrent(Handler handler, Bundle params) {
		if(running) {
			int index = pendingKeys.indexOf(params.getString("TARGET_ALBUM_PATH"));
			pendingKeys.remove(index);
			// Duplicate keys share one bundle entry, holding the latest params, which is kept
			// until the last copy is removed; enqueuing X twice keeps X's bundle after the first
			// finish.
			if(!pendingKeys.contains(params.getString("TARGET_ALBUM_PATH"))) {
				pendingBundles.remove(params.getString("TARGET_ALBUM_PATH"));
			}
			running = false;
			if(pendingKeys.size() > 0) startNext(handler);
		} else {
			// A finish that arrives while idle empties the whole queue.
			clear();
		}
	}
	
	public void enqueue(Handler handler, String key, Bundle params) {
		pendingKeys.add(key);
		pendingBundles.put(key, params);
		if(!running) startNext(handler);
	}
	
	public boolean isQueued(String key) {
		boolean contain = false;
		try {
			contain = pendingKeys.contains(key);
		} catch(Exception exception) {}
		return contain;
	}
}
