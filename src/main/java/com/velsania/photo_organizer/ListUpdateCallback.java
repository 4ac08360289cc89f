/*
 * Hands a batch removal result back to the handler's thread by posting a RemoveItemsTask with the
 * same parameters, so the list update runs there.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class ListUpdateCallback extends HandlerTask
{
	final MediaListFragment owner;

	ListUpdateCallback(final MediaListFragment owner, final Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public void execute(final Handler handler, final Object... params) {
		handler.post(new RemoveItemsTask(this, params));
	}

}
