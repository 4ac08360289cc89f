package com.velsania.photo_organizer;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;

// Image View Panned
class PanAnimationHandler extends Handler {
	
	/**
	 * Shares panStartMillis with the container so pans are scheduled apart from zoom and scale
	 * timing.
	 */
	private final long deadline;
	private final HashMap state;
	final ImageTrimLayout container;
	private final Matrix matrix;
	private final float boundX;
	private final long totalSteps;
	private final float boundY;
	private final HashMap total;
	
	// Animation Handler
	PanAnimationHandler(ImageTrimLayout container, long deadline, HashMap state, Matrix matrix, float boundX, long totalSteps, float boundY, HashMap total) {
 
		// Created with no looper, so the handler binds to the creating thread's looper.
		super();

		// Assign Variables
		this.deadline = deadline;
		this.state = state;
		this.container = container;
		this.matrix = matrix;
		this.boundX = boundX;
        this.totalSteps = totalSteps;
        this.boundY = boundY;
        this.total = total;
		
	}

	// Message Handler
	@Override
	public void handleMessage(Message message) {

		// Enclose Process in Try-Catch Block in Case Object no Longer Exists
		try {
		
			// Frames are message what == 1; other messages are ignored.
			super.handleMessage(message);
		
			// Run Animation
			if (message.what == 1) {
				
				// Calculate Time Difference
				final long current = Math.min(System.currentTimeMillis(), deadline);
				// Elapsed time is clamped at the deadline so the final step fills the remaining
				// distance.
				final long timeDiff = current - ((Long) state.get("LAST")).longValue();
				
				// Get Matrix Values
				final float[] array = new float[9];
				matrix.getValues(array);
				
				// Calculate Translation
				float translateX = (boundX / totalSteps * timeDiff);
				// Linear pan: e.g. boundX 200 over 100 steps gives 2 px per elapsed ms.
				float translateY = (boundY / totalSteps * timeDiff);
				
				// Do Not Animate Beyond Total Boundary Axis X
				if (Math.abs(((Float) total.get("TOTAL_X")).floatValue() + translateX) > Math.abs(boundX))
					translateX = boundX - ((Float) total.get("TOTAL_X")).floatValue();
				
				// Do Not Animate Beyond Total Boundary Axis Y
				if (Math.abs(((Float) total.get("TOTAL_Y")).floatValue() + translateY) > Math.abs(boundY))
					translateY = boundY - ((Float) total.get("TOTAL_Y")).floatValue();
				
				// Translate Matrix Axis
				array[Matrix.MTRANS_X] += translateX;
				array[Matrix.MTRANS_Y] += translateY;
				// Only the translation entries change, so the current scale is kept.
				matrix.setValues(array);
				
				// Increment Total Values
				total.put("TOTAL_X", ((Float) total.get("TOTAL_X")).floatValue() + translateX);
				total.put("TOTAL_Y", ((Float) total.get("TOTAL_Y")).floatValue() + translateY);

				// Assign Map Parameters
				state.put("COUNT", timeDiff + ((Long) state.get("COUNT")).longValue());
				// Next frames are spaced 10 ms apart in uptime; a late schedule is pushed 10 ms
				// past now.
				state.put("LAST", current);
				
				// Refresh Image Layout
				container.imageView.invalidate();
				
				// Inititalize Next Message
				final Message next = obtainMessage(1);

				// Dispatch Next Message Until End of Animation
				if (((Long) state.get("COUNT")).longValue() != totalSteps) {
					
					// Calculate Uptime Millis
					long now = SystemClock.uptimeMillis();
					
					// Set First Time Millis
			    	if (container.panStartMillis < now) container.panStartMillis = now + 10;
					
					// Post Next Message
			    	sendMessageAtTime(next, container.panStartMillis);
					
					// Increment Next Animation Millis
			    	container.panStartMillis += 10;
					
				}

				// Finish Animation
				else container.animating = false;

			}
			
		}
		
		// Error Encountered - Terminate Animation
		catch (final NullPointerException e) {
			
			// Any failure ends the pan and releases the animating lock.
			container.animating = false;
			
		}
		
	}

}
