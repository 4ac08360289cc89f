/*
 * A handler task that posts a new UnlockOrientationSecondTask to the given handler on each
 * execute. The arguments passed to execute are ignored.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class UnlockOrientationSecondAction extends HandlerTask {

	// Reference to the containing class
	final AlbumListFragment owner;

	/*package*/ UnlockOrientationSecondAction(AlbumListFragment owner, Handler mHandler) {
		super(mHandler);
		this.owner = owner;
	}

	@Override
	public void execute(Handler mHandler, Object... args) {
		mHandler.post(new UnlockOrientationSecondTask(this));
	}

}
