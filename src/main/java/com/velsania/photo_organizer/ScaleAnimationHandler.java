package com.velsania.photo_organizer;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;

// Image View Scale Animation Handler
class ScaleAnimationHandler extends Handler {
	
	/**
	 * COUNT sums elapsed milliseconds and stops only at exactly totalSteps, which relies on the
	 * deadline clamp making the total land on it.
	 */
	private final long deadline;
	private final HashMap state;
	final ImageTrimLayout container;
	private final float factor;
	private final float maxScale;
	private final float minScale;
	private final HashMap total;
	private final Matrix matrix;
	private final float pivotX;
	private final float pivotY;
	private final long totalSteps;
	
	// Animation Handler
	ScaleAnimationHandler(ImageTrimLayout container, long deadline, HashMap state, float factor, float maxScale, float minScale, HashMap total, Matrix matrix, float pivotX, float pivotY, long totalSteps) {

		// Created with no looper, so the handler binds to the creating thread's looper.
		super();

		// Assign Variables
		this.deadline = deadline;
		this.state = state;
		this.container = container;
		this.factor = factor;
		this.maxScale = maxScale;
        this.minScale = minScale;
        this.total = total;
        this.matrix = matrix;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.totalSteps = totalSteps;

	}

	// Message Handler
	@Override
	public void handleMessage(Message message) {

		// Enclose Process in Try-Catch Block in Case Object no Longer Exists
		try {
		
			// Frames are message what == 1; a NullPointerException from a detached view or missing
			// state ends the animation.
			super.handleMessage(message);
		
			// Run Animation
			if (message.what == 1) {
				
				// Calculate Time Difference
				final long current = Math.min(System.currentTimeMillis(), deadline);
				// Scale per frame is factor raised to elapsed ms, so equal time gives equal growth
				// no matter the frame rate.
				final long timeDiff = current - ((Long) state.get("LAST")).longValue();
				
				// Calculate Scale
				float scale = (float) Math.pow(factor, (int) timeDiff);
				
				// Limit Scale
				if (maxScale / minScale >= 1 && ((Float) total.get("TOTAL")).floatValue() * scale > maxScale / minScale || maxScale / minScale < 1 && ((Float) total.get("TOTAL")).floatValue() * scale < maxScale / minScale) scale = (maxScale / minScale) / ((Float) total.get("TOTAL")).floatValue();
				
				// Apply Transformation Matrix
				matrix.postScale(scale, scale);
				// Translating by -(scale - 1) times the pivot keeps the pinch point fixed on
				// screen.
				matrix.postTranslate(-(scale - 1) * pivotX, -(scale - 1) * pivotY);
				
				// Increment Total Values
				total.put("TOTAL", ((Float) total.get("TOTAL")).floatValue() * scale);

				// Assign Map Parameters
				state.put("COUNT", timeDiff + ((Long) state.get("COUNT")).longValue());
				// LAST is clamped to the deadline, so later frames give timeDiff 0 and scale 1.
				state.put("LAST", current);
				
				// Store Total Values to Tag
				final float[] storage = (float[]) container.imageView.getTag();
				// Index 0 holds the cumulative scale the rest of the layout reads.
				storage[0] *= scale;
				storage[1] = pivotX;
				storage[2] = pivotY;
				container.imageView.setTag(storage);
				
				// Refresh Image Layout
				container.imageView.invalidate();
				
				// Inititalize Next Message
				final Message next = obtainMessage(1);
				
				// Dispatch Next Message Until End of Animation
				if (((Long) state.get("COUNT")).longValue() != totalSteps) {
					
					// Calculate Uptime Millis
					long now = SystemClock.uptimeMillis();
					
					// Set First Time Millis
			    	if (container.animStartMillis < now) container.animStartMillis = now + 10;
					
					// Post Next Message
			    	sendMessageAtTime(next, container.animStartMillis);
					
					// Increment Next Animation Millis
			    	container.animStartMillis += 10;
					
				}

				// Finish Animation
				else container.animating = false;

			}
			
		}
		
		// Error Encountered - Terminate Animation
		catch (final NullPointerException e) {
			
			// Clearing the flag on failure keeps gestures from staying locked after an aborted
			// animation.
			container.animating = false;
			
		}
		
	}

}
