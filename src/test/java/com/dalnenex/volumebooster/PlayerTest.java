/*
 * Tests playback from the user's side: the song list and permission requests at start, and play,
 * pause, next and previous with repeat and shuffle. It also covers completion and errors, the
 * progress bar and times, audio focus, the notification and the visualizer's bars. Songs start by
 * tapping the list and waiting until the service's player reports playing, and time moves on by
 * idling the main looper. SONGS is listed in title order, so positions 0, 1 and 2 are Alpha (90
 * s), Bravo (120 s) and Charlie (60 s).
 */
package com.dalnenex.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

public class PlayerTest extends AppTestBase {

	@Test
	public void startListsTheSongsInTitleOrder() {
		start(true);
		ListView list = activity.findViewById(R.id.songlist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alpha", list.getAdapter().getItem(0));
		assertEquals("Charlie", list.getAdapter().getItem(2));
		// Setup also fills the equalizer labels and ranges and sets the LR text for a device with
		// an enhancer.
		assertEquals("31Hz", text(R.id.tv1));
		assertEquals(3000, ((VerticalSeekBar) activity.findViewById(R.id.bar1)).getMax());
		assertEquals("Sound boost", text(R.id.lr_text));
		// the volume knob shows the music volume read at the start (13, which the stream bars set)
		assertEquals(13, ((com.devadvance.circularseekbar.CircularSeekBar) activity.findViewById(R.id.circularSeekBarVolume)).getProgress());
	}

	@Test
	public void theRecordPermissionIsAskedAfterStorageAndADenialCloses() {
		Phone.setUp(SONGS, true);
		activity = Phone.start().get();
		// 81 is the storage request; the record request, 82, comes only once storage is allowed.
		assertEquals(81, shadowOf(activity).getLastRequestedPermission().requestCode);
		Phone.answerPermissions(activity, true);
		assertEquals(82, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Denying the record permission shows a toast and finishes the activity.
		Phone.answerPermissions(activity, false);
		assertEquals(activity.getString(R.string.audio_record_denied), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playWithNoSongListShowsTheNoSongToastThenPlaysTheFirstSong() {
		Phone.setUp(SONGS, true);
		activity = Phone.start().get();
		// With permissions unanswered there is no list, so play shows the no-song toast, and next
		// and prev must not fail.
		click(R.id.play);
		assertEquals(activity.getString(R.string.no_song_alert), ShadowToast.getTextOfLatestToast());
		click(R.id.next);
		click(R.id.prev);
		allowPermissions();
		// Once the list exists, play with no song chosen starts position 0.
		click(R.id.play);
		waitPlaying();
		assertEquals(song(0), playing());
	}

	@Test
	public void playWithAnEmptySongListShowsTheNoSongToast() {
		Phone.setUp("", true);
		activity = Phone.start().get();
		allowPermissions();
		click(R.id.play);
		assertEquals(activity.getString(R.string.no_song_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServiceBoundBeforeTheSetUpEndsIsKept() {
		Phone.setUp(SONGS, true);
		List<Runnable> setUp = new ArrayList<>();
		// Holds the set-up task instead of running it, so the service is bound before the set-up
		// ends.
		ShadowPausedAsyncTask.overrideExecutor(setUp::add);
		MainMusicService bound = Robolectric.setupService(MainMusicService.class);
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), MainMusicService.class);
		// Binding returns this service's binder, so the activity gets this exact instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), bound.onBind(bind));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(bound, activity.musicService);
		// Running the set-up afterwards must not replace the bound service.
		setUp.get(0).run();
		Phone.settle();
		assertEquals(bound, activity.musicService);
		assertEquals("31Hz", text(R.id.tv1));
	}

	@Test
	public void tappingASongPlaysItAndPostsItsNotification() {
		start(true);
		// its album's art is no image: the notification shows the icon
		shadowOf(activity.getContentResolver()).registerInputStream(service.getAlbumArtUri(2L), new ByteArrayInputStream(new byte[] {1, 2, 3}));
		tapSong(1);
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(song(1), playing());
		assertFalse(shown(R.id.lay_list));
		// Notification 1 carries the song's title as its text.
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Bravo", notification.extras.getString(Notification.EXTRA_TEXT));
		// NowPlaying.albumArt holds the 72-pixel-wide image used in its place.
		assertEquals(72, NowPlaying.albumArt.getWidth());

		// Play toggles: pausing shows the play image, and playing again shows pause.
		click(R.id.play);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, imageOf(R.id.play));
		click(R.id.play);
		waitPlaying();
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, imageOf(R.id.play));
	}

	@Test
	public void nextAndPrevWrapAroundTheList() {
		start(true);
		tapSong(1);
		click(R.id.next);
		// the button rests 200 ms, without holding up the screen
		assertFalse(activity.findViewById(R.id.next).isEnabled());
		// 200 ms of looper time enables it again.
		idle(200);
		assertTrue(activity.findViewById(R.id.next).isEnabled());
		waitPlaying();
		// From Bravo at 1, next gives Charlie at 2 and then wraps to Alpha at 0; prev from 0 wraps
		// back to 2.
		assertEquals(song(2), playing());
		click(R.id.next);
		waitPlaying();
		assertEquals(song(0), playing());
		click(R.id.prev);
		waitPlaying();
		assertEquals(song(2), playing());
		assertEquals("Charlie", NowPlaying.songTitle);
		// each song's effects replace the last one's
		assertEquals(Arrays.asList("Equalizer", "Virtualizer", "BassBoost", "PresetReverb"), liveEffects());
	}

	@Test
	public void repeatReplaysTheSongExceptTheLast() {
		start(true);
		// With repeat on, next from position 0 replays it, while prev from the last song, 2, plays
		// 1.
		click(R.id.repeat);
		tapSong(0);
		click(R.id.next);
		waitPlaying();
		assertEquals(song(0), playing());
		tapSong(2);
		click(R.id.prev);
		waitPlaying();
		assertEquals(song(1), playing());
	}

	@Test
	public void shuffleFromTheLastSongWrapsToTheFirst() {
		start(true);
		// With shuffle on, the last song goes to position 0, both on next and when it completes
		// after its 60 s.
		click(R.id.shuffle);
		tapSong(2);
		click(R.id.next);
		waitPlaying();
		assertEquals(song(0), playing());
		tapSong(2);
		idle(60000);
		waitPlaying();
		assertEquals(song(0), playing());
	}

	@Test
	public void completionPlaysTheNextSongAndAnErrorReplays() {
		start(true);
		tapSong(0);
		// 90 s is Alpha's length, so it completes and Bravo follows.
		idle(90000);
		waitPlaying();
		assertEquals(song(1), playing());
		assertEquals("Bravo", NowPlaying.songTitle);

		// An error during playback restarts the same song.
		player().invokeErrorListener(1, 0);
		waitPlaying();
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(song(1), playing());

		// a song that fails while it loads is not tried again and again
		activity.<ListView>findViewById(R.id.songlist).performItemClick(null, 2, 0);
		player().invokeErrorListener(1, 0);
		Phone.settle();
		// The service is left with no player.
		assertNull(service.mediaPlayer);
	}

	@Test
	public void progressShowsTimesAndTitleAndTheBarSeeks() {
		start(true);
		tapSong(1);
		// 2.5 s in, the time shows 0:02 because seconds are truncated; 2:00 is Bravo's 120000 ms.
		idle(2500);
		assertEquals("0:02", text(R.id.startdurr));
		assertEquals("2:00", text(R.id.enddurr));
		assertEquals("Bravo", text(R.id.lyrics));
		SeekBar bar = activity.findViewById(R.id.sngprgress_1);
		// Moving the bar to 30000 seeks the player to 30 s.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		Phone.settle();
		assertEquals(30000, service.mediaPlayer.getCurrentPosition());

		// stopped, the screen is no longer updated; started again, it is
		controller.pause().stop();
		// The shown time stays the same while the activity is stopped.
		idle(2000);
		assertEquals("0:02", text(R.id.startdurr));
		controller.start().resume();
		// From the 30 s seek, 2 s stopped and 1.1 s since make 33.1 s, which shows as 0:33.
		idle(1100);
		assertEquals("0:33", text(R.id.startdurr));
	}

	@Test
	public void devicePlayerOpensTheSystemMusicPlayer() {
		start(true);
		click(R.id.device_player);
		// The started intent has the system music player's action.
		assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void focusLossPausesADuckingLossPlaysOnAndGainResumes() {
		start(true);
		tapSong(0);
		// The listener the app registered for focus is called directly.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// A full loss pauses and shows the play image, a gain resumes, and a loss that allows
		// ducking keeps playing.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, imageOf(R.id.play));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		waitPlaying();
		assertTrue(service.mediaPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(service.mediaPlayer.isPlaying());
	}

	@Test
	public void capturedAudioBecomesBars() {
		start(true);
		tapSong(0);
		// One capture of constant bytes draws 128 lines.
		assertEquals(128, capture());
	}

	@Test
	public void aHeadsetPlugRestartsTheVisualizer() {
		start(true);
		tapSong(0);
		capture();
		// A headset-plugged broadcast, with state 1.
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Phone.settle();
		// Right after the restart nothing is drawn.
		assertEquals(0, bars());
		// restarted with a second renderer, which draws each capture again
		assertEquals(256, capture());
	}

	/** Captures a loud FFT from the visualizer's source and counts the bars drawn. */
	private int capture() {
		// The platform Visualizer sits in a field named visualizer inside MainActivity.visualizer
		// and is read by reflection.
		Visualizer visualizer = ReflectionHelpers.getField(MainActivity.visualizer, "visualizer");
		shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				// Every FFT byte is 64, and success is reported, so the listener gets non-zero
				// data.
				Arrays.fill(fft, (byte) 64);
				return Visualizer.SUCCESS;
			}
		});
		// Delivers the capture to the app's listener before the lines are counted.
		shadowOf(visualizer).triggerDataCapture();
		return bars();
	}

	private int bars() {
		int[] lines = {0};
		// A Canvas that only counts drawLine calls, each counted as one bar.
		MainActivity.visualizer.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lines[0]++;
			}
		});
		return lines[0];
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
