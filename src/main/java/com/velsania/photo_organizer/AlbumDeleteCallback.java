/*
 * A handler task bound to an album list fragment and one album folder. When executed, it posts an
 * AlbumDeleteResultTask for that folder onto the handler it is given, and that task reports based
 * on whether the folder exists.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

class AlbumDeleteCallback extends HandlerTask {
    private final NativeFile albumFile;
    final AlbumListFragment owner;


    AlbumDeleteCallback(AlbumListFragment owner, Handler handler, NativeFile albumFile) {
        super(handler);
        this.owner = owner;
        this.albumFile = albumFile;
    }


    @Override
    public void execute(Handler handler, Object... args) {
        handler.post(new AlbumDeleteResultTask(this, albumFile));
    }
}
