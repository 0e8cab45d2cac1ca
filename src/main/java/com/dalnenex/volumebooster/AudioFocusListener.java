package com.dalnenex.volumebooster;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost.
 */
public interface AudioFocusListener {
	void onGainedAudioFocus();

	// willDuck: the loss lets playback go on at a lower volume.
	void onAudioFocusChanged(boolean willDuck);
}
