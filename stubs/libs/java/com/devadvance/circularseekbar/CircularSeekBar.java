/*
 * Replacement for the circular seek bar library (com.devadvance.circularseekbar), which no registry
 * serves: a round knob whose touch angle, clockwise from the top, gives a progress from 0 to max.
 * Written from its callers in MainActivity, under the member names they call.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {

	/** The knob's listener, told when a touch starts, on each change of progress and when the touch ends. */
	public interface OnCircularSeekBarChangeListener {
		void onStopTrackingTouch(CircularSeekBar seekBar);

		void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(CircularSeekBar seekBar);
	}

	private int max;
	private int progress;
	private OnCircularSeekBarChangeListener listener;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// android:max and android:progress, in ascending attribute order
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max, android.R.attr.progress});
		max = a.getInt(0, 100);
		progress = a.getInt(1, 0);
		a.recycle();
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	private void setProgress(int value, boolean fromUser) {
		progress = Math.max(0, Math.min(max, value));
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				// fall through: the touch point sets the progress too
			case MotionEvent.ACTION_MOVE:
				double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
				setProgress((int) Math.round((angle + 360) % 360 / 360 * max), true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}
}
