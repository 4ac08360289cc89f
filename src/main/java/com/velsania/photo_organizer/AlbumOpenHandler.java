/*
 * Adapts album creation to the HandlerTask callback: execute posts an AlbumCreateRunnable onto the
 * given Handler. It passes this object along so the runnable can reach the list fragment through
 * the package-visible fragment field.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

class AlbumOpenHandler extends HandlerTask {
    final MediaListFragment fragment;
    private final NativeFile file;
    private final UtilityDialogFragment progressFragment;

    AlbumOpenHandler(MediaListFragment fragment, Handler handler, final NativeFile file, final UtilityDialogFragment progressFragment) {
        super(handler);
        this.fragment = fragment;
        this.file = file;
        this.progressFragment = progressFragment;
    }
    @Override
    public void execute(Handler handler, Object... obj) {
        handler.post(new AlbumCreateRunnable(this, file, progressFragment));
    }
}
