package com.velsania.photo_organizer;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;

// Image View Zoom Animation Handler
class ZoomAnimationHandler extends Handler {
	
	/**
	 * deadline caps the clock so the last step never passes the end time.
	 */
	private final long deadline;
	private final HashMap state;
	final ImageTrimLayout container;
	private final float factor;
	private final float maxScale;
	private final float minScale;
	private final HashMap total;
	private final float dxPerMS;
	private final float dyPerMS;
	private final float boundsRight;
	private final float boundsLeft;
	private final float boundsBottom;
	private final float boundsTop;
	private final Matrix matrix;
	private final long totalSteps;
	
	// Animation Handler
	ZoomAnimationHandler(ImageTrimLayout container, long deadline, HashMap state, float factor, float maxScale, float minScale, HashMap total, float dxPerMS, float dyPerMS, float boundsRight, float boundsLeft, float boundsBottom, float boundsTop, Matrix matrix, long totalSteps) {
 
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
        this.dxPerMS = dxPerMS;
        this.dyPerMS = dyPerMS;
        this.boundsRight = boundsRight;
        this.boundsLeft = boundsLeft;
        this.boundsBottom = boundsBottom;
        this.boundsTop = boundsTop;
        this.matrix = matrix;
        this.totalSteps = totalSteps;
		
	}

	// Message Handler
	@Override
	public void handleMessage(Message message) {

		// Enclose Process in Try-Catch Block in Case Object no Longer Exists
		try {
		
			// Only what == 1 drives a frame; each frame schedules the next until COUNT reaches
			// totalSteps.
			super.handleMessage(message);
		
			// Run Animation
			if (message.what == 1) {
				
				// Calculate Time Difference
				final long current = Math.min(System.currentTimeMillis(), deadline);
				// The step size follows elapsed milliseconds, so frames that come late catch up
				// instead of slowing the animation.
				final long timeDiff = current - ((Long) state.get("LAST")).longValue();
				
				// Calculate Scale
				float scale = (float) Math.pow(factor, (int) timeDiff);
				
				// Calculate Translation
				final float transformX = dxPerMS * timeDiff;
				final float transformY = dyPerMS * timeDiff;
				
				// Limit Scale
				if (maxScale / minScale >= 1 && ((Float) total.get("TOTAL_SCALE")).floatValue() * scale > maxScale / minScale || maxScale / minScale < 1 && ((Float) total.get("TOTAL_SCALE")).floatValue() * scale < maxScale / minScale) scale = (maxScale / minScale) / ((Float) total.get("TOTAL_SCALE")).floatValue();
				
				// Limit Total X Translation
				float limitX = transformX;
				float limitY = transformY;
				
				// The translation total is clamped to the span between the bounds, so the image
				// stops at the edge.
				if (Math.abs(((Float) total.get("TOTAL_X")).floatValue() + transformX) > Math.abs(boundsRight - boundsLeft))
					limitX = (boundsRight - boundsLeft) - ((Float) total.get("TOTAL_X")).floatValue();
				
				// Limit Total Y Translation
				if (Math.abs(((Float) total.get("TOTAL_Y")).floatValue() + transformY) > Math.abs(boundsBottom - boundsTop))
					limitY = (boundsBottom - boundsTop) - ((Float) total.get("TOTAL_Y")).floatValue();
				
				// Calculate Pivot
				final float pivotX = boundsLeft + ((Float) total.get("TOTAL_X")).floatValue();
				final float pivotY = boundsTop + ((Float) total.get("TOTAL_Y")).floatValue();
				
				// Apply Transformation Matrix
				matrix.postScale(scale, scale);
				// Scaling about the pivot: translating by -(scale - 1) * pivot keeps the pivot
				// fixed, e.g. scale 2 at pivot 100 shifts by -100.
				matrix.postTranslate(-(scale - 1) * pivotX + limitX, -(scale - 1) * pivotY + limitY);
				
				// Increment Total Values
				total.put("TOTAL_SCALE", ((Float) total.get("TOTAL_SCALE")).floatValue() * scale);
				total.put("TOTAL_X", ((Float) total.get("TOTAL_X")).floatValue() + limitX);
				total.put("TOTAL_Y", ((Float) total.get("TOTAL_Y")).floatValue() + limitY);

				// Assign Map Parameters
				state.put("COUNT", timeDiff + ((Long) state.get("COUNT")).longValue());
				state.put("LAST", current);
				
				// Store Total Values to Tag
				final float[] storage = (float[]) container.imageView.getTag();
				// The tag keeps the cumulative scale and last pivot for code that reads the image
				// state.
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
				else {
					
					// Show Image View
					try { if (container.imageView.getVisibility() != View.VISIBLE) container.imageView.setVisibility(View.VISIBLE); }
					catch (final Exception e) { /* Ignore */ }

					// Clearing animating re-enables touch gestures, which are ignored while it is
					// true.
					container.animating = false;
					
				}

			}
			
		}
		
		// Error Encountered - Terminate Animation
		catch (final NullPointerException e) {
			
			// Show Image View
			try { if (container.imageView.getVisibility() != View.VISIBLE) container.imageView.setVisibility(View.VISIBLE); }
			catch (final Exception f) { /* Ignore */ }

			container.animating = false;
			
		}
		
	}

}
