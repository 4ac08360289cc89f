package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.velsania.library.tasks.HandlerTask;

import java.lang.reflect.Method;

/**
 * Builds one preview frame off the UI thread. Every path that completes ends with a single
 * callback.execute, passing the frame or null.
 */
class VideoFrameLoader implements Runnable {
	final VideoPlayerView owner;
	
	/**
	 * Constructs a Runnable for creating a Bitmap of a video frame of the selected video.
	 * 
	 * @param callback Task receiving the created frame
	 */
	VideoFrameLoader(VideoPlayerView owner,HandlerTask callback){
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
		// MediaMetadataRetriever is tried only from API 10. Older releases use only
		// ThumbnailUtils.
		if(Build.VERSION.SDK_INT >= 10){
			// Position 0 needs no seek, so the plain thumbnail is taken and the method returns
			// early.
			if(owner.seekPosition == 0){
				// Makes at most maxProgress attempts, and only while attached. A null or
				// zero-sized bitmap counts as a failure. A non-positive maxProgress or a detached
				// view passes null on.
				while(exceptionThrown && owner.attached && (counter < owner.maxProgress)){
					try{
						// Create a thumbnail of the video
						tempFrame = ThumbnailUtils.createVideoThumbnail(owner.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					}catch(OutOfMemoryError createException){}
					exceptionThrown = (tempFrame == null || tempFrame.getWidth() <= 0 || tempFrame.getHeight() <= 0);
					counter++;
					// Garbage collection runs only between attempts, never after the last one.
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
					// OPTION_CLOSEST_SYNC is a static field, so it is read with a null instance.
					seekMode = videoFrameSource.getClass().getField("OPTION_CLOSEST_SYNC").getInt(null);
					setSource.invoke(videoFrameSource,owner.videoPath);
					while(exceptionThrown && owner.attached && (counter < owner.maxProgress)){
						// seekPosition is in milliseconds, as seekTo uses it, but getFrameAtTime
						// takes microseconds. So 2500 becomes 2500000. A negative position passes
						// -1.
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
			// Only an absent bitmap triggers the fallback. The counter is reset, giving it a fresh
			// budget of attempts.
			if(tempFrame == null){
				counter = 0;
				while((exceptionThrown && (counter < owner.maxProgress)) && owner.attached){				
					try{
						// Create a thumbnail of the video
						tempFrame = ThumbnailUtils.createVideoThumbnail(owner.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					}catch(OutOfMemoryError createException){}
					exceptionThrown = (tempFrame == null || tempFrame.getWidth() <= 0 || tempFrame.getHeight() <= 0);
					counter++;
				}
			}
			callback.execute(callback.getHandler(), tempFrame);
			return;
		}
		// Path for releases below API 10, using the same retry rule.
		while(exceptionThrown && owner.attached && (counter < owner.maxProgress)){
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
}
