/*
 * Turns any callback result into a ScrollResetTask posted on the given handler; the passed
 * parameters are ignored.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class ResultCallback extends HandlerTask
{
	final MediaListFragment owner;

	ResultCallback(final MediaListFragment owner, final Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public void execute(final Handler handler, final Object... params) {
		handler.post(new ScrollResetTask(this));
	}

}
