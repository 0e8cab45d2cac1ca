package com.dalnenex.volumebooster;

import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import phone.Phone;

/** Starts the app on the phone stand-in, as a user would, with three songs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String SONGS = "Charlie|Carol|60000|3\nAlpha|Ann|90000|1\nBravo|Bob|120000|2\n";
	ActivityController<MainActivity> controller;
	MainActivity activity;
	MainMusicService service;

	@Before
	public void resetStatics() {
		// the app's statics outlive an activity, and Robolectric keeps them from test to test
		MainActivity.shuffleMode = MainActivity.repeatMode = MainActivity.equalizerOff = 0;
		MainActivity.songIds = null;
		MainActivity.songTitles = null;
		PlayMusic.equalizer = null;
		PlayMusic.bassBoost = null;
		PlayMusic.virtualizer = null;
		PlayMusic.loudnessEnhancer = null;
		PlayMusic.hasLoudnessEnhancer = false;
	}

	@After
	public void letTheServiceStartThreadsEnd() throws InterruptedException {
		// the service starts its player on a thread 40 ms after it is prepared; none may reach the next test
		Thread.sleep(60);
	}

	/** Starts the app and allows both permission requests. */
	void start(boolean loudnessEnhancer) {
		Phone.setUp(SONGS, loudnessEnhancer);
		controller = Phone.start();
		activity = controller.get();
		allowPermissions();
	}

	/** Allows both permission requests; the song list is filled a second later. */
	void allowPermissions() {
		Phone.answerPermissions(activity, true);
		Phone.answerPermissions(activity, true);
		idle(1000);
		service = activity.musicService;
	}

	void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		Phone.settle();
	}

	/** Taps a song in the list and waits until it plays (the service starts it 40 ms after it is prepared). */
	void tapSong(int position) {
		ListView list = activity.findViewById(R.id.songlist);
		list.performItemClick(null, position, 0);
		waitPlaying();
	}

	void waitPlaying() {
		for (int i = 0; i < 2000 && !(service.mediaPlayer != null && service.mediaPlayer.isPlaying()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	ShadowMediaPlayer player() {
		return shadowOf(service.mediaPlayer);
	}

	DataSource playing() {
		return player().getDataSource();
	}

	DataSource song(int position) {
		return DataSource.toDataSource(activity, new NowPlaying(MainActivity.songIds[position]).getUri());
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The audio effects made and not yet released, by class name. */
	List<String> liveEffects() {
		List<String> names = new ArrayList<>();
		for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
			names.add(effect.getClass().getSimpleName());
		}
		return names;
	}

	int imageOf(int id) {
		return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
