/*
 * Moves thumbnail work off the caller's thread. Each execute call starts a new thread running a
 * ThumbnailPoster, which receives this task, the Handler given to execute, the four integer
 * arguments, the execute payload and the container.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

import com.velsania.library.tasks.HandlerTask;

class BackgroundHandler extends HandlerTask {
    final MediaListView view;
    private final int arg1;
    private final int arg2;
    private final int arg3;
    private final int arg4;
    private final ViewGroup container;

    BackgroundHandler(MediaListView view, Handler handler, final int arg1, final int arg2, final int arg3, final int arg4, final ViewGroup container) {
        super(handler);
        this.view = view;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.container = container;
    }
    @Override
    public void execute(Handler handler, Object... obj) {
        Thread th = new Thread(new ThumbnailPoster(this, handler, arg1, obj, arg2, arg3, arg4, container));
        th.start();
    }
}
