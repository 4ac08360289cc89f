package com.velsania.photo_organizer;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {
	final ThumbnailResultTask owner;
	
	/**
	 * Constructs the listener
	 */
	ThumbnailClickListener(ThumbnailResultTask owner){
		this.owner = owner;
	}
	
	/**
	 * Starts the video playback when the preview thumbnail is touched
	 */
	public void onClick(View v){
		// The owner chain runs through ThumbnailResultTask, BackgroundPostTask and BackgroundTask
		// to its VideoPlayerView.
		owner.owner.owner.owner.play();
	}
}
