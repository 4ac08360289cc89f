/*
 * When the slideshow's video ends, clears the pending-autoplay and waiting flags and sends message
 * 1 so SlideshowHandler advances to the next page.
 */
package com.velsania.photo_organizer;

class SlideshowVideoCompletionListener implements OnVideoCompletionListener {
	final SlideshowHandler slideshow;

	SlideshowVideoCompletionListener(SlideshowHandler slideshowHandler) {
		slideshow = slideshowHandler;
	}

	@Override
	public void onVideoCompleted() {
		slideshow.viewer.autoPlayPending = false;
		slideshow.viewer.waitingForVideo = false;
        slideshow.sendMessage(slideshow.obtainMessage(1));
	}
}
