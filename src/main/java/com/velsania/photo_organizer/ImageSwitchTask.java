package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velsania.library.tasks.HandlerTask;
import com.velsania.resources.Drawables;

// Image Preview Load Start Runnable Task
class ImageSwitchTask implements Runnable {

	// Image Load Poster Runnable Task & Handler
	final ImageLoadPoster poster;
	/**
	 * The same handler is passed on to LoadCallback so the decoded result comes back to this
	 * thread.
	 */
	private final Handler handler;

	// Class Constructor
	ImageSwitchTask(ImageLoadPoster poster, Handler handler) {

		// Initialize Image Load Poster Runnable Task & Handler
		this.poster = poster;
		this.handler = handler;

	}

	// Runnable Run Method
	@Override
	public void run() {

		// Prepare to Load Image
		try {

			// Close Previous Preview
			poster.container.removeAllViews();
			
			// Release Previous Preview Bitmap Resources (Ignore Errors - Bitmap May Not Be Valid Yet)
			try {

				// Get Existing Bitmap
				final Bitmap bitmap = ((BitmapDrawable) poster.container.imageView.getDrawable()).getBitmap();

				// Disable Touch Listener
				poster.container.imageView.setOnTouchListener(null);

				// Get Drawable, Clear Callback Reference & Clear Image Drawable
				poster.container.imageView.getDrawable().setCallback(null);
				// Clearing the callback and drawable before recycle() keeps the view from drawing
				// a recycled bitmap.
				poster.container.imageView.setImageDrawable(null);

				// Recycle Existing Bitmap
				bitmap.recycle();

			}

			// Unable to Release Bitmap Resources
			catch (Exception e) { /* Ignore */ }

			// Display Loading Spinner
			poster.container.imageView.setScaleType(ImageView.ScaleType.CENTER);
			// The spinner is shown centred and unscaled while the decode runs on a worker thread.
			poster.container.imageView.setImageDrawable((LayerDrawable) poster.container.getContext().getResources().getDrawable(Drawables.spinner));
			
			// Initialize Rotate Animation
			final RotateAnimation anim = new RotateAnimation(0, 36000, RotateAnimation.RELATIVE_TO_PARENT, 0.5f, RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
			// 36000 degrees over 100000 ms is 100 turns, so one turn takes one second; INFINITE
			// repeat keeps it spinning until the result displayer cancels it.
			anim.setDuration(10000 * 10);
			anim.setRepeatMode(RotateAnimation.RESTART);
			anim.setRepeatCount(RotateAnimation.INFINITE);
			poster.container.imageView.setAnimation(anim);
			anim.startNow();
			
			// Initialize Layout Parameters
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			// The add is wrapped alone because the image view may still be attached after
			// removeAllViews fails partway; the decode still starts either way.
			params.gravity = Gravity.CENTER;
			
			// Display Spinner Image View
			try { poster.container.addView(poster.container.imageView, params); } catch (Exception e) { /* Ignore */ }

			// Initialize Load Result Handler Task
			final HandlerTask callback = new LoadCallback(this, handler);

			// Execute Bitmap Decode Runnable Task
			new Thread(new BitmapDecoder(this, callback)).start();

		}

		// Error While Loading Image Preview
		catch (Exception e) { /* Ignore */ }

	}

}
