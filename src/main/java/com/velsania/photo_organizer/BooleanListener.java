/*
 * Callback that hands over a single boolean value when it changes.
 */
package com.velsania.photo_organizer;

public interface BooleanListener {

	public void onValueChanged(boolean value);
	
}
