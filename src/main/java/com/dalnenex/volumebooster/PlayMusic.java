package com.dalnenex.volumebooster;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

/**
 * The audio effects shared by MainActivity and MainMusicService, and which of them the device
 * has (set by MainActivity.detectEffects).
 */
public class PlayMusic {
	public static Equalizer equalizer;
	public static Virtualizer virtualizer;
	public static BassBoost bassBoost;
	public static PresetReverb presetReverb;
	public static LoudnessEnhancer loudnessEnhancer;

	public static boolean hasEqualizer, hasBassBoost, hasVirtualizer, hasEnvironmentalReverb,
			hasPresetReverb, hasLoudnessEnhancer;
}
