package com.velsania.photo_organizer;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Runs once preparation ends. It wires the controls, fits the surface to the video's aspect ratio,
 * then starts playback.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoPlayerSetup owner;

	/**
	 * Constructs a listener that will be activated when the media player
	 * has finished preparing.
	 * 
	 * @param owner Task that called the listener
	 */
	VideoPreparedListener(VideoPlayerSetup owner){
		this.owner = owner;
	}
	
	/**
	 * Activates the MediaController, sets the video size and view size, and starts the video playback
	 */
	public void onPrepared(MediaPlayer mediaPlayer){
		// Set the listener for showing and hiding the MediaController view
		owner.owner.setOnClickListener(new ControllerToggleListener(this));
		// Link the mediaController to media player
		owner.owner.mediaController.setMediaPlayer(new MediaPlayerController(this));
		// Enable the MediaController
		owner.owner.mediaController.setEnabled(true);
		// Store the sizes of the view and the video
		int viewWidth = owner.owner.viewWidth = owner.owner.getWidth();
		int viewHeight = owner.owner.viewHeight = owner.owner.getHeight();
		int videoWidth = owner.owner.videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = owner.owner.videoHeight = mediaPlayer.getVideoHeight();
		// Compare the aspect ratios of the view and the video
		float xFactor = (float)viewHeight/viewWidth;
		float yFactor = (float)videoHeight/videoWidth;
		if(xFactor >= yFactor){
			owner.owner.layoutParams = new FrameLayout.LayoutParams(viewWidth,(int)(viewWidth*yFactor));
			owner.owner.layoutParams.gravity = Gravity.CENTER_VERTICAL;
			owner.owner.surfaceView.setLayoutParams(owner.owner.layoutParams);
			owner.owner.surfaceView.getHolder().setFixedSize(viewWidth, (int)(viewWidth*yFactor));
		} else {
			owner.owner.layoutParams = new FrameLayout.LayoutParams((int)(viewHeight/yFactor),viewHeight);
			owner.owner.layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			owner.owner.surfaceView.setLayoutParams(owner.owner.layoutParams);
			owner.owner.surfaceView.getHolder().setFixedSize((int)(viewHeight/yFactor), viewHeight);
		}
		// Must be set before play(). MediaPlayerController.start only starts the player when
		// prepared is true, and otherwise prepares again.
		owner.owner.prepared = true;
		// Start the playback when the player is ready
		owner.owner.play();		
	}
}
