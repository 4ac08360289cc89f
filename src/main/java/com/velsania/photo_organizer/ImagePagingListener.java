/*
 * Reacts to load-state changes of one image page, but only while it is the viewer's current page.
 * It calls setPasing on the page's SwipeControlViewPager parent with the inverse of isLoaded.
 */
package com.velsania.photo_organizer;

class ImagePagingListener implements LoadStateListener {
	final MediaPagerAdapter viewer;
	private final ImageTrimLayout page;

	ImagePagingListener(MediaPagerAdapter mediaPagerAdapter,
			ImageTrimLayout imageTrimImage) {
		viewer = mediaPagerAdapter;
		page = imageTrimImage;
	}

	@Override
	public void onLoaded(boolean isLoaded) {
		if(viewer.pages != null){
			if(viewer.pages.size() == 0){
				return;
			}
			if(viewer.pages.get(viewer.currentPosition) != null){
				if(viewer.pages.get(viewer.currentPosition) != page){
					return;
				}
			}
			else{
				return;
			}
		}
		else{
			return;
		}
		((SwipeControlViewPager)page.getParent()).setPasing(!isLoaded);
		// A loaded page drops its long-click listener. Otherwise the panel is hidden and the
		// viewer takes long clicks again.
		if(isLoaded){
			page.getImageView().setOnLongClickListener(null);
		}
		else{
			viewer.hideActionPanel(page);
			page.getImageView().setOnLongClickListener(viewer);
		}
	}
}
