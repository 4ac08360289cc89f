package com.velsania.photo_organizer;

import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

// Image View Touch Listener
class GestureTouchListener implements View.OnTouchListener {

	// Image Result Displayer Runnable Task
	final ImageResultDisplayer display;
	
	// Class Constructor
	GestureTouchListener(ImageResultDisplayer display) {
		
		// Initialize Image Result Displayer Runnable Task
		this.display = display;
		
	}

	// Touch Event Callback Method
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Capture Event Action
		final int action = event.getActionMasked();

		// Notify Listener
		try { display.callback.starter.poster.container.touchEventListener.onTouchAt(display.callback.starter.poster.container, event);}
		catch (final Exception e) { /* Ignore */ }
		
		// Resize Allowed
		if (display.callback.starter.poster.container.resizeAvailable && !display.callback.starter.poster.container.animating && event.getPointerCount() <= 2) {

			// Action Down
			if (action == MotionEvent.ACTION_DOWN) {

				// Each stored entry keeps touch coordinates for later steps: ACTION_DOWN is the
				// fallback origin for the first move.
				final HashMap<String, Float> params = new HashMap<String, Float>();

				// Store Touched Coordinates
				params.put("EVENT_X", event.getX(event.getActionIndex()));
				params.put("EVENT_Y", event.getY(event.getActionIndex()));

				// Store Parameters
				display.callback.starter.poster.container.animationParams.put("ACTION_DOWN", params);

				// Remove Unnecessary Previous Parameters
				if (display.callback.starter.poster.container.animationParams.containsKey("ACTION_MOVE"))
					display.callback.starter.poster.container.animationParams.remove("ACTION_UP");

			}

			// Action Pointer Down
			if (action == MotionEvent.ACTION_POINTER_DOWN) {

				// Only the second finger is recorded, so a third pointer neither replaces the
				// pinch start nor reaches the move branch, which skips more than two pointers.
				if (event.getPointerCount() == 2) {

					final HashMap<String, Float> params = new HashMap<String, Float>();

					// Store Touched Coordinates
					params.put("EVENT_X", event.getX(event.getActionIndex()));
					params.put("EVENT_Y", event.getY(event.getActionIndex()));

					// Store Parameters
					display.callback.starter.poster.container.animationParams.put("ACTION_POINTER_DOWN", params);

					// A second finger puts the view in zoomed mode so moves are handled as pinch
					// or pan.
					display.callback.starter.poster.container.zoomedIn = true;

					// Change Exclusive Mode Flag
					try { display.callback.starter.poster.container.exclusiveModeListener.onLoaded(true); }
					catch (final NullPointerException e) { }

				}

				// Remove Unnecessary Previous Parameters
				display.callback.starter.poster.container.animationParams.remove("ACTION_DOWN");

				// ACTION_UP is kept for double-tap timing unless a move happened since, which
				// cancels the tap pair.
				if (display.callback.starter.poster.container.animationParams.containsKey("ACTION_MOVE"))
					display.callback.starter.poster.container.animationParams.remove("ACTION_UP");

			}

			// Action Up
			if (action == MotionEvent.ACTION_UP) {

				// Capture Current Zoom State
				final boolean zoomedIn = display.callback.starter.poster.container.zoomedIn;

				// Check Positive Double Tap
				try {

					// Two ups within 300 ms count as a double tap; with no earlier ACTION_UP entry
					// the cast hits null and the catch skips it.
					if (event.getEventTime() - ((Long) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_UP")).get("EVENT_TIME")).longValue() <= 300) {

						// Zoom In or Zoom Back to Fit
						if (!display.callback.starter.poster.container.zoomedIn) display.callback.starter.poster.container.animateZoom(1f, 2.5f, event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), 300);
						else display.callback.starter.poster.container.zoomToFit();

						// Change Flag
						display.callback.starter.poster.container.zoomedIn = !zoomedIn;

						// Notify Exclusive Mode Listener
						try { display.callback.starter.poster.container.exclusiveModeListener.onLoaded(display.callback.starter.poster.container.zoomedIn); }
						catch (final NullPointerException e) { }

						// Remove Parameters
						display.callback.starter.poster.container.animationParams.remove("ACTION_UP");

					}

				}

				// Null Found
				catch (final NullPointerException e) { /* Ignore */ }

				// Remove Unnecessary Previous Parameters
				display.callback.starter.poster.container.animationParams.remove("ACTION_POINTER_DOWN");

				// This up is stored with its time so the next up can be measured against it.
				final HashMap<String, Object> params = new HashMap<String, Object>();

				// Store Touched Coordinates with Time Stamp
				params.put("EVENT_X", event.getX(event.getActionIndex()));
				params.put("EVENT_Y", event.getY(event.getActionIndex()));
				// getEventTime is in uptime milliseconds, matching the 300 ms window above.
				params.put("EVENT_TIME", event.getEventTime());

				// Store Parameters
				display.callback.starter.poster.container.animationParams.put("ACTION_UP", params);

				// Remove Previous Coordinate Parameters
				display.callback.starter.poster.container.animationParams.remove("ACTION_MOVE");

				// Snap View to Nearest Bounds
				if (zoomedIn && event.getPointerCount() == 1) display.callback.starter.poster.container.snapToBounds();

			}

			// Action Pointer Up
			if (action == MotionEvent.ACTION_POINTER_UP) {

				// Remove Unnecessary Previous Parameters
				display.callback.starter.poster.container.animationParams.remove("ACTION_POINTER_DOWN");

				// ACTION_MOVE is cleared so the next pinch move restarts from fresh pointer
				// positions, not a stale pivot.
				final HashMap<String, Float> params = new HashMap<String, Float>();

				// Store Touched Coordinates
				params.put("EVENT_X", event.getX(event.getActionIndex()));
				params.put("EVENT_Y", event.getY(event.getActionIndex()));

				// Store Parameters
				display.callback.starter.poster.container.animationParams.put("ACTION_POINTER_UP", params);

				// Remove Previous Coordinate Parameters
				display.callback.starter.poster.container.animationParams.remove("ACTION_MOVE");

				// Snap View to Nearest Bounds
				display.callback.starter.poster.container.snapToBounds();

			}

			// Action Move
			if (action == MotionEvent.ACTION_MOVE && display.callback.starter.poster.container.zoomedIn) {

				// Translate Image
				if (event.getPointerCount() == 1) {

					// Pan deltas default to 0, so the first move with no earlier entry does not
					// jump the image.
					float diffX = 0, diffY = 0;

					// Ignore Lack of Previous Recorded Parameters
					try {

						// Deltas are taken from the previous move, so each move translates only by
						// its own step.
						diffX = event.getX() - ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_MOVE")).get("EVENT_X")).floatValue();
						diffY = event.getY() - ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_MOVE")).get("EVENT_Y")).floatValue();

					}

					// Use Previous Touch Down Parameter Instead
					catch (final NullPointerException e) {

						try {

							// Without a previous move the delta is measured from the touch-down
							// point.
							diffX = event.getX() - ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_DOWN")).get("EVENT_X")).floatValue();
							diffY = event.getY() - ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_DOWN")).get("EVENT_Y")).floatValue();

						}

						// Ignore Lack of Previous Recorded Parameters
						catch (final NullPointerException ee) { /* Ignore */ }

					}

					final HashMap<String, Float> params = new HashMap<String, Float>();

					// Store Touched Coordinates
					params.put("EVENT_X", event.getX(event.getActionIndex()));
					params.put("EVENT_Y", event.getY(event.getActionIndex()));

					// Store Parameters
					display.callback.starter.poster.container.animationParams.put("ACTION_MOVE", params);

					// Translate Image
					display.callback.starter.poster.container.translateImage(diffX, diffY);

				} 

				// Scale Image
				else if (event.getPointerCount() > 1) {

					// Zeros here make the guard below skip scaling when there is no usable
					// previous pinch state.
					float pivotX = 0, pivotY = 0, startRange = 0;

					// Ignore Lack of Previous Recorded Parameters
					try {

						pivotX = ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_MOVE")).get("EVENT_PIVOT_X")).floatValue();
						pivotY = ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_MOVE")).get("EVENT_PIVOT_Y")).floatValue();

						// startRange is the previous finger distance, e.g. ranges 30 and 40 give
						// 50.
						startRange = (float) Math.sqrt(Math.pow(((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_MOVE")).get("EVENT_RANGE_X")).floatValue(), 2) + Math.pow(((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_MOVE")).get("EVENT_RANGE_Y")).floatValue(), 2));

					}

					// Use Previous Touch Down Parameter Instead
					catch (final NullPointerException e) {

						try {

							// On the first pinch move the start distance comes from the first and
							// second finger-down points.
							final float diffX = ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_DOWN")).get("EVENT_X")).floatValue() - ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_POINTER_DOWN")).get("EVENT_X")).floatValue();
							final float diffY = ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_DOWN")).get("EVENT_Y")).floatValue() - ((Float) ((HashMap) display.callback.starter.poster.container.animationParams.get("ACTION_POINTER_DOWN")).get("EVENT_Y")).floatValue();

							// No pivot is set on this path, so the first pinch move only records
							// state and does not scale.
							startRange = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));

						}

						// Ignore Lack of Previous Recorded Parameters
						catch (final NullPointerException ee) { /* Ignore */ }

					}

					// Calculate End Range
					final float endRange = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));

					// Scale Image
					if (pivotX > 0 && pivotY > 0 && startRange > 0) display.callback.starter.poster.container.scaleImage(startRange, endRange, pivotX, pivotY);

					// The pivot is the midpoint of the two fingers and the ranges their offset;
					// these feed the next move's scale step.
					final HashMap<String, Float> params = new HashMap<String, Float>();

					// Store Touched Coordinates
					params.put("EVENT_X", event.getX(0));
					params.put("EVENT_Y", event.getY(0));

					// Calculate & Store Pivot
					if (event.getPointerCount() > 1) {

						// Calculate Pivots
						params.put("EVENT_PIVOT_X", (event.getX(0) + event.getX(1)) / 2);
						params.put("EVENT_PIVOT_Y", (event.getY(0) + event.getY(1)) / 2);

						// Calculate Ranges
						params.put("EVENT_RANGE_X", event.getX(0) - event.getX(1));
						params.put("EVENT_RANGE_Y", event.getY(0) - event.getY(1));

					}

					// Store Parameters
					display.callback.starter.poster.container.animationParams.put("ACTION_MOVE", params);

				}

			}

		}

		// Let Touch Event Pass Through
		return false;

	}

}
