/*
 * Replacement for the audio visualizer library's bar renderer, which no registry serves: draws FFT
 * magnitudes as bars, one bar per `divisions` bins, from the bottom edge or, with top, the top edge.
 */
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer {
	private final int divisions;
	private final Paint paint;
	private final boolean top;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		this.divisions = divisions;
		this.paint = paint;
		this.top = top;
	}

	/** fft holds the bins as (real, imaginary) byte pairs, as Visualizer.getFft gives them. */
	public void render(Canvas canvas, byte[] fft, Rect rect) {
		int bars = fft.length / 2 / divisions;
		for (int i = 0; i < bars; i++) {
			int bin = i * divisions;
			float magnitude = (float) Math.hypot(fft[2 * bin], fft[2 * bin + 1]);
			float height = rect.height() * Math.min(1f, magnitude / 128f);
			float x = rect.left + rect.width() * i / (float) bars;
			if (top) {
				canvas.drawLine(x, rect.top, x, rect.top + height, paint);
			} else {
				canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
			}
		}
	}
}
