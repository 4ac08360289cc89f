/*
 * Worker-thread hop between ThumbnailLoadTask2 and ThumbnailUpdater. It only posts the updater to
 * the handler, so the view change runs on that handler's thread. Every value is passed on
 * unchanged, with handler moved from the second argument to the seventh.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

class ThumbnailPostRunnable implements Runnable {
  final ThumbnailLoadTask2 task;
  private final Handler handler;
  private final int position;
  private final Object[] args;
  private final int from;
  private final int to;
  private final int mode;
  private final ViewGroup container;

  ThumbnailPostRunnable(ThumbnailLoadTask2 task, Handler handler, int position, Object[] args, int from, int to, int mode, ViewGroup container) {
    this.task = task;
    this.handler = handler;
    this.position = position;
    this.args = args;
    this.from = from;
    this.to = to;
    this.mode = mode;
    this.container = container;
  }

  public void run() {
    handler.post(new ThumbnailUpdater(this, position, args, from, to, mode, handler, container));
  }
}
