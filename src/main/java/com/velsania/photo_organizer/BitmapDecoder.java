package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsania.library.tasks.HandlerTask;

// BitmapFactory Decode Runnable Task
class BitmapDecoder implements Runnable {

	// Image Switch Runnable Task & Handler Task
	final ImageSwitchTask starter;
	/**
	 * The callback's handler is the UI handler, so the result is delivered there, not on this
	 * decode thread.
	 */
	private final HandlerTask callback;

	// Class Constructor
	BitmapDecoder(ImageSwitchTask starter, HandlerTask callback) {

		// Initialize Image Switch Runnable Task & Handler Task
		this.starter = starter;
		this.callback = callback;

	}

	// Runnable Run Method
	@Override
	public synchronized void run() {

		// Initialize Bitmap
		Bitmap bitmap = null;

		// Always True
		if (0 == 0) {

			// Generate Decode Options
			starter.poster.container.decodeOptions = new BitmapFactory.Options();

			// Read Only Bounds
			starter.poster.container.decodeOptions.inJustDecodeBounds = true;

			// Execute Read Only Bitmap Decode to Get Bounds
			BitmapFactory.decodeFile(starter.poster.container.imagePath, starter.poster.container.decodeOptions);

			// Determine Max Sample Size
			double sampleSize = Math.min((double) Math.max(starter.poster.container.decodeOptions.outWidth, starter.poster.container.decodeOptions.outHeight) / Math.max(starter.poster.container.viewWidth, starter.poster.container.viewHeight), (double) Math.min(starter.poster.container.decodeOptions.outWidth, starter.poster.container.decodeOptions.outHeight) / Math.min(starter.poster.container.viewWidth, starter.poster.container.viewHeight));

			// Determine Appropriate Power to Set Resolution
			sampleSize = sampleSize > 1 ? sampleSize : 1;
			// Rounds down to a power of two: a 4000 px image on a 1000 px view gives ratio 4, log2
			// 2, inSampleSize 4; a ratio of 3 gives 2.
			sampleSize = Math.floor(Math.log10(sampleSize) / Math.log10(2));
			starter.poster.container.decodeOptions.inSampleSize = (int) Math.pow(2, sampleSize);

			// Turn off Read Only
			starter.poster.container.decodeOptions.inJustDecodeBounds = false;

			// Check Valid Image
			boolean file = starter.poster.container.decodeOptions.outWidth > 0 && starter.poster.container.decodeOptions.outHeight > 0;
			// No retries are made when the bounds pass found no width or height.
			boolean retry = file;

			// Determine Resolution of Bitmap to Decode
			for (int iteration = 0; retry && starter.poster.container.keepImage && iteration < 50; iteration++) {

				// Decode Bitmap
				try {

					// Execute Bitmap Decode - Possible OOM Error May Occur
					bitmap = BitmapFactory.decodeFile(starter.poster.container.imagePath, starter.poster.container.decodeOptions);

					// Reset Retry Flag
					retry = false;

				}

				// OOM Error Encountered
				catch (final OutOfMemoryError e) { /* Ignore */ }

				// Retry on Error or Empty Result
				retry = retry || file && bitmap == null;

				// Increment Sample Size
				if (retry && ++iteration % 5 == 0) starter.poster.container.decodeOptions.inSampleSize += 1;

			}

		}

		// Return Bitmap
		callback.execute(callback.getHandler(), bitmap);

	}

}
