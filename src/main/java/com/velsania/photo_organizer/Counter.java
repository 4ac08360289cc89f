/*
 * Serializable int counter that starts at zero or at a given value and steps by one in either
 * direction, with no bounds checks.
 */
package com.velsania.photo_organizer;

import java.io.Serializable;

/* Photo Organizer */
public class Counter implements Serializable {
	private int count;

	public Counter() {
		this.count = 0;
	}

	public Counter(int count) {
		this.count = count;
	}

	public void increment() {
		++count;
	}

	public void decrement() {
		--count;
	}

	public int getCount() {
		return count;
	}
}
