package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Applies a result on the handler's thread. owner.owner.owner is the VideoPlayerView of the
 * BackgroundTask. Null args reveals the thumbnail and spinner; otherwise args[0] is the image.
 */
class ThumbnailResultTask implements Runnable {
	final BackgroundPostTask owner;
	
	private final Object[] args;
	
	/**
	 * Constructs a task that applies the result to the video player
	 * 
	 * @param args Video thumbnail to be set to the view
	 */
	ThumbnailResultTask(BackgroundPostTask owner,Object[] args){
		this.owner = owner;
		this.args = args;
	}
	
	/**
	 *  Sets the video thumbnail to the video player
	 */
	public void run(){
		if(args == null){
			if(owner.owner.owner.attached){
				try{
					// Display the image view
					owner.owner.owner.thumbnail.setVisibility(View.VISIBLE);
					// Set click actions to the image view
					owner.owner.owner.thumbnail.setOnClickListener(new ThumbnailClickListener(this));
					owner.owner.owner.spinner.setVisibility(View.VISIBLE);
				}catch(Exception ignored){}
			}
		}else{
			if(owner.owner.owner.attached){
				try{
					// If this fails, or the view is detached, the bitmap is recycled and its slot
					// cleared. A null args[0] makes recycle throw, which is ignored.
					owner.owner.owner.thumbnail.setImageBitmap((Bitmap)args[0]);
					((BitmapDrawable)owner.owner.owner.thumbnail.getDrawable()).setCallback(null);
				}catch(Exception e){
					try{
						// Release the reference to bitmap
						((Bitmap)args[0]).recycle();
						args[0] = null;
					}catch(Exception ignored){}
				}
			}else{
				try{
					// Release the reference to bitmap
					((Bitmap)args[0]).recycle();
					args[0] = null;
				}catch(Exception ignored){}
			}
		}
	}
}
