/*
 * Fits the video surface inside the player view while keeping the video's aspect ratio, setting
 * both the layout params and the holder's fixed buffer size.
 */
package com.velsania.photo_organizer;

class SurfaceResizer implements Runnable {
  final VideoPlayerView player;

  SurfaceResizer(VideoPlayerView player) {
    this.player = player;
  }

  public void run() {
    try {
      float viewRatio = ((float) player.viewHeight) / ((float) player.viewWidth);
      float videoRatio = ((float) player.videoHeight) / ((float) player.videoWidth);
      // If the view is relatively taller than the video, fill the width and center vertically
      // (gravity 16). For a view of 1080x1920 and a video of 1920x1080, the ratio is 0.5625,
      // giving 1080 wide by 607 high.
      if (viewRatio >= videoRatio) {
        player.layoutParams.width = player.viewWidth;
        player.layoutParams.height = (int) (((float) player.viewWidth) * videoRatio);
        player.layoutParams.gravity = 16;
        player.surfaceView.setLayoutParams(player.layoutParams);
        player.surfaceView.getHolder().setFixedSize(player.viewWidth, (int) (((float) player.viewWidth) * videoRatio));
        return;
      }
      // Otherwise fill the height and center horizontally (gravity 1). For a view of 1920x1080 and
      // a video of 1080x1920, this gives 607 wide by 1080 high.
      player.layoutParams.width = (int) (((float) player.viewHeight) / videoRatio);
      player.layoutParams.height = player.viewHeight;
      player.layoutParams.gravity = 1;
      player.surfaceView.setLayoutParams(player.layoutParams);
      player.surfaceView.getHolder().setFixedSize((int) (((float) player.viewHeight) / videoRatio), player.viewHeight);
    } catch (Exception e) {
    }
  }
}
