/*
 * Drives the slideshow through message code 1, with each message moving the pager one page
 * forward. Image pages schedule the next message after the interval, while video pages wait for a
 * completion listener to send it. An inactive show or reaching the last visible item stops the
 * slideshow.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

class SlideshowHandler extends Handler {
	final MediaPagerAdapter viewer;
    private final long intervalMs;
	private final ViewPager pager;

	SlideshowHandler(MediaPagerAdapter mediaPagerAdapter, ViewPager pager,
			long slideshowInterval) {
		viewer = mediaPagerAdapter;
		this.pager = pager;
        intervalMs = slideshowInterval;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
        int index = msg.what;
		try{
	        if (index == 1) {
	        	// The current page's completion listener is detached so that page no longer posts
	        	// advances.
	        	if(viewer.pages.get(pager.getCurrentItem()) instanceof VideoPlayerView){
					((VideoPlayerView)viewer.pages.get(pager.getCurrentItem())).setOnVideoCompletionListener(null);
				}
	        	if(viewer.slideShowActive && pager.getCurrentItem() < viewer.source.getVisibleCount() - 1){
		            View nextViewer = viewer.pages.get(pager.getCurrentItem() + 1);
		            if(nextViewer instanceof ImageTrimLayout){
		                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		                // Times use the uptime clock that sendMessageAtTime expects. For example,
		                // uptime 10000 with interval 3000 schedules the next step at 13000.
		                viewer.scheduledTime = SystemClock.uptimeMillis() + intervalMs;
		    	        sendMessageAtTime(obtainMessage(1), viewer.scheduledTime);
		            }
		            else{
				        // SlideshowPlayRunnable checks autoPlayPending before playing, and a
				        // scheduledTime of 0 marks that no timed message is queued.
				        viewer.autoPlayPending = true;
				        ((VideoPlayerView)nextViewer).setOnVideoCompletionListener(new SlideshowVideoCompletionListener(SlideshowHandler.this));
				        viewer.scheduledTime = 0;
	                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		            }
	            }
	        	else{
	        		viewer.stopSlideShow();
	        	}
	        }
		}
		catch(Exception ex){
		}
	}
}
