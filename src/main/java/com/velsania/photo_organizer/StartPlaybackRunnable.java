/*
 * Posted retry that simply calls play on the player again.
 */
package com.velsania.photo_organizer;

class StartPlaybackRunnable implements Runnable {
  final VideoPlayerView player;

  StartPlaybackRunnable(VideoPlayerView player) {
    this.player = player;
  }

  public void run() {
    player.play();
  }
}
