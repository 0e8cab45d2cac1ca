/*
 * Stand-in for the phone that runs the app, under Robolectric: its media store seeded with songs,
 * the media its player can play, its audio effects, its background threads, and Android starting
 * MainActivity with MainMusicService bound and answering its permission requests.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalnenex.volumebooster.MainActivity;
import com.dalnenex.volumebooster.MainMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Phone {
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	private static final AtomicInteger pending = new AtomicInteger();

	private Phone() {
	}

	/**
	 * Seeds the media store with songs (title|artist|duration ms|album id, a line each; # starts a
	 * comment) and registers the phone's effects, the loudness enhancer only when it has one.
	 */
	public static void setUp(String songs, boolean loudnessEnhancer) {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		for (String line : songs.split("\n")) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] song = line.split("\\|");
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.AudioColumns.TITLE, song[0]);
			values.put(MediaStore.Audio.AudioColumns.ARTIST, song[1]);
			values.put(MediaStore.Audio.AudioColumns.DURATION, Long.parseLong(song[2].trim()));
			values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, Long.parseLong(song[3].trim()));
			Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
					new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[2].trim()), 0));
		}
		// as on a phone, data that is no image decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		addEffect(AudioEffect.EFFECT_TYPE_EQUALIZER, "Equalizer");
		addEffect(AudioEffect.EFFECT_TYPE_BASS_BOOST, "Bass Boost");
		addEffect(AudioEffect.EFFECT_TYPE_VIRTUALIZER, "Virtualizer");
		addEffect(AudioEffect.EFFECT_TYPE_PRESET_REVERB, "Insert Preset Reverb");
		if (loudnessEnhancer) {
			addEffect(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER, "Loudness Enhancer");
		}
		// AsyncTasks run on a background thread, counted so that settle() can wait for them
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
	}

	private static void addEffect(UUID type, String name) {
		ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(),
				AudioEffect.EFFECT_INSERT, name, "phone"));
	}

	/**
	 * Starts MainActivity as Android does: created, then (its set-up thread done) started and
	 * resumed, with the real MainMusicService delivered to its bindService.
	 */
	public static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		MainMusicService service = Robolectric.setupService(MainMusicService.class);
		Intent bind = new Intent(app, MainMusicService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		settle();
		controller.start().postCreate(null).resume().visible();
		settle();
		return controller;
	}

	/** Answers the activity's last permission request as the user would: allow or deny them all. */
	public static void answerPermissions(Activity activity, boolean allow) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		if (allow) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		Intent answer = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
				request.requestCode, Activity.RESULT_OK, answer);
		settle();
	}

	/** Waits for the background threads, and runs what they and the main thread have posted, until both are idle. */
	public static void settle() {
		do {
			while (pending.get() > 0) {
				Thread.yield();
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (pending.get() > 0);
	}
}
