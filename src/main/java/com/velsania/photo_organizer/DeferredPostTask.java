/*
 * When run, posts an AlbumInfoCheckTask for the stored file onto the stored handler, so the check
 * runs later as its own message on that handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import java.io.File;

class DeferredPostTask implements Runnable {
    private final Handler handler;
    private final File file;
    final AlbumListFragment owner;


    DeferredPostTask(AlbumListFragment owner, Handler handler, File file) {
        this.owner = owner;
        this.handler = handler;
        this.file = file;
    }


    @Override
    public void run() {
        handler.post(new AlbumInfoCheckTask(this, file));
    }
}
