/*
 * Holds the arguments of one MediaListView.loadThumbnailsAsync call (handler, container, row range
 * and direction), so that the call can be posted or scheduled as a Runnable and replayed later
 * unchanged.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

class GridRefreshTask implements Runnable
{
    final MediaListView listView;
    private final int direction;
    private final Handler handler;
    private final int start;
    private final int end;
    private final ViewGroup container;

    GridRefreshTask(MediaListView lv, Handler haArg, ViewGroup parent,
                    int first, int last, int moveDirection)
    {
        listView = lv;
        handler = haArg;
        container = parent;
        start = first;
        end = last;
        direction = moveDirection;
    }

    /**
     * Synchronized on this task instance, so two threads running the same task cannot overlap.
     */
    @Override public synchronized void run()
    {
        listView.loadThumbnailsAsync(
                handler, container, start, end, direction);
    }
}
