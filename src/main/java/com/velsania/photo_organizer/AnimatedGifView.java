/*
 * Plays an animated GIF over the editor's still image. startAnimation shows a mutable copy of the
 * still bitmap, creates a decoder, and starts a loader thread; a FrameHandler then sets
 * frame_index to 0 and stamps frame_time. Once loading has finished, onDraw advances frames by
 * each frame's delay and calls invalidate on every pass, which keeps drawing going. The decoder,
 * timing fields and flags are shared with the loader threads and the handler. stopAnimation
 * restores the still bitmap, while recycle2 also recycles it.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.velsania.library.media.gif.GifDecoder;

class AnimatedGifView extends ImageView {

	/**
	 * Supplies the still bitmap through imageView, the GIF path through imagePath, and zoomToFit
	 * for refitting after a size change.
	 */
	final ImageTrimLayout editor;

	GifDecoder decoder = null;
	/**
	 * next_frame_time uses uptime millis for handler scheduling, and frame_time uses wall-clock
	 * millis for frame delays; -1 means unset.
	 */
	long next_frame_time = -1;
	long frame_time = -1;
	int frame_index = -1;

	boolean is_loading = false;
	boolean is_started = false;
	Bitmap base_image = null;

	public AnimatedGifView(final ImageTrimLayout editor, final Context context) {
		super(context);
		this.editor = editor;
	}

	public void startAnimation() {
		// Releases any previous decoder first, so two decoders never run at once.
		stopAnimation();

		if (base_image == null) {
			base_image = ((BitmapDrawable) editor.imageView.getDrawable())
					.getBitmap();
		}
		if (base_image != null) {
			// Displays a mutable ARGB_8888 copy, so base_image itself is never replaced or drawn
			// into.
			setImageBitmap(base_image.copy(Bitmap.Config.ARGB_8888, true));
			// On SDK 11 and up the first-frame size check is skipped; on older SDKs the first
			// frame's size is compared with the editor bitmap in onDraw.
			image_bitmap_checked = Build.VERSION.SDK_INT > 10;

			is_loading = true;
			is_started = false;
			frame_time = -1;

			decoder = new GifDecoder();
			final Handler handler = new FrameHandler(this);

			// The sized loader posts no message itself, so the handler is started at once here and
			// polls while loading; GifLoadThread posts the first message only after loading.
			if (Build.VERSION.SDK_INT <= 10) {
				new GifSizedLoadThread(this).start();
				next_frame_time = SystemClock.uptimeMillis();
				handler.sendMessageAtTime(
						handler.obtainMessage(FrameHandler.MESSAGE_NEXT_FRAME),
						next_frame_time);
			} else {
				new GifLoadThread(this, handler).start();
			}
		}
	}

	public void stopAnimation() {
		boolean image_bitmap_initialized = false;

		try {
			// A null decoder throws here and ends the method, leaving everything untouched; a
			// reported size means frames may have replaced the shown bitmap.
			image_bitmap_initialized = decoder.getWidth() > 0
					|| decoder.getHeight() > 0;
		} catch (Exception ee) {
			// Nothing is running without a decoder.
			return;
		}
		try {
			decoder.release();
		} catch (Exception e) {
		}

		decoder = null;

		is_loading = false;
		is_started = false;
		frame_index = -1;
		frame_time = -1;

		if (base_image == null) {
			return;
		}

		try {
			final Bitmap new_image = ((BitmapDrawable) editor.imageView
					.getDrawable()).getBitmap();
			if (!base_image.equals(new_image)) {
				// XXX 現在非同期で画像生成を行っているため, 唯一の参照を解放してはいけない
				new_image.recycle();
			}
		} catch (Exception e) {
		} finally {
			try {
				// If frames may have been shown, the view is hidden and refit, because a frame's
				// size can differ from the still image.
				if (image_bitmap_initialized) {
					this.setVisibility(View.INVISIBLE);
					this.setImageBitmap(base_image);
					editor.zoomToFit();
				} else {
					this.setImageBitmap(base_image);
				}
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Full teardown: both the still bitmap and the editor's bitmap are recycled, and base_image is
	 * cleared, so the next startAnimation reads the editor bitmap again.
	 */
	public void recycle2() {
		try {
			decoder.release();
		} catch (Exception e) {
		}

		decoder = null;
		is_loading = false;
		is_started = false;
		frame_index = -1;
		frame_time = -1;

		try {
			base_image.recycle();
		} catch (Exception e) {
		} finally {
			base_image = null;
		}
		try {
			final Bitmap new_image = ((BitmapDrawable) editor.imageView
					.getDrawable()).getBitmap();
			new_image.recycle();
		} catch (Exception ee) {
		} finally {
			try {
				getDrawable().setCallback(null);
				setImageDrawable(null);
			} catch (Exception e4) {
			}
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// No frames are drawn until the handler has copied a finished loading state into
		// is_loading.
		if (!is_loading && decoder != null) {
			try {
				if (frame_time >= 0) {
					// Flag to draw new frame
					boolean draw_new_frame = false;
					final long now = System.currentTimeMillis();

					if (is_started) {
						// In this case, calculate how much time past since displaying
						// the last frame.
						if (now - frame_time > decoder.getDelay(frame_index)) {
							// For example, frame_time 1000, a delay of 100 and now 1150 gives 150
							// > 100, so the next frame is drawn.
							draw_new_frame = true;
						}
					} else {
						// Change the start flag, if not initialized.
						is_started = frame_index == 0;
						draw_new_frame = true;
					}

					// Draw a next frame.
					if (is_started && draw_new_frame) {
						final Bitmap bitmap = decoder.getBitmap(frame_index);

						if (bitmap != null) {
							int measured_width = -1, measured_height = -1;

							try {
								final Bitmap actualLoaded_image = ((BitmapDrawable) editor.imageView
										.getDrawable()).getBitmap();
								measured_width = actualLoaded_image.getWidth();
								measured_height = actualLoaded_image.getHeight();
							} catch (Exception ee) {
							}

							if (is_started) {
								// The check passes if it was already done, if the editor bitmap
								// size is unknown, or if the sizes match; otherwise the view
								// refits once.
								image_bitmap_checked = image_bitmap_checked
										|| measured_width <= 0
										|| measured_height <= 0
										|| (measured_width == bitmap.getWidth() && measured_height == bitmap
												.getHeight());
								if (!image_bitmap_checked) {
									image_bitmap_checked = true;

									AnimatedGifView.this
											.setVisibility(View.INVISIBLE);
									AnimatedGifView.this.setImageBitmap(bitmap);
									editor.zoomToFit();
								} else {
									AnimatedGifView.this.setImageBitmap(bitmap);
								}

								// Retain the frame time
								frame_time += decoder.getDelay(frame_index);

								// Also increase frame index
								frame_index++;
								// After the last frame, the index wraps to 0 and the timing
								// restarts from the current time.
								if (frame_index >= decoder.getFrameCount()) {
									// Start the animation loop again.
									frame_time = System.currentTimeMillis();
									frame_index = 0;
								}
							}
						}
					}
				}
			} catch (final Exception ee) {
			} finally {
				invalidate();
			}
		}
	}

	private boolean image_bitmap_checked = false;

}
