/*
 * Keeps the player's MediaPlayer bound to the surface as it is created, changed and destroyed.
 * Exceptions, such as those from a released or nulled player, are swallowed.
 */
package com.velsania.photo_organizer;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
  final VideoPlayerView player;

  SurfaceCallback(VideoPlayerView player) {
    this.player = player;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    try {
      player.mediaPlayer.setDisplay(holder);
    } catch (Exception e) {
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {
    try {
      player.mediaPlayer.setDisplay(holder);
    } catch (Exception e) {
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    try {
      player.mediaPlayer.setDisplay(null);
    } catch (Exception e) {
    }
    // Losing the surface of a prepared video restarts it about half a second earlier, through
    // rewind.
    if (player.prepared) {
      player.rewind();
    }
  }
}
