/*
 * Wraps the system AudioManager so a caller can request and give up focus on the music stream and
 * hear focus changes as calls on an AudioFocusListener. requestFocus and abandonFocus both pass
 * this object to AudioManager, so focus changes arrive at onAudioFocusChange until focus is
 * abandoned.
 */
package com.dalnenex.volumebooster;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the music stream's audio focus and passes focus changes to the listener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager audioManager;
	AudioFocusListener listener;

	public AudioFocusHelper(Context context, AudioFocusListener listener) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	/**
	 * Any result other than granted, including a failed request, gives false.
	 */
	public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// A full or transient loss reports no ducking, and a loss that allows ducking reports
		// true. Other values, such as transient gains, are ignored.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				listener.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				listener.onAudioFocusChanged(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				listener.onAudioFocusChanged(true);
				break;
		}
	}
}
