/*
 * Bridges the library scan's boolean listener to a HandlerTask: each value change is passed
 * straight to the wrapped task's execute, along with that task's own handler.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

/* Photo Organizer */
class AlbumLoadCallback implements BooleanListener {
	final AlbumInfoLoader task;
	private final HandlerTask callback;

	AlbumLoadCallback(AlbumInfoLoader task, HandlerTask callback) {
		this.task = task;
		this.callback = callback;
	}

	@Override
	public void onValueChanged(boolean value) {
		this.callback.execute(this.callback.getHandler(), value);
	}
}
