/*
 * Replacement for the circular seek bar library's knob image (com.devadvance.circularseekbar),
 * which no registry serves: the view behind a CircularSeekBar that the app rotates and restyles.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircularSeekBarView extends View {
	private int progress;

	public CircularSeekBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
