package com.dalnenex.volumebooster;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The song now playing, shared by MainActivity and MainMusicService.
 */
public class NowPlaying {
	public static Long songId;
	public static String songTitle;
	public static Bitmap albumArt;

	private final Long id;

	public NowPlaying(Long id) {
		this.id = id;
	}

	// The song's row in MediaStore's audio table, which MediaPlayer plays.
	public Uri getUri() {
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	// m:ss, e.g. 75000 ms gives 1:15.
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
