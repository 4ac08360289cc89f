/*
 * Performs a delayed long-press check for a grid item. It fires onItemLongClick only if no newer
 * touch-down replaced the recorded time and the item is still pressed, then resets touchDownTime
 * to 0.
 */
package com.velsania.photo_organizer;

import android.view.View;

class PressCheckRunnable implements Runnable {
	final PhotoAlbumAdapter owner;
	private final long pressTime;
	private final View gridItem;

	PressCheckRunnable(PhotoAlbumAdapter photoAlbumAdapter, long value,
			View view) {
		this.owner = photoAlbumAdapter;
		this.pressTime = value;
		this.gridItem = view;
	}

	@Override
	public void run() {
		try{
			if(this.pressTime == owner.touchDownTime && gridItem.isPressed()){
	            owner.actionListener.onItemLongClick(gridItem, null);
			}
		}
		catch(Exception ex){
		}
		owner.touchDownTime = 0;
	}
}
