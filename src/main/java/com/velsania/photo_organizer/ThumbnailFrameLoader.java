package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.velsania.library.tasks.HandlerTask;

import java.lang.reflect.Method;

/**
 * Builds a preview frame off the UI thread. Every completed path passes the frame or null to
 * callback.execute once.
 */
class ThumbnailFrameLoader implements Runnable {
	final VideoPlayerView owner;
	
	/**
	 * Constructs a Runnable for creating a Bitmap of a video frame of the selected video.
	 * 
	 * @param callback Task receiving the created frame
	 */
	ThumbnailFrameLoader(VideoPlayerView owner,HandlerTask callback){
		this.owner = owner;
		this.callback = callback;
	}
	
	private final HandlerTask callback;
	
	/**
	 * Creates a Bitmap of a video frame of the selected video.
	 */
	public synchronized void run(){
		Bitmap tempFrame = null;
		boolean exceptionThrown = true;
		int counter = 0;
		// Request garbage collection to free some memory
		System.gc();
		// MediaMetadataRetriever is used only from API 10. Older releases rely on ThumbnailUtils
		// alone.
		if(Build.VERSION.SDK_INT >= 10){
			// Position 0 needs no seek, so the plain thumbnail is taken and the retriever is
			// skipped.
			if(owner.seekPosition == 0){
				// Makes up to maxProgress attempts while attached. A null or zero-sized bitmap is
				// a failure. A non-positive maxProgress or a detached view passes null.
				while(exceptionThrown && (counter < owner.maxProgress) && owner.attached){				
					try{
						// Create a thumbnail of the video
						tempFrame = ThumbnailUtils.createVideoThumbnail(owner.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					}catch(OutOfMemoryError createException){}
					exceptionThrown = (tempFrame == null || tempFrame.getWidth() <= 0 || tempFrame.getHeight() <= 0);
					counter++;
					if(exceptionThrown && owner.attached && (counter < owner.maxProgress)){
						// Request garbage collection to free some memory
						System.gc();
					}
				}
				callback.execute(callback.getHandler(), tempFrame);
				return;
			}
			try{
				// Use MediaMetadataRetriever to access specific video frames
				Class<?> metadataRetriever = owner.getContext().getClassLoader().loadClass("android.media.MediaMetadataRetriever");
				Object videoFrameSource = null;
				Method setSource = null;
				Method frameAccess = null;
				Method close = null;
				int seekMode = 0;
				try{
					// Create instance of MediaMetadataRetriever
					videoFrameSource = metadataRetriever.newInstance();
					setSource = videoFrameSource.getClass().getMethod("setDataSource",new Class<?>[]{String.class});
					frameAccess = videoFrameSource.getClass().getMethod("getFrameAtTime",new Class<?>[]{long.class,int.class});
					close = videoFrameSource.getClass().getMethod("release",null);
					// Static field read with a null instance. CLOSEST_SYNC returns the nearest key
					// frame, not the exact time.
					seekMode = videoFrameSource.getClass().getField("OPTION_CLOSEST_SYNC").getInt(null);
					setSource.invoke(videoFrameSource,owner.videoPath);
					// getFrameAtTime takes microseconds, so a seekPosition of 2500 ms becomes
					// 2500000. Negative positions pass -1.
					while(exceptionThrown && (counter < owner.maxProgress) && owner.attached){
						try{
							// Create the video frame at the set position
							tempFrame = (Bitmap)frameAccess.invoke(videoFrameSource,(owner.seekPosition > 0 ? owner.seekPosition*1000L : -1L),seekMode);
						}catch(OutOfMemoryError e){}catch(RuntimeException e){}
						exceptionThrown = (tempFrame == null || tempFrame.getWidth() <= 0 || tempFrame.getHeight() <= 0);
						counter++;
						if(exceptionThrown && owner.attached && (counter < owner.maxProgress)){
							// Request garbage collection to free some memory
							System.gc();
						}
					}
				}catch(Exception e){
				}finally{
					// Release runs even after a failure. If lookup failed, close is null and the
					// exception is ignored.
					try{
						// Close the MediaMetadataRetriever instance
						close.invoke(videoFrameSource,null);
						System.gc();
					}catch(Exception e){}
				}
			}catch(Exception e){}
			// Only an absent bitmap triggers the fallback, with the counter reset for a fresh
			// budget.
			if(tempFrame == null){
				counter = 0;
				while(exceptionThrown && (counter < owner.maxProgress) && owner.attached){
					try{
						// Create a thumbnail of the video
						tempFrame = ThumbnailUtils.createVideoThumbnail(owner.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					}catch(OutOfMemoryError createException){}
					exceptionThrown = (tempFrame == null || tempFrame.getWidth() <= 0 || tempFrame.getHeight() <= 0);
					counter++;
					if(exceptionThrown && owner.attached && (counter < owner.maxProgress)){
						// Request garbage collection to free some memory
						System.gc();
					}
				}
			}
			callback.execute(callback.getHandler(), tempFrame);
			return;
		}
		// Path for releases below API 10, using the same retry rule.
		while(exceptionThrown && (counter < owner.maxProgress) && owner.attached){
			try{
				// Create a thumbnail of the video
				tempFrame = ThumbnailUtils.createVideoThumbnail(owner.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			}catch(OutOfMemoryError createException){}
			exceptionThrown = (tempFrame == null || tempFrame.getWidth() <= 0 || tempFrame.getHeight() <= 0);
			counter++;
			if(exceptionThrown && owner.attached && (counter < owner.maxProgress)){
				// Request garbage collection to free some memory
				System.gc();
			}
		}
		callback.execute(callback.getHandler(), tempFrame);
	}
}
