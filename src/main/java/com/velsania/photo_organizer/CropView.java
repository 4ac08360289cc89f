/*
 * Draws a crop rectangle and lets the user drag it with one finger or pinch-resize it with two.
 * The rectangle always stays inside a limit box and keeps a fixed height-to-width ratio.
 * Rectangles are float arrays of left, top, right and bottom. onTouchEvent records each gesture
 * step in the editor's animationParams map under action-name keys, derives a move delta or a zoom
 * factor from the previous record, and calls moveBy or zoomAt. Both of these build a new array and
 * pass it to setBoundary, which clamps it through setLimit and redraws.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.velsania.resources.Colors;

import java.util.HashMap;

public class CropView extends View {

	final ImageTrimLayout editor;
	private final Paint paint;
	/**
	 * Height divided by width; 1.5 means the box is one and a half times as tall as it is wide.
	 */
	float aspectRatio = 1;
	float[] initial;
	float[] limit;
	float[] boundary;

	public CropView(final ImageTrimLayout editor, final Context context,
			final float[] _initial, final float[] _limit,
			final float aspectRatio) {
		super(context);

		paint = new Paint();
		paint.setColor(getContext().getResources().getColor(
				Colors.holo_blue));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		this.editor = editor;

		// Edits the caller's array in place: it is clamped to the limit, then the longer side is
		// trimmed equally on both ends to reach the ratio. For example, 0,0,200,100 with ratio 1
		// gives 0.5 < 1, so 50 is cut from each side, leaving 50,0,150,100.
		_initial[0] = Math.max(_initial[0], _limit[0]);
		_initial[1] = Math.max(_initial[1], _limit[1]);
		_initial[2] = Math.min(_initial[2], _limit[2]);
		_initial[3] = Math.min(_initial[3], _limit[3]);
		final float width = _initial[2] - _initial[0];
		final float height = _initial[3] - _initial[1];
		if (height / width != aspectRatio) {
			if (height / width > aspectRatio) {
				_initial[1] += (height - aspectRatio * width) / 2;
				_initial[3] -= (height - width * aspectRatio) / 2;
			} else if (height / width < aspectRatio) {
				_initial[0] += (width - height / aspectRatio) / 2;
				_initial[2] -= (width - height / aspectRatio) / 2;
			}
		}

		limit = _limit;
		initial = _initial;
		// boundary starts as the same array as initial, so in-place edits by setLimit also change
		// initial until setBoundary assigns a new array.
		boundary = initial;
		this.aspectRatio = aspectRatio;
	}

	public void moveBy(float pixels_X, float pixels_Y) {
		// The delta is capped so no edge passes the limit; for example, right 180, limit 200 and
		// dX 50 gives a move of 20.
		if (pixels_X >= 0) {
			pixels_X = Math.min(pixels_X, limit[2] - boundary[2]);
		} else {
			pixels_X = Math.max(pixels_X, limit[0] - boundary[0]);
		}
		if (pixels_Y >= 0) {
			pixels_Y = Math.min(pixels_Y, limit[3] - boundary[3]);
		} else {
			pixels_Y = Math.max(pixels_Y, limit[1] - boundary[1]);
		}
		setBoundary(new float[] { boundary[0] + pixels_X,
				boundary[1] + pixels_Y, boundary[2] + pixels_X,
				boundary[3] + pixels_Y });
	}

	public void zoomAt(float scale_ratio, final float pivot_X,
			final float pivot_Y) {
		// The factor is capped at the smaller of the limit-to-box ratios on the two axes, so the
		// box cannot outgrow the limit.
		scale_ratio = Math.min(
				scale_ratio,
				Math.min((limit[2] - limit[0]) / (boundary[2] - boundary[0]),
						(limit[3] - limit[1]) / (boundary[3] - boundary[1])));
		float newWidth = (boundary[2] - boundary[0]) * scale_ratio;
		float newHeight = (boundary[3] - boundary[1]) * scale_ratio;
		float aspect_dWidth = 0;
		float aspect_dHeight = 0;
		float aspect_dWidth2 = 0;
		float aspect_dHeight2 = 0;
		// Any aspect drift after scaling is trimmed equally from both ends of the longer side.
		if (newHeight / newWidth != aspectRatio) {
			if (newHeight / newWidth > aspectRatio) {
				aspect_dHeight += (newHeight - aspectRatio * newWidth) / 2;
				aspect_dHeight2 -= (newHeight - aspectRatio * newWidth) / 2;
			} else {
				aspect_dWidth += (newWidth - newHeight / aspectRatio) / 2;
				aspect_dWidth2 -= (newWidth - newHeight / aspectRatio) / 2;
			}
		}
		// An oversized result leaves the boundary unchanged.
		if (newWidth > (limit[2] - limit[0])
				|| newHeight > (limit[3] - limit[1])) {
			return;
		}
		// Each edge is scaled about the pivot, edge times s plus (1 minus s) times pivot. For
		// example, left 100, pivot 150 and s 2 give 50; a width of 100 becomes 200, so right is
		// 250.
		float[] next_boundary = new float[] {
				aspect_dWidth + (boundary[0] * scale_ratio + (1 - scale_ratio)
						* pivot_X),
				aspect_dHeight + (boundary[1] * scale_ratio + (1 - scale_ratio)
						* pivot_Y),
				aspect_dWidth2 + (boundary[0] * scale_ratio + (1 - scale_ratio)
						* pivot_X + newWidth),
				aspect_dHeight2
						+ (boundary[1] * scale_ratio + (1 - scale_ratio)
								* pivot_Y + newHeight) };
		// Out-of-limit results are shifted back inside on each axis without resizing.
		if (next_boundary[0] < limit[0]) {
			final float shift = limit[0] - next_boundary[0];
			next_boundary[0] += shift;
			next_boundary[2] += shift;
		} else if (next_boundary[2] > limit[2]) {
			final float shift = next_boundary[2] - limit[2];
			next_boundary[0] -= shift;
			next_boundary[2] -= shift;
		}

		if (next_boundary[1] < limit[1]) {
			final float shift = limit[1] - next_boundary[1];
			next_boundary[1] += shift;
			next_boundary[3] += shift;
		} else if (next_boundary[3] > limit[3]) {
			final float shift = next_boundary[3] - limit[3];
			next_boundary[1] -= shift;
			next_boundary[3] -= shift;
		}
		setBoundary(next_boundary);
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public float[] getBoundary() {
		return boundary;
	}

	public float[] getLimit() {
		return limit;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		final float[] boundary = CropView.this.boundary;
		canvas.drawRect(boundary[0], boundary[1], boundary[2], boundary[3],
				paint);
		canvas.drawRect(boundary[0], boundary[1], boundary[2], boundary[3],
				paint);
		canvas.drawRect(boundary[0], boundary[1], boundary[2], boundary[3],
				paint);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		final int action = ev.getActionMasked();

		// Events with more than two pointers are ignored, yet still consumed, because true is
		// returned.
		if (ev.getPointerCount() <= 2) {
			if (action == MotionEvent.ACTION_DOWN) {
				final HashMap<String, Float> params = new HashMap<String, Float>();
				params.put("EVENT_X", ev.getX(ev.getActionIndex()));
				params.put("EVENT_Y", ev.getY(ev.getActionIndex()));
				editor.animationParams.put("ACTION_DOWN", params);
				// A stored ACTION_UP record is dropped only when a move record is present.
				if (editor.animationParams.containsKey("ACTION_MOVE")) {
					editor.animationParams.remove("ACTION_UP");
				}
			}
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				if (ev.getPointerCount() == 2) {
					final HashMap<String, Float> params = new HashMap<String, Float>();
					params.put("EVENT_X", ev.getX(ev.getActionIndex()));
					params.put("EVENT_Y", ev.getY(ev.getActionIndex()));
					editor.animationParams
							.put("ACTION_POINTER_DOWN", params);
				}
				// The single-finger down record is removed when a second finger lands.
				editor.animationParams.remove("ACTION_DOWN");
				if (editor.animationParams.containsKey("ACTION_MOVE")) {
					editor.animationParams.remove("ACTION_UP");
				}
			}
			if (action == MotionEvent.ACTION_UP) {
				editor.animationParams.remove("ACTION_POINTER_DOWN");
				final HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("EVENT_X", ev.getX(ev.getActionIndex()));
				params.put("EVENT_Y", ev.getY(ev.getActionIndex()));
				params.put("EVENT_TIME", ev.getEventTime());
				editor.animationParams.put("ACTION_UP", params);
				editor.animationParams.remove("ACTION_MOVE");
			}
			if (action == MotionEvent.ACTION_POINTER_UP) {
				editor.animationParams.remove("ACTION_POINTER_DOWN");
				final HashMap<String, Float> params = new HashMap<String, Float>();
				params.put("EVENT_X", ev.getX(ev.getActionIndex()));
				params.put("EVENT_Y", ev.getY(ev.getActionIndex()));
				editor.animationParams.put("ACTION_POINTER_UP", params);
				editor.animationParams.remove("ACTION_MOVE");
			}
			if (action == MotionEvent.ACTION_MOVE) {
				// The drag delta comes from the last move record, falling back to the down point;
				// if neither exists, the delta stays zero.
				if (ev.getPointerCount() == 1) {
					float dX = 0;
					float dY = 0;
					try {
						dX = ev.getX()
								- (Float) ((HashMap<String, Float>) editor.animationParams
										.get("ACTION_MOVE")).get("EVENT_X");
						dY = ev.getY()
								- (Float) ((HashMap<String, Float>) editor.animationParams
										.get("ACTION_MOVE")).get("EVENT_Y");
					} catch (final NullPointerException e) {
						try {
							dX = ev.getX()
									- (Float) ((HashMap<String, Float>) editor.animationParams
											.get("ACTION_DOWN"))
											.get("EVENT_X");
							dY = ev.getY()
									- (Float) ((HashMap<String, Float>) editor.animationParams
											.get("ACTION_DOWN"))
											.get("EVENT_Y");
						} catch (final NullPointerException ee) {
							dY = 0;
						}
					}
					final HashMap<String, Float> params = new HashMap<String, Float>();
					params.put("EVENT_X", ev.getX(ev.getActionIndex()));
					params.put("EVENT_Y", ev.getY(ev.getActionIndex()));
					editor.animationParams.put("ACTION_MOVE", params);

					moveBy(dX, dY);
				} else if (ev.getPointerCount() > 1) {
					float pivot_X = 0f;
					float pivot_Y = 0f;
					float range = 0f;
					// Pivot and finger spread come from the previous two-finger move record.
					// Without one, the pivot stays 0, so the first pinch step only records state
					// and does not zoom.
					try {
						pivot_X = (Float) ((HashMap<String, Float>) editor.animationParams
								.get("ACTION_MOVE")).get("EVENT_PIVOT_X");
						pivot_Y = (Float) ((HashMap<String, Float>) editor.animationParams
								.get("ACTION_MOVE")).get("EVENT_PIVOT_Y");
						range = (float) Math
								.sqrt(Math.pow(
										(Float) ((HashMap<String, Float>) editor.animationParams
												.get("ACTION_MOVE"))
												.get("EVENT_RANGE_X"), 2)
										+ Math.pow(
												(Float) ((HashMap<String, Float>) editor.animationParams
														.get("ACTION_MOVE"))
														.get("EVENT_RANGE_Y"),
												2));
					} catch (final NullPointerException e) {
						try {
							final float _dX = (Float) ((HashMap<String, Float>) editor.animationParams
									.get("ACTION_DOWN")).get("EVENT_X")
									- (Float) ((HashMap<String, Float>) editor.animationParams
											.get("ACTION_POINTER_DOWN"))
											.get("EVENT_X");
							final float _dY = (Float) ((HashMap<String, Float>) editor.animationParams
									.get("ACTION_DOWN")).get("EVENT_Y")
									- (Float) ((HashMap<String, Float>) editor.animationParams
											.get("ACTION_POINTER_DOWN"))
											.get("EVENT_Y");
							range = (float) Math.sqrt(Math.pow(_dX, 2)
									+ Math.pow(_dY, 2));
						} catch (final NullPointerException ee) {
							range = 0;
						}
					}
					final float next_range = (float) Math.sqrt(Math.pow(
							ev.getX(0) - ev.getX(1), 2)
							+ Math.pow(ev.getY(0) - ev.getY(1), 2));

					// The zoom factor is the new spread over the old one; a spread of 100 growing
					// to 150 gives zoomAt(1.5) about the previous midpoint.
					if (pivot_X > 0f && pivot_Y > 0f && range > 0) {
						zoomAt(next_range / range, pivot_X, pivot_Y);
					}

					// Records pointer 0, the midpoint and the spread components for the next move
					// step.
					final HashMap<String, Float> params = new HashMap<String, Float>();
					params.put("EVENT_X", ev.getX(0));
					params.put("EVENT_Y", ev.getY(0));
					if (ev.getPointerCount() > 1) {
						params.put("EVENT_PIVOT_X",
								(ev.getX(0) + ev.getX(1)) / 2);
						params.put("EVENT_PIVOT_Y",
								(ev.getY(0) + ev.getY(1)) / 2);
						params.put("EVENT_RANGE_X", ev.getX(0) - ev.getX(1));
						params.put("EVENT_RANGE_Y", ev.getY(0) - ev.getY(1));
					}
					editor.animationParams.put("ACTION_MOVE", params);
				}
			}
		}
		return true;
	}

	public void setBoundary(final float[] boundary) {
		this.boundary = boundary;
		setLimit(limit);
	}

	public void setLimit(final float[] _limit) {
		this.limit = _limit;
		// Clamps the box in place to the new limit, then re-centres it on the ratio the same way
		// the constructor does.
		boundary[0] = Math.max(boundary[0], limit[0]);
		boundary[1] = Math.max(boundary[1], limit[1]);
		boundary[2] = Math.min(boundary[2], limit[2]);
		boundary[3] = Math.min(boundary[3], limit[3]);
		final float width = boundary[2] - boundary[0];
		final float height = boundary[3] - boundary[1];
		if (height / width != aspectRatio) {
			if (height / width > aspectRatio) {
				boundary[1] += (height - aspectRatio * width) / 2;
				boundary[3] -= (height - width * aspectRatio) / 2;
			} else {
				boundary[0] += (width - height / aspectRatio) / 2;
				boundary[2] -= (width - height / aspectRatio) / 2;
			}
		}
		invalidate();
	}

}
