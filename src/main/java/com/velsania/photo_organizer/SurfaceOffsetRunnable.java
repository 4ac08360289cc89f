/*
 * Shifts the video surface sideways with padding. A positive offset pads the left side; zero or a
 * negative one pads the right, so -30 gives right padding 30. A NullPointerException after release
 * is ignored.
 */
package com.velsania.photo_organizer;

class SurfaceOffsetRunnable implements Runnable {
  final VideoPlayerView player;
  private final int offset;

  SurfaceOffsetRunnable(VideoPlayerView player, int offset) {
    this.player = player;
    this.offset = offset;
  }

  public void run() {
    try {
      if (offset <= 0) {
        player.surfaceView.setPadding(0, 0, -offset, 0);
      } else {
        player.surfaceView.setPadding(offset, 0, 0, 0);
      }
    } catch (NullPointerException e) {
    }
  }
}
