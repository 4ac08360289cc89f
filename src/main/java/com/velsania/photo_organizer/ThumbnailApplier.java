/*
 * Applies one loaded thumbnail to its grid cell and then continues a chained thumbnail load. The
 * shared array holds the target ImageView at index 0 and the loaded Bitmap at index 1. If the row
 * has left the owner's loaded range, the bitmap is recycled instead of shown. Either way, the next
 * step of the chain is requested by narrowing the start–end range by one.
 */
package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

class ThumbnailApplier implements Runnable
{
    final ThumbnailPoster parent;
    private final int position;
    private final Object[] views;
    private final int direction;
    private final int start;
    private final int end;
    private final Handler handler;
    private final ViewGroup container;

    ThumbnailApplier(ThumbnailPoster parentPoster, int position,
                          Object[] loadedViews, int direction, int start,
                          int end, Handler handler, ViewGroup container)
    {
        parent = parentPoster;
        this.position = position;
        views = loadedViews;
        this.direction = direction;
        this.start = start;
        this.end = end;
        this.handler = handler;
        this.container = container;
    }

    @Override public void run()
    {
        // Rows outside firstLoadedRow..lastLoadedRow are no longer loaded, so the bitmap is
        // discarded rather than displayed.
        if (position < parent.owner.view.firstLoadedRow ||
                position > parent.owner.view.lastLoadedRow)
        {
            // Row scrolled out of range: drop the loaded bitmap
            try
            {
                ((Bitmap)views[1]).recycle();
                views[1] = null;
            }
            catch (Exception e) {}

            // Direction 0 walks forward and direction 1 walks backward. With start 3 and end 6,
            // direction 0 requests rows 4..6 and direction 1 requests rows 3..5; the chain stops
            // once start equals end.
            if (direction == 0 && start != end)
            {
                parent.owner.view.loadThumbnailsAsync(
                        handler, container, start + 1, end, direction);
            }
            else if (direction == 1 && end != start)
            {
                parent.owner.view.loadThumbnailsAsync(
                        handler, container, start, end - 1, direction);
            }

            return;
        }

        // Release the bitmap currently shown before replacing it
        try
        {
            // This throws NullPointerException or ClassCastException when the view has no drawable
            // or a non-bitmap one, and in that case there is nothing to recycle.
            Bitmap bmp = ((BitmapDrawable)
                    ((ImageView)views[0]).getDrawable()).getBitmap();
            ((ImageView)views[0]).getDrawable().setCallback(null);
            ((ImageView)views[0]).setImageDrawable(null);
            bmp.recycle();
        }
        catch (NullPointerException | ClassCastException e) {}

        try
        {
            // A null bitmap makes this throw NullPointerException, which is handled below by
            // clearing the slot.
            if (!((Bitmap)views[1]).isRecycled())
            {
                ((ImageView)views[0]).setImageBitmap((Bitmap)views[1]);
                ((BitmapDrawable)((ImageView)views[0])
                        .getDrawable()).setCallback(null);
            }
            else
            {
                views[1] = null;
            }
        }
        catch (NullPointerException e)
        {
            if (views[1] != null)
            {
                ((Bitmap)views[1]).recycle();
            }
            views[1] = null;
        }

        if (direction == 0 && start != end)
        {
            parent.owner.view.loadThumbnailsAsync(
                    handler, container, start + 1, end, direction);
        }
        else if (direction == 1 && end != start)
        {
            parent.owner.view.loadThumbnailsAsync(
                    handler, container, start, end - 1, direction);
        }
    }
}
