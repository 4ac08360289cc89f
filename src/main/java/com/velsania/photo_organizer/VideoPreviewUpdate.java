package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.velsania.resources.StringResources;

/**
 * Runs on the handler thread. Null args means player setup has finished. Otherwise args[0] holds
 * the loaded thumbnail bitmap, or null when none could be made.
 */
class VideoPreviewUpdate implements Runnable {
	final FrameLoadRunnable owner;
	
	/**
	 * Constructs Runnable updating the preview thumbnail view of the video player
	 * 
	 * @param owner Task that called the runnable
	 * @param args Video preview thumbnail to be set to the view
	 */
	VideoPreviewUpdate(FrameLoadRunnable owner,Object[] args){
		this.owner = owner;
		this.args = args;
	}
	
	private final Object[] args;
	
	/**
	 * Sets the video thumbnail to view if the view reference is still valid.
	 * If the bitmap is null, sets placeholder text instead.
	 * Without arguments, prepares the media controller and shows the play button.
	 */
	public void run(){
		// Any NullPointerException in either branch is swallowed, so spinning is still cleared at
		// the end.
		try{
		if(args == null){
			if(owner.owner.owner.attached){
				try{
					// Create the MediaController for future video playback
					owner.owner.owner.mediaController = new MediaController(owner.owner.owner.getContext());
					owner.owner.owner.mediaController.setAnchorView(owner.owner.owner.surfaceView);
					// Set the touch listener for the thumbnail view
					owner.owner.owner.thumbnail.setOnClickListener(new PlayButtonListener(this));
					// Add the thumbnail view to the player
					owner.owner.owner.addView(owner.owner.owner.thumbnail,1);
					try{
						// Disable the progress wheel animation
						owner.owner.owner.spinner.getAnimation().cancel();
						owner.owner.owner.spinner.setAnimation(null);
					}catch(NullPointerException e){}
					// The play icon takes a quarter of the spinner's shorter side, measured before
					// its layout changes. For example, a 200x120 spinner gives a 30x30 icon.
					int controllerSize = Math.min(owner.owner.owner.spinner.getWidth(),owner.owner.owner.spinner.getHeight());
					FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(controllerSize/4,controllerSize/4);
					spinnerParams.gravity = Gravity.CENTER;
					// Fit the spinner image into its view
					owner.owner.owner.spinner.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Apply the new layout parameters
					owner.owner.owner.spinner.setLayoutParams(spinnerParams);
					// Replace the spinner icon with the play button
					owner.owner.owner.spinner.setImageResource(android.R.drawable.ic_media_play);
				}catch(Exception e){}
			}
		}else{
			if(owner.owner.owner.attached){
				if(args[0] != null){
					owner.owner.owner.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// The drawable's callback is cleared next, so it no longer calls back into the
					// view.
					owner.owner.owner.thumbnail.setImageBitmap((Bitmap)args[0]);
					((BitmapDrawable)owner.owner.owner.thumbnail.getDrawable()).setCallback(null);
				}else{
					// Remove the progress bar
					try{owner.owner.owner.spinner.setVisibility(View.GONE);}catch(NullPointerException e){}
					// Use placeholder text in case the preview thumbnail is not available
					TextView noThumbnail = new TextView(owner.owner.owner.getContext());
					noThumbnail.setText(StringResources.message_media_not_supported);
					noThumbnail.setGravity(Gravity.CENTER);
					noThumbnail.setTextColor(Color.WHITE);
					owner.owner.owner.addView(noThumbnail);
				}
			}else{
				// Remove the bitmap reference
				((Bitmap)args[0]).recycle();
				// If args[0] was null, recycle throws and the outer catch skips this line.
				args[0] = null;
			}
		}
		}catch(NullPointerException e){}
		// Show that the task has ended
		owner.owner.owner.spinning = false;
	}
}
