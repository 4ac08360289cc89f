/*
 * Toggles the slideshow when a panel listener is set. An active show is stopped through the
 * viewer, and otherwise the listener is asked to start one; the panel is hidden either way.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.view.ViewGroup;

class NavigationClickListener implements View.OnClickListener {
	final MediaPagerAdapter viewer;
	private final ViewGroup container;

	NavigationClickListener(MediaPagerAdapter mediaPagerAdapter,
			ViewGroup imageTrimLayout) {
		viewer = mediaPagerAdapter;
		container = imageTrimLayout;
	}

	@Override
	public void onClick(View v) {
        if(viewer.panelListener != null){
			if(viewer.slideShowActive){
				viewer.stopSlideShow();
			}
			else{
				viewer.panelListener.startSlideshow();
			}
        }
        viewer.hideActionPanel(container);
	}
}
