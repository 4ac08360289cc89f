package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsania.resources.StringResources;

// Image Preview Load Callback Result Display Runnable Task
class ImageResultDisplayer implements Runnable {

	// Image Preview Load Callback Result Runnable Task & Objects
	final LoadCallback callback;
	/**
	 * results[0] holds the decoded Bitmap or null when decoding failed or was abandoned.
	 */
	private final Object[] results;

	// Class Constructor
	ImageResultDisplayer(LoadCallback callback, Object[] results) {

		// Initialize Image Preview Load Callback Result Runnable Task & Objects
		this.callback = callback;
		this.results = results;

	}

	// Runnable Run Method
	@Override
	public void run() {

		// Check Keep Image Flag
		if (callback.starter.poster.container.keepImage) {

			// Cancel Animation
			try {

				// getAnimation() returns null if no spinner was set, which the
				// NullPointerException catch absorbs.
				callback.starter.poster.container.imageView.getAnimation().cancel();
				callback.starter.poster.container.imageView.setAnimation(null);

			}

			// Unable to Stop Loading Animation - Ignore Error
			catch (final NullPointerException e) { }

			// Valid Bitmap Exists
			if (results[0] != null) {

				// Assign Transformation Matrix & Display Bitmap
				try {

					// The tag is the running zoom state read by the animation handlers: index 0 is
					// total scale, 1 and 2 are the last pivot; it starts at scale 1 with no pivot.
					callback.starter.poster.container.imageView.setTag(new float[] {1, 0, 0, 0});
					callback.starter.poster.container.imageView.setScaleType(ImageView.ScaleType.MATRIX);
					callback.starter.poster.container.imageView.setImageBitmap((Bitmap) results[0]);

					// Assign Touch Listener
					callback.starter.poster.container.imageView.setOnTouchListener(new GestureTouchListener(this));

					// Trim & Fit Preview to Layout
					((BitmapDrawable) callback.starter.poster.container.imageView.getDrawable()).setCallback(null);
					// layoutImage runs after the bitmap is set because it needs the drawable's
					// size.
					callback.starter.poster.container.layoutImage();

				}

				// View Doesn't Exist Anymore - Ignore Error
				catch (final NullPointerException e) { }

			}

			// Display Error Message
			else {

				// Close View & Display Error Message
				try {

					// A null result means the file had no readable bounds or every decode attempt
					// failed, so the preview is replaced by a text message.
					callback.starter.poster.container.recycle(true);
					final TextView text = new TextView(callback.starter.poster.container.getContext());
					text.setText(StringResources.message_media_not_supported);
					text.setGravity(Gravity.CENTER);
					text.setTextColor(Color.WHITE);
					callback.starter.poster.container.addView(text);

				}

				// View Doesn't Exist Anymore - Ignore Error
				catch (final NullPointerException e) { }

			}

		}

		// Recycle Unused Bitmap
		else {

			// Recycle Bitmap Resource
			try {

				((Bitmap) results[0]).recycle();
				// When keepImage is false the preview was abandoned, so the bitmap is recycled
				// here instead of shown, and the null avoids a second recycle.
				results[0] = null;

			}

			// Bitmap Not Valid - Ignore Error
			catch (final NullPointerException e) { }

		}

	}

}
