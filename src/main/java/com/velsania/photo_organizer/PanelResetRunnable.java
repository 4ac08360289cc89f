/*
 * Resets a page the pager has moved away from. It hides the page's action panel; for an image page
 * it removes the long-press listener, stops GIF playback and resets the image, and for a video it
 * zeroes the stored start, removes its long-press listeners and stops it. Any exception, such as
 * from a page already destroyed, ends it silently.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.view.ViewGroup;

class PanelResetRunnable implements Runnable {
	final PanelHideRunnable parent;
	private final int position;
	
	PanelResetRunnable(PanelHideRunnable parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void run() {
		try {
			parent.host.hideActionPanel((ViewGroup)parent.host.pages.get(position));
			if (parent.host.pages.get(position) instanceof ImageTrimLayout) {
				((ImageTrimLayout)parent.host.pages.get(position)).getImageView().setOnLongClickListener(null);
				((ImageTrimLayout)parent.host.pages.get(position)).setGifPlayable(false);
				((ImageTrimLayout)parent.host.pages.get(position)).resetImage();
			} else {
				parent.host.source.setDescription(position, "0");
				((VideoPlayerView)parent.host.pages.get(position)).getImageView().setOnLongClickListener(null);
				((View)parent.host.pages.get(position)).setOnLongClickListener(null);
				((VideoPlayerView)parent.host.pages.get(position)).stop();
			}
		} catch (Exception e) {}
	}
}
