/*
 * Callback receiving a flag telling whether a load succeeded.
 */
package com.velsania.photo_organizer;

public interface LoadStateListener {
	public void onLoaded(boolean succeed);
}
