/*
 * Applies a decoded thumbnail to its ImageView on the handler's thread, then asks ThumbnailsView
 * to load the next position. args is cast as an ImageView followed by a Bitmap.
 */
package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

class ThumbnailUpdater implements Runnable {
  final ThumbnailPostRunnable task;
  private final int position;
  private final Object[] args;
  private final int from;
  private final int to;
  private final int mode;
  private final Handler handler;
  private final ViewGroup container;

  ThumbnailUpdater(ThumbnailPostRunnable task, int position, Object[] args, int from, int to, int mode, Handler handler, ViewGroup container) {
    this.task = task;
    this.position = position;
    this.args = args;
    this.from = from;
    this.to = to;
    this.mode = mode;
    this.handler = handler;
    this.container = container;
  }

  public void run() {
    // If the position has scrolled out of the buffered window, the bitmap is freed instead of
    // shown and args[1] is cleared.
    if (position < task.task.thumbnails.firstBuffered || position > task.task.thumbnails.lastBuffered) {
      try {
        ((Bitmap) args[1]).recycle();
        args[1] = null;
      } catch (Exception e) {
      }
    } else {
      try {
        // The bitmap shown now is detached and recycled first, so only the new one stays in
        // memory. A missing or non-bitmap drawable is skipped.
        Bitmap tmpBitmap = ((BitmapDrawable) ((ImageView) args[0]).getDrawable()).getBitmap();
        ((ImageView) args[0]).getDrawable().setCallback(null);
        ((ImageView) args[0]).setImageDrawable(null);
        tmpBitmap.recycle();
      } catch (NullPointerException e2) {
      } catch (ClassCastException e3) {
      }
      try {
        if (((Bitmap) args[1]).isRecycled()) {
          args[1] = null;
        } else {
          ((ImageView) args[0]).setImageBitmap((Bitmap) args[1]);
          ((ImageView) args[0]).getDrawable().setCallback(null);
        }
      } catch (NullPointerException e4) {
        ((Bitmap) args[1]).recycle();
        args[1] = null;
      }
    }
    // These fields are read by position: from selects the direction, to is the range start and
    // mode the range end. They are passed to loadThumbnails as start, end, direction. For example,
    // from 0 with to 5 and mode 9 continues with 6 through 9.
    if (from == 0 && to != mode) {
      task.task.thumbnails.loadThumbnails(handler, container, to + 1, mode, from);
    } else if (from == 1 && mode != to) {
      task.task.thumbnails.loadThumbnails(handler, container, to, mode - 1, from);
    } else if (from == 2 && to + task.task.thumbnails.columnCount <= mode) {
      task.task.thumbnails.loadThumbnails(handler, container, to + task.task.thumbnails.columnCount, mode, from);
    } else if (from == 3 && mode - task.task.thumbnails.columnCount >= to) {
      task.task.thumbnails.loadThumbnails(handler, container, to, mode - task.task.thumbnails.columnCount, from);
    }
  }
}
