/*
 * Drawable that paints one rectangle, one column wide, as a movable indicator over a row of equal
 * columns. Fluent setters configure the paint, the vertical fractions and the column count.
 * setPosition moves the bar by whole and fractional columns and redraws it.
 */
package com.velsania.photo_organizer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PhotoPager extends Drawable {
	
	private final Paint paint = new Paint();
	private final RectF barBounds = new RectF();
	private float topFraction = 0f;
	private float bottomFraction = 1f;
	private int index;
	private float offset;
	private int columns;
	
	public PhotoPager setFractions(float top, float bottom) {
		topFraction = top;
		bottomFraction = bottom;
		invalidateSelf();
		return this;
	}

	public PhotoPager setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
		return this;
	}

	public PhotoPager setStyle(Paint.Style s) {
		paint.setStyle(s);
		invalidateSelf();
		return this;
	}

	public PhotoPager setAntiAlias(boolean antiAlias) {
		paint.setAntiAlias(antiAlias);
		invalidateSelf();
		return this;
	}

	public void setPosition(int position, float positionOffset) {
		index = position;
		offset = positionOffset;
		invalidateSelf();
	}
	
	/**
	 * columns must be positive before drawing. Unlike the other setters this one does not
	 * invalidate, so a change only appears on the next redraw.
	 */
	public PhotoPager setColumns(int col) {
		columns = col;
		return this;
	}

	/**
	 * Snaps the bar to whole column i with no fractional offset.
	 */
	public void setIndex(int i) {
		setPosition(i, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		// Example: with width 300, 3 columns, index 1 and offset 0.5, itemWidth is 100, the left
		// edge sits at bounds.left+150 and the right edge at +250.
		float itemWidth = (float) getBounds().width() / columns;
		float leftWidth = itemWidth * (index + offset);
		barBounds.left = getBounds().left + leftWidth;
		// The vertical edges are the bounds' height times each fraction; the defaults 0 and 1 span
		// the full height.
		barBounds.top = ((float) getBounds().bottom - getBounds().top) * topFraction;
		barBounds.right = barBounds.left + itemWidth;
		barBounds.bottom = ((float) getBounds().bottom - getBounds().top) * bottomFraction;
		canvas.drawRect(barBounds, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) { }

	@Override
	public int getOpacity() {
		return 0;
	}
}
