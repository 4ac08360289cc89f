/*
 * HandlerTask for delivering a decoded thumbnail. execute starts a thread that posts a
 * ThumbnailUpdater to the given handler, carrying the arguments along with the position, the range
 * values, the direction value and the container that the updater needs to continue the load chain.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

import com.velsania.library.tasks.HandlerTask;

class ThumbnailLoadTask2 extends HandlerTask {
  final ThumbnailsView thumbnails;
  private final int position;
  private final int from;
  private final int to;
  private final int mode;
  private final ViewGroup container;

  ThumbnailLoadTask2(ThumbnailsView thumbnails, Handler handler, int position, int from, int to, int mode, ViewGroup container) {
    super(handler);
    this.thumbnails = thumbnails;
    this.position = position;
    this.from = from;
    this.to = to;
    this.mode = mode;
    this.container = container;
  }

  public void execute(Handler handler, Object... args) {
    new Thread(new ThumbnailPostRunnable(this, handler, position, args, from, to, mode, container)).start();
  }
}
