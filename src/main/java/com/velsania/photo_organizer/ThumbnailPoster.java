/*
 * Runnable that forwards one loaded thumbnail: when run, it posts a ThumbnailApplier to the given
 * handler, so the cell update happens on that handler's thread. It passes itself as the parent,
 * which lets the applier reach the owner's list view for the loaded row range and the next load.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

class ThumbnailPoster implements Runnable
{
    final BackgroundHandler owner;
    private final int direction;
    private final int position;
    private final Handler handler;
    private final Object[] views;
    private final int start;
    private final int end;
    private final ViewGroup container;

    ThumbnailPoster(BackgroundHandler backgroundHandlerOwner, Handler handlerArg,
                           int thumbPosition, Object[] thumbViews, int firstItem,
                           int lastItem, int moveDirection, ViewGroup parent)
    {
        owner = backgroundHandlerOwner;
        handler = handlerArg;
        position = thumbPosition;
        views = thumbViews;
        start = firstItem;
        end = lastItem;
        direction = moveDirection;
        container = parent;
    }

    @Override public void run()
    {
        handler.post(new ThumbnailApplier(this, position, views,
                    start, end, direction, handler, container));
    }
}
