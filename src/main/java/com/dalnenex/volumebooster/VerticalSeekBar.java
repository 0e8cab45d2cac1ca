/*
 * Reuses SeekBar's horizontal layout, drawing and progress logic by swapping width and height.
 * Measurement and size changes hand the superclass the dimensions swapped, drawing rotates the
 * canvas so the bar's right end is at the top, and touches are turned into progress from the y
 * coordinate. The listener is also kept here so onTouchEvent can report the start and end of a
 * drag itself. updateThumb re-runs the size change so the thumb follows a progress set from code.
 */
package com.dalnenex.volumebooster;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: drawn rotated, its maximum at the top, dragged along its height.
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass lays out its track for a horizontal bar as long as this view is tall.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Swaps the measured result back, so the view's long side is vertical.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// After rotating by -90 degrees, translating by -height moves the drawing back into the
		// view, with the bar's end at the top and its start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	// Places the thumb after a progress set in code.
	public void updateThumb() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar ignores touches and lets them pass on.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				// fall through: the touch point sets the progress too
			case MotionEvent.ACTION_MOVE:
				// y grows downward, so the top gives the maximum: with max 3000 and height 300, a
				// touch at y 100 gives 3000 - 1000 = 2000.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				updateThumb();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		// Every event is consumed while the bar is enabled, including actions it doesn't handle.
		return true;
	}
}
