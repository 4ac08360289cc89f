/*
 * HandlerTask that, when a file operation completes, posts OperationResultRunnable2 with the
 * result array to the given handler, so the UI work runs on that handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class OperationResultCallback extends HandlerTask {

    final PhotoListFragment owner;


    OperationResultCallback(PhotoListFragment owner, Handler handler) {

        super(handler);

        this.owner = owner;
    }


    @Override
    public void execute(Handler handler, Object... result) {

        handler.post(new OperationResultRunnable2(this, result));
    }
}
