package com.velsania.photo_organizer;

import android.view.View;

class PlaybackResetTask implements Runnable {
	final PlaybackCompletionListener owner;
	
	/**
	 * Constructs a Runnable task setting the playback state to initial state
	 */
	PlaybackResetTask(PlaybackCompletionListener owner){
		this.owner = owner;
	}
	
	/**
	 * Hides the media controller, shows the spinner view, and shows the thumbnail
	 */
	public void run(){
		// Does nothing if prepared was cleared in the meantime, for example by the error listener.
		if(owner.owner.owner.prepared){
			boolean errors = false;
			// A nonzero seek position uses the full reset instead of rewinding the existing player
			// to 0.
			if(owner.owner.owner.seekPosition != 0){
				owner.owner.owner.stop();
			}else{		
				try{
					// Hide the MediaController
					owner.owner.owner.mediaController.hide();
					// Pause and seek to the start of the video
					owner.owner.owner.mediaPlayer.pause();
					owner.owner.owner.mediaPlayer.seekTo(0);
					// Show the thumbnail view
					owner.owner.owner.thumbnail.setVisibility(View.VISIBLE);
					// Show the spinner view
					owner.owner.owner.spinner.setVisibility(View.VISIBLE);
				}catch(NullPointerException e){
					errors = true;
				}
				// Any missing view or player falls back to resetToThumbnail. Steps done before the
				// failure stay applied.
				if(errors){owner.owner.owner.stop();}
			}
		}
	}
}
