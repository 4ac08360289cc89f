/*
 * Callbacks that the pager's action panel and slideshow controls invoke on their host, such as
 * removing a file or starting the slideshow.
 */
package com.velsania.photo_organizer;

import java.io.File;

abstract interface PhotoActionListener {
    public abstract boolean removeFile(File file);
    public abstract boolean moveFile(File file);
    public abstract void shareFile(File file);
    public abstract void onPageSelected(int position);
    public abstract void setSlideshowPaused(boolean paused);
	public abstract void startSlideshow();
	public abstract void stopSlideshow();
}
