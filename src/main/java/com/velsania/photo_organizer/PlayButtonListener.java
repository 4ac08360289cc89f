package com.velsania.photo_organizer;

import android.view.View;

class PlayButtonListener implements View.OnClickListener {
	final VideoPreviewUpdate owner;
	
	/**
	 * Constructs the listener
	 */
	PlayButtonListener(VideoPreviewUpdate owner){
		this.owner = owner;
	}
	
	/**
	 * Starts the video playback when the preview thumbnail is touched
	 */
	public void onClick(View v){
		// Calls play() on the object three owner links above this listener's owner.
		owner.owner.owner.owner.play();
	}
}
