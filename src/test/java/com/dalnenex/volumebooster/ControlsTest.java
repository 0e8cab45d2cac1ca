/*
 * Drives the volume and effect controls through their views as a user would. Knobs are turned by
 * synthetic touch events, buttons are clicked, and stream bars are moved through their listeners.
 * Each test reads the result back from the system AudioManager, the shared PlayMusic effects, the
 * media player or the views' images. Tests that check an effect or the player tap a song first.
 */
package com.dalnenex.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import phone.Phone;

public class ControlsTest extends AppTestBase {

	@Test
	public void volumeKnobAndKeysSetTheMusicStream() {
		start(true);
		// 10 of 15 is two thirds of a turn, and it sets the music stream to 10.
		turn(R.id.circularSeekBarVolume, 10, 15);
		assertEquals(10, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume keys step the stream by one from the knob's value.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(11, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(10, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void boostAndSmartSoundSetTheMaximumAndPresetThree() {
		start(true);
		tapSong(0);
		// Boost asks for confirmation in a dialog, and the positive button applies it.
		click(R.id.boost);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		// Boost raises the music stream to 15, sets the equalizer's first band to 1200, and moves
		// bar2 to 2400.
		assertEquals(15, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1200, PlayMusic.equalizer.getBandLevel((short) 0));
		assertEquals(2400, ((SeekBar) activity.findViewById(R.id.bar2)).getProgress());

		// Volume and equalizer are reset first, so the smart sound button is seen to set them
		// again.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		PlayMusic.equalizer.usePreset((short) 0);
		click(R.id.soundbooster);
		assertEquals(15, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// Smart sound raises the volume to 15 and gives band 1 the level 900.
		assertEquals(900, PlayMusic.equalizer.getBandLevel((short) 1));
	}

	@Test
	public void theStreamBarsSetTheirStreams() {
		start(true);
		// Each bar's view id paired with the stream it changes; the notification bar changes the
		// system stream.
		int[][] bars = {{R.id.systemvolume, AudioManager.STREAM_MUSIC}, {R.id.alarm, AudioManager.STREAM_ALARM},
				{R.id.notification, AudioManager.STREAM_SYSTEM}, {R.id.voicecall, AudioManager.STREAM_VOICE_CALL}};
		for (int[] bar : bars) {
			SeekBar seekBar = activity.findViewById(bar[0]);
			// Calls the bar's listener as if the user had moved it to 3.
			shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3, true);
			assertEquals(3, audio().getStreamVolume(bar[1]));
		}
	}

	@Test
	public void bassAndVirtualizerKnobsSetStrengthAndAlertWithoutHeadphones() {
		start(true);
		tapSong(0);
		// Strength follows the share of a turn: 20 of 40 gives 500, and 30 of 40 gives 750 for the
		// virtualizer.
		turn(R.id.circularSeekBarBass, 20, 40);
		assertEquals(500, PlayMusic.bassBoost.getRoundedStrength());
		// With no headphones connected, turning the bass knob shows the headphone alert.
		assertEquals(activity.getString(R.string.headphone_alert), ShadowToast.getTextOfLatestToast());
		turn(R.id.circularSeekBarVirtulizer, 30, 40);
		assertEquals(750, PlayMusic.virtualizer.getRoundedStrength());
	}

	@Test
	public void trebleKnobSetsTheTopTwoBands() {
		start(true);
		tapSong(0);
		// A third of a turn gives band 4 -500 and band 3 -750, while band 0 stays at 0.
		turn(R.id.circularSeekBarTreble, 1000, 3000);
		assertEquals(-500, PlayMusic.equalizer.getBandLevel((short) 4));
		assertEquals(-750, PlayMusic.equalizer.getBandLevel((short) 3));
		assertEquals(0, PlayMusic.equalizer.getBandLevel((short) 0));
	}

	@Test
	public void lrKnobSetsTheLoudnessGainWhenTheTouchEnds() {
		start(true);
		tapSong(0);
		// The knob is at 0 before any touch.
		assertEquals(0, MainActivity.lrBar.getProgress());
		turn(R.id.circularSeekBarLR, 300, 1000);
		// 300 of 1000 sets a target gain of 300 and enables the enhancer; turning back to 0
		// disables it.
		assertEquals(300, (int) PlayMusic.loudnessEnhancer.getTargetGain());
		assertTrue(PlayMusic.loudnessEnhancer.getEnabled());
		turn(R.id.circularSeekBarLR, 0, 1000);
		assertFalse(PlayMusic.loudnessEnhancer.getEnabled());
		// each touch's enhancer replaces the last one's
		assertEquals(1, Collections.frequency(liveEffects(), "LoudnessEnhancer"));
	}

	@Test
	public void lrKnobBalancesLeftAndRightWithoutAnEnhancer() {
		// false sets up a device with no LoudnessEnhancer, so the LR knob keeps its LR label and
		// balances the channels instead.
		start(false);
		assertEquals(activity.getString(R.string.lr), ((android.widget.TextView) activity.findViewById(R.id.lr_text)).getText().toString());
		tapSong(0);
		turn(R.id.circularSeekBarLR, 750, 1000);
		// Three quarters of a turn halves the left volume, and one quarter halves the right.
		assertEquals(0.5f, player().getLeftVolume(), 0.001f);
		assertEquals(1.0f, player().getRightVolume(), 0.001f);
		turn(R.id.circularSeekBarLR, 250, 1000);
		assertEquals(1.0f, player().getLeftVolume(), 0.001f);
		assertEquals(0.5f, player().getRightVolume(), 0.001f);
	}

	@Test
	public void bandBarsSetTheirBandsAndTheSwitchLocksThemAcrossSongs() {
		start(true);
		tapSong(0);
		click(R.id.opn_effects);
		View bar = activity.findViewById(R.id.bar3);
		// A touch at the top of the upright bar gives its maximum, which puts band 2 at 1500.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0);
		assertEquals(1500, PlayMusic.equalizer.getBandLevel((short) 2));

		// The switch disables the equalizer, locks the bars and shows the off image.
		click(R.id.on_off);
		assertFalse(PlayMusic.equalizer.getEnabled());
		assertFalse(bar.isEnabled());
		assertEquals(R.drawable.off, imageOf(R.id.on_off));
		// The switch stays off for the next song's equalizer too.
		click(R.id.next);
		waitPlaying();
		assertFalse(PlayMusic.equalizer.getEnabled());
		click(R.id.on_off);
		// Switching on again enables both the equalizer and the bars.
		assertTrue(PlayMusic.equalizer.getEnabled());
		assertTrue(bar.isEnabled());
	}

	@Test
	public void panelsListAndModeIconsFollowTheButtons() {
		start(true);
		// Each panel button shows its panel and hides the one shown before.
		click(R.id.opn_effects);
		assertTrue(shown(R.id.lay_equ));
		assertFalse(shown(R.id.musicplayer));
		click(R.id.volumecontrol);
		assertTrue(shown(R.id.lay_sound));
		assertFalse(shown(R.id.lay_equ));
		click(R.id.music_main);
		assertTrue(shown(R.id.musicplayer));
		assertFalse(shown(R.id.lay_sound));

		click(R.id.musiclist);
		// The main looper is moved on a second after each list or mode click before the panel and
		// image are checked.
		idle(1000);
		assertTrue(shown(R.id.lay_list));
		assertEquals(R.drawable.list_click_btn_hover, imageOf(R.id.musiclist));
		click(R.id.musiclist);
		idle(1000);
		assertFalse(shown(R.id.lay_list));
		assertEquals(R.drawable.list_btn_hover, imageOf(R.id.musiclist));

		click(R.id.repeat);
		idle(1000);
		assertEquals(R.drawable.repeat_onclick, imageOf(R.id.repeat));
		click(R.id.shuffle);
		idle(1000);
		assertEquals(R.drawable.shuffle_onclick, imageOf(R.id.shuffle));

		// Back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private AudioManager audio() {
		return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Drags a knob to progress of max: touch down, move and up at that angle, clockwise from the top. */
	private void turn(int id, int progress, int max) {
		click(R.id.opn_effects);
		View knob = activity.findViewById(id);
		// Aims at a point a quarter of the knob's width from its centre, at progress/max of a full
		// turn clockwise from the top. For 10 of 15 the angle is 240 degrees: sin is -0.87 and cos
		// is -0.5, so the point lies left of the centre and below it.
		double angle = 2 * Math.PI * progress / max;
		float r = knob.getWidth() / 4f;
		float x = (float) (knob.getWidth() / 2f + r * Math.sin(angle));
		float y = (float) (knob.getHeight() / 2f - r * Math.cos(angle));
		// Down, move and up at one point, so listeners that act on release as well as on drag see
		// the value.
		touch(knob, MotionEvent.ACTION_DOWN, x, y);
		touch(knob, MotionEvent.ACTION_MOVE, x, y);
		touch(knob, MotionEvent.ACTION_UP, x, y);
		Phone.settle();
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sent through dispatchTouchEvent, so the view's own touch handling and listeners run as
		// for a real touch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
