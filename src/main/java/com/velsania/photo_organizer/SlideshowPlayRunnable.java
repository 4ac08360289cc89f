/*
 * Waits up to viewer.standbyTime ms, then plays the video at the stored position if autoplay is
 * still pending and the pager still shows it. Otherwise it stops the slideshow.
 */
package com.velsania.photo_organizer;

class SlideshowPlayRunnable implements Runnable {
	final SlideshowDelayRunnable task;
	private final int position;

	SlideshowPlayRunnable(SlideshowDelayRunnable slideshowDelayRunnable,
			int position) {
		this.task = slideshowDelayRunnable;
		this.position = position;
	}

	@Override
	public synchronized void run() {
	    try{
	    	// wait needs the monitor that the synchronized method holds. It blocks the running
	    	// thread, and a standbyTime of 0 waits until notified.
	    	wait(task.viewer.standbyTime);
	    }
	    catch(InterruptedException ex){
	    }
	    if(task.viewer.autoPlayPending && 
		    	task.viewer.pages.get(position) != null &&
		    	((SwipeControlViewPager)task.viewer.pages.get(position).getParent()).getCurrentItem() == position){
		    ((VideoPlayerView)task.viewer.pages.get(position)).play();
		    task.viewer.autoPlayPending = false;
		    task.viewer.waitingForVideo = true;
	    }
	    else{
    		task.viewer.stopSlideShow();
	    }
	}
}
