/*
 * Serializable, mutable on/off flag; the no-argument constructor starts it enabled, the other
 * takes the initial state.
 */
package com.velsania.photo_organizer;

import java.io.Serializable;

public class ActiveToken implements Serializable {

	private boolean enabled;
	
	public ActiveToken(boolean b) {
		enabled = b;
	}
	
	public ActiveToken() {
		enabled = true;
	}
	
	public void setActive(boolean b) {
		enabled = b;
	}
	
	public boolean isActive() {
		return enabled;
	}
}
