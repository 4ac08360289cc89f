/*
 * Builds the thumbnail bitmap for one list row and hands it to a HandlerTask callback, together
 * with the cell view whose tag equals the row's path. When the row has a title, it is parsed as a
 * MediaStore id for the system thumbnail. Otherwise, or when that gives an empty bitmap, the app's
 * MediaScanner builds one. Images are rotated by the angle stored in the row's description. When a
 * row is skipped or dropped, the task itself asks the list view for the next row by narrowing the
 * start–end range by one in the given direction.
 */
package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import com.velsania.library.tasks.HandlerTask;
import com.velsania.resources.Drawables;

class ThumbnailLoadTask implements Runnable
{
    final MediaListView listView;
    private final int position;
    private final HandlerTask callback;
    private final ViewGroup container;
    private final int direction;
    private final int start;
    private final int end;

    ThumbnailLoadTask(MediaListView lv, int position, ViewGroup container,
                      HandlerTask callback, int direction,
                      int start, int end)
    {
        listView = lv;
        this.position = position;
        this.container = container;
        this.callback = callback;
        this.direction = direction;
        this.start = start;
        this.end = end;
    }

    @Override public void run()
    {
        View v = null;
        // Retrying only makes sense while the row is in the loaded range, has a path and is local;
        // a non-local row skips the loop and ends with the placeholder image.
        boolean doLoop = position >= listView.firstLoadedRow &&
                position <= listView.lastLoadedRow &&
                listView.dataSource != null &&
                listView.dataSource.getPath(position) != null &&
                listView.dataSource.isLocal(position);

        try
        {
            // Cells are found by a tag equal to the file path. A null data source throws
            // NullPointerException here, which leaves v null.
            v = container.findViewWithTag(listView.dataSource.getPath(position));
        }
        catch (NullPointerException e) {}

        if (v == null)
        {
            // There is no cell for this row, so the chain moves on by one row (direction 0 raises
            // start, direction 1 lowers end) and the task stops.
            if (direction == 0 && start != end)
            {
                listView.loadThumbnailsAsync(
                        callback.getHandler(), container, start + 1,
                        end, direction);
            }
            else if (direction == 1 && end != start)
            {
                listView.loadThumbnailsAsync(
                        callback.getHandler(), container, start,
                        end - 1, direction);
            }

            return;
        }

        float rotation = 0;

        if (MediaFiles.getMimeType(listView.dataSource.getPath(position))
                .startsWith("image/"))
        {
            try
            {
                // The description is read as a rotation in degrees for Matrix.postRotate; missing
                // or unparsable text leaves it at 0.
                rotation = Float.parseFloat(listView.dataSource.getDescription(position));
            }
            catch (Exception e) {}
        }
        else
        {
            // Non-image rows get description "0", which records no rotation.
            listView.dataSource.setDescription(position, "0");
        }

        MediaScanner mediaDatabase =
                MainActivity.getDatabaseHelper(listView.getContext());
        Matrix bmpMat = new Matrix();
        bmpMat.postRotate(rotation);
        Bitmap bmp = null;

        // Retry while the row is still visible and no usable bitmap was produced
        while (doLoop)
        {
            try
            {
                // A non-null title is parsed as the MediaStore row id used to fetch the system
                // thumbnail.
                if (listView.dataSource.getTitle(position) != null)
                {
                    if (MediaFiles.getMimeType(listView.dataSource.getPath(position))
                            .startsWith("video/"))
                    {
                        bmp = MediaStore.Video.Thumbnails.getThumbnail(
                                listView.getContext().getContentResolver(),
                                Long.parseLong(listView.dataSource.getTitle(position)),
                                MediaStore.Video.Thumbnails.MICRO_KIND,
                                null);
                    }
                    else
                    {
                        bmp = MediaStore.Images.Thumbnails.getThumbnail(
                                listView.getContext().getContentResolver(),
                                Long.parseLong(listView.dataSource.getTitle(position)),
                                MediaStore.Video.Thumbnails.MICRO_KIND,
                                null);
                    }

                    // The system may return null or an empty bitmap, so the MediaScanner thumbnail
                    // is tried next, without the caption.
                    if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0)
                    {
                        bmp = mediaDatabase.loadThumbnail(
                                listView.getContext(),
                                listView.dataSource.getPath(position), null, true);
                    }
                }
                else
                {
                    bmp = mediaDatabase.loadThumbnail(
                            listView.getContext(),
                            listView.dataSource.getPath(position),
                            listView.dataSource.getCaption(position), true);
                }

                // Rotation creates a new filtered bitmap; for example, an angle of 90 degrees
                // swaps the width and height.
                if (rotation != 0)
                {
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                            bmp.getHeight(), bmpMat, true);
                }

                // Looping continues only while the bitmap is still unusable and the row is still
                // loaded, has a path, still has a tagged cell and is local.
                doLoop = (bmp == null ||
                        bmp.getWidth() <= 0 ||
                        bmp.getHeight() <= 0) &&
                        (position >= listView.firstLoadedRow) &&
                        (position <= listView.lastLoadedRow) &&
                        listView.dataSource != null &&
                        listView.dataSource.getPath(position) != null &&
                        container.findViewWithTag(
                                listView.dataSource.getPath(position)) != null &&
                        listView.dataSource.isLocal(position);
            }
            catch (NullPointerException e)
            {
                // Any NullPointerException, such as from a null bitmap during rotation, ends the
                // retries. An OutOfMemoryError, caught below, leaves doLoop true, so the load is
                // tried again.
                doLoop = false;
            }
            catch (OutOfMemoryError e) {}
        }

        // If the row scrolled away during loading, the bitmap is recycled and the chain moves on
        // instead of showing it.
        if (position < listView.firstLoadedRow ||
                position > listView.lastLoadedRow)
        {
            try
            {
                bmp.recycle();
            }
            catch (NullPointerException e) {}

            if (direction == 0 && start != end)
            {
                listView.loadThumbnailsAsync(
                        callback.getHandler(), container, start + 1,
                        end, direction);
            }
            else if (direction == 1 && end != start)
            {
                listView.loadThumbnailsAsync(
                        callback.getHandler(), container, start,
                        end - 1, direction);
            }

            return;
        }

        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0)
        {
            // On success, the cell and bitmap go to the callback; this path does not itself
            // request the next row.
            callback.execute(callback.getHandler(), v, bmp);
            return;
        }

        // Fall back to the "unsupported" placeholder image
        try
        {
            callback.execute(
                    callback.getHandler(), v, BitmapFactory.decodeResource(
                            listView.getResources(), Drawables.ic_unsupported));
        }
        catch (OutOfMemoryError e)
        {
            // If even the placeholder cannot be decoded, the chain moves on without updating the
            // cell.
            if (direction == 0 && start != end)
            {
                listView.loadThumbnailsAsync(
                        callback.getHandler(), container, start + 1,
                        end, direction);
            }
            else if (direction == 1 && end != start)
            {
                listView.loadThumbnailsAsync(
                        callback.getHandler(), container, start,
                        end - 1, direction);
            }
        }
    }
}
