/*
 * Runs on a fresh thread only to post a VideoPreviewUpdate with the task's arguments to the given
 * handler, so the update itself runs on that handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

class FrameLoadRunnable implements Runnable {
  final FrameLoadTask owner;
  private final Handler handler;
  private final Object[] args;

  FrameLoadRunnable(FrameLoadTask task, Handler handler, Object[] args) {
    this.owner = task;
    this.handler = handler;
    this.args = args;
  }

  public void run() {
    handler.post(new VideoPreviewUpdate(this, args));
  }
}
