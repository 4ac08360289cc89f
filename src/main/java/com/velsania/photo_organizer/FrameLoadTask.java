/*
 * HandlerTask whose execute spawns a thread running FrameLoadRunnable, which hands the arguments
 * back to the supplied handler.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class FrameLoadTask extends HandlerTask {
  final VideoPlayerView owner;

  FrameLoadTask(VideoPlayerView player, Handler handler) {
    super(handler);
    this.owner = player;
  }

  public void execute(Handler handler, Object... args) {
    new Thread(new FrameLoadRunnable(this, handler, args)).start();
  }
}
