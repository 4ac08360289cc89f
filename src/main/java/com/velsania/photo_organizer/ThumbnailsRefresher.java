/*
 * Calls loadThumbnails with its stored handler and container and the three ints in the order the
 * constructor received them. run is synchronized on this refresher, so only overlapping runs of
 * the same instance are serialized.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.ViewGroup;

class ThumbnailsRefresher implements Runnable {
  final ThumbnailsView thumbnails;
  private final Handler handler;
  private final ViewGroup container;
  private final int position;
  private final int from;
  private final int to;

  ThumbnailsRefresher(ThumbnailsView thumbnails, Handler handler, ViewGroup container, int position, int from, int to) {
    this.thumbnails = thumbnails;
    this.handler = handler;
    this.container = container;
    this.position = position;
    this.from = from;
    this.to = to;
  }

  public synchronized void run() {
    thumbnails.loadThumbnails(handler, container, position, from, to);
  }
}
