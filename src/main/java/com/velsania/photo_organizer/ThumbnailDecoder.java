/*
 * Decodes one grid thumbnail on a worker thread and keeps a chain of loads moving across a range
 * of positions. It gets a bitmap from the media store or the MediaScanner database, rotates images
 * by the degrees in their description, and hands the view and bitmap to callback. When there is
 * nothing to show, it advances the chain directly by calling loadThumbnails with a range narrowed
 * according to mode.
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

class ThumbnailDecoder implements Runnable {
  final ThumbnailsView thumbnails;
  private final int position;
  private final ViewGroup container;
  private final HandlerTask callback;
  /**
   * mode sets how [from, to] shrinks after each step: 0 raises from by one, 1 lowers to by one,
   * and 2 and 3 do the same by columnCount, one grid row.
   */
  private final int mode;
  private final int from;
  private final int to;

  ThumbnailDecoder(ThumbnailsView thumbnails, int position, ViewGroup container, HandlerTask callback, int mode, int from, int to) {
    this.thumbnails = thumbnails;
    this.position = position;
    this.container = container;
    this.callback = callback;
    this.mode = mode;
    this.from = from;
    this.to = to;
  }

  public void run() {
    boolean mayBeValid;
    Bitmap bitmap = null;
    // Decoding is attempted only for local items that have a path and still lie in the buffered
    // window [firstBuffered, lastBuffered].
    if (position >= thumbnails.firstBuffered && position <= thumbnails.lastBuffered && thumbnails.mediaInfo != null && thumbnails.mediaInfo.getPath(position) != null && thumbnails.mediaInfo.isLocal(position)) {
      mayBeValid = true;
    } else {
      mayBeValid = false;
    }
    View targetView;
    try {
      // Views are tagged with their media path; a null mediaInfo throws here and is treated as
      // having no view.
      targetView = container.findViewWithTag(thumbnails.mediaInfo.getPath(position));
    } catch (NullPointerException e) {
      targetView = null;
    }
    if (targetView != null) {
      float rotation;
      // For images the description holds a rotation in degrees, and an unparsable value means no
      // rotation. For other types the description is reset to "0".
      if (MediaFiles.getMimeType(thumbnails.mediaInfo.getPath(position)).startsWith("image/")) {
        try {
          rotation = Float.parseFloat(thumbnails.mediaInfo.getDescription(position));
        } catch (Exception e2) {
          rotation = 0.0f;
        }
      } else {
        thumbnails.mediaInfo.setDescription(position, "0");
        rotation = 0.0f;
      }
      MediaScanner db = MainActivity.getDatabaseHelper(thumbnails.getContext());
      Matrix rotationMatrix = new Matrix();
      rotationMatrix.postRotate(rotation);
      // An OutOfMemoryError leaves the flag set, so decoding is attempted again
      while (mayBeValid) {
        try {
          if (thumbnails.mediaInfo.getTitle(position) != null) {
            if (MediaFiles.getMimeType(thumbnails.mediaInfo.getPath(position)).startsWith("video/")) {
              // A non-null title is parsed as the media store row id; kind 3 is MediaStore's micro
              // thumbnail size.
              bitmap = MediaStore.Video.Thumbnails.getThumbnail(thumbnails.getContext().getContentResolver(), Long.parseLong(thumbnails.mediaInfo.getTitle(position)), 3, null);
            } else {
              bitmap = MediaStore.Images.Thumbnails.getThumbnail(thumbnails.getContext().getContentResolver(), Long.parseLong(thumbnails.mediaInfo.getTitle(position)), 3, null);
            }
            // An empty or missing store thumbnail falls back to the MediaScanner database, without
            // a caption.
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
              bitmap = db.loadThumbnail(thumbnails.getContext(), thumbnails.mediaInfo.getPath(position), null, true);
            }
          } else {
            bitmap = db.loadThumbnail(thumbnails.getContext(), thumbnails.mediaInfo.getPath(position), thumbnails.mediaInfo.getCaption(position), true);
          }
          if (rotation != 0.0f) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
          }
          // The loop repeats only while the result is still empty and the position, its tagged
          // view and its local status all still hold.
          if ((bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) && position >= thumbnails.firstBuffered && position <= thumbnails.lastBuffered && thumbnails.mediaInfo != null && thumbnails.mediaInfo.getPath(position) != null && container.findViewWithTag(thumbnails.mediaInfo.getPath(position)) != null && thumbnails.mediaInfo.isLocal(position)) {
            mayBeValid = true;
          } else {
            mayBeValid = false;
          }
        } catch (NullPointerException e3) {
          mayBeValid = false;
        } catch (OutOfMemoryError e4) {
        }
      }
      // Scrolled out while decoding: the bitmap is freed, and the chain moves on to the rest of
      // the range.
      if (position < thumbnails.firstBuffered || position > thumbnails.lastBuffered) {
        try {
          bitmap.recycle();
        } catch (NullPointerException e5) {
        }
        // Example for mode 2 with columnCount 4: from 8 to 20 continues with from 12. At from 20
        // the next step would pass to, so the chain ends.
        if (mode == 0 && from != to) {
          thumbnails.loadThumbnails(callback.getHandler(), container, from + 1, to, mode);
        } else if (mode == 1 && to != from) {
          thumbnails.loadThumbnails(callback.getHandler(), container, from, to - 1, mode);
        } else if (mode == 2 && from + thumbnails.columnCount <= to) {
          thumbnails.loadThumbnails(callback.getHandler(), container, from + thumbnails.columnCount, to, mode);
        } else if (mode == 3 && to - thumbnails.columnCount >= from) {
          thumbnails.loadThumbnails(callback.getHandler(), container, from, to - thumbnails.columnCount, mode);
        }
      } else if (bitmap != null) {
        // Showing the result is left to callback; this branch does not advance the range itself.
        callback.execute(callback.getHandler(), new Object[]{targetView, bitmap});
      } else {
        try {
          // With no usable bitmap, a placeholder icon is sent instead. If even that runs out of
          // memory, the position is skipped and the chain moves on.
          callback.execute(callback.getHandler(), new Object[]{targetView, BitmapFactory.decodeResource(thumbnails.getResources(), Drawables.ic_unsupported)});
        } catch (OutOfMemoryError e6) {
          if (mode == 0 && from != to) {
            thumbnails.loadThumbnails(callback.getHandler(), container, from + 1, to, mode);
          } else if (mode == 1 && to != from) {
            thumbnails.loadThumbnails(callback.getHandler(), container, from, to - 1, mode);
          } else if (mode == 2 && from + thumbnails.columnCount <= to) {
            thumbnails.loadThumbnails(callback.getHandler(), container, from + thumbnails.columnCount, to, mode);
          } else if (mode == 3 && to - thumbnails.columnCount >= from) {
            thumbnails.loadThumbnails(callback.getHandler(), container, from, to - thumbnails.columnCount, mode);
          }
        }
      }
    } else if (mode == 0 && from != to) {
      thumbnails.loadThumbnails(callback.getHandler(), container, from + 1, to, mode);
    } else if (mode == 1 && to != from) {
      thumbnails.loadThumbnails(callback.getHandler(), container, from, to - 1, mode);
    } else if (mode == 2 && from + thumbnails.columnCount <= to) {
      thumbnails.loadThumbnails(callback.getHandler(), container, from + thumbnails.columnCount, to, mode);
    } else if (mode == 3 && to - thumbnails.columnCount >= from) {
      thumbnails.loadThumbnails(callback.getHandler(), container, from, to - thumbnails.columnCount, mode);
    }
  }
}
