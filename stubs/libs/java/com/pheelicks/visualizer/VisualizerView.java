/*
 * Replacement for the audio visualizer library (com.pheelicks.visualizer), which no registry
 * serves: captures FFT data from an android.media.audiofx.Visualizer and has each renderer draw
 * every new capture. Written from its callers in MainMusicService.
 */
package com.pheelicks.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.pheelicks.visualizer.renderer.BarGraphRenderer;

public class VisualizerView extends View {
	private static final int CAPTURE_SIZE = 512;

	private final List<BarGraphRenderer> renderers = new ArrayList<BarGraphRenderer>();
	private final Rect rect = new Rect();
	private Visualizer visualizer;
	private byte[] fft;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Captures the audio of the given session; 0 is the output mix. */
	public void link(MediaPlayer player, int audioSession) {
		visualizer = new Visualizer(audioSession);
		visualizer.setCaptureSize(CAPTURE_SIZE);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
			}

			public void onFftDataCapture(Visualizer v, byte[] data, int samplingRate) {
				fft = data.clone();
				postInvalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, false, true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (visualizer != null) {
			visualizer.setEnabled(enabled);
		}
	}

	/** Drops the data captured so far. */
	public void reset() {
		fft = null;
		invalidate();
	}

	public void addRenderer(BarGraphRenderer renderer) {
		renderers.add(renderer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (fft == null) {
			return;
		}
		rect.set(0, 0, getWidth(), getHeight());
		for (BarGraphRenderer renderer : renderers) {
			renderer.render(canvas, fft, rect);
		}
	}
}
