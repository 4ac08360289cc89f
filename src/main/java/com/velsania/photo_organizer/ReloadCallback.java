/*
 * HandlerTask that, on completion, ignores the result values and posts ReloadRunnable2 to the
 * handler it is given.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class ReloadCallback extends HandlerTask {

    final PhotoListFragment owner;


    ReloadCallback(PhotoListFragment owner, Handler handler) {

        super(handler);

        this.owner = owner;
    }


    @Override
    public void execute(Handler handler, Object... result) {

        handler.post(new ReloadRunnable2(this));
    }
}
