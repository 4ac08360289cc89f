/*
 * HandlerTask that carries, for one thumbnail load, the panel, the thumbnail view, the column
 * count and a target position. On completion it posts ThumbnailUpdateRunnable with the result to
 * the handler it is given. The runnable later sets this callback's handler to null.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

import com.velsania.library.tasks.HandlerTask;

class ThumbnailUpdateCallback extends HandlerTask {

    final PhotoListFragment owner;

    private final ViewGroup panel;

    private final ThumbnailsView thumbnails;

    private final int column;

    private final int position;


    ThumbnailUpdateCallback(PhotoListFragment owner, Handler handler, ViewGroup panel, ThumbnailsView thumbnails, int column, int position) {

        super(handler);

        this.owner = owner;
        this.panel = panel;
        this.thumbnails = thumbnails;
        this.column = column;
        this.position = position;
    }


    @Override
    public void execute(Handler handler, Object... result) {

        handler.post(new ThumbnailUpdateRunnable(this, panel, thumbnails, result, column, position));
    }
}
