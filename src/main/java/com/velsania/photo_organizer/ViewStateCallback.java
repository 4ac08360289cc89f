/*
 * A handler task for the album list fragment that, when executed, posts a ViewStateRestorer onto
 * the handler it is given.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class ViewStateCallback extends HandlerTask {
    final AlbumListFragment owner;


    ViewStateCallback(AlbumListFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }


    @Override
    public void execute(Handler handler, Object... args) {
        handler.post(new ViewStateRestorer(this));
    }
}
