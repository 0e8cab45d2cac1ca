/*
 * Runs a music player screen with a five-band equalizer, effect knobs for volume, virtualizer,
 * bass, treble and balance or loudness, and seek bars for four system volume streams. onCreate
 * builds a probe equalizer on session 0 to learn the band range, binds the views and starts
 * SetupTask, which asks for permissions or loads songs through SongLoader, labels the band bars
 * and applies a preset before releasing the probe. Effects live in static PlayMusic fields and are
 * rebuilt against the bound MainMusicService player's audio session whenever they are missing or
 * have lost control. onStart binds the service and starts the ProgressUpdater loop, and onStop
 * ends that loop. The parallel song arrays are indexed by the service's currentIndex, which the
 * play, next, prev and list handlers update before calling replay.
 */
package com.dalnenex.volumebooster;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.andraskindler.quickscroll.QuickScroll;
import com.devadvance.circularseekbar.CircularSeekBar;
import com.devadvance.circularseekbar.CircularSeekBarView;
import com.pheelicks.visualizer.VisualizerView;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("NewApi")
public class MainActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener{
	private boolean songListOpen;
    /**
     * lastProgress is shared by every knob. It holds the value of whichever knob moved last, and
     * each knob vibrates only when its new progress differs from it. presetApplied is set to 1
     * whenever a preset has been applied and the bars synced.
     */
    int lastProgress, presetApplied = 0, extraFlag = 0;
	private RoundCornerProgressBar progressBar;
	/**
	 * Set to the row index on every song list click.
	 */
	private static int lastPlayedIndex;
    int clickedPosition;
	private final int requestCodeBase = 81062;
	private final int requestCodeAlt = 81061;
	/**
	 * Set to true directly below API 23, or from onRequestPermissionsResult once RECORD_AUDIO is
	 * granted.
	 */
	static boolean recordPermissionGranted;
	/**
	 * Replaced with a new list by each SongLoader.onPreExecute, filled in doInBackground, and
	 * copied into songIds in onPostExecute.
	 */
	public ArrayList<Long> allSongIds;
	/**
	 * Holds 0..n-1 in title order, one entry per loaded song, and is handed to the list adapter
	 * alongside the titles and artists.
	 */
	Integer songPositions[];
	private boolean repeatOn = false;
	private boolean shuffleOn = false;
	/**
	 * shuffleMode and repeatMode mirror shuffleOn and repeatOn as 0 or 1. equalizerOff is 1 while
	 * the user has switched the equalizer off, and initEqualizer reads it to choose the enabled
	 * state of each equalizer it builds.
	 */
	public static int shuffleMode, repeatMode, equalizerOff;
	VerticalSeekBar band1Bar, band2Bar, band3Bar, band4Bar, band5Bar;
	/**
	 * Filled by createEqualizer from the probe equalizer. Band bar progress p maps to level
	 * minBandLevel + p, so each bar runs from 0 to maxBandLevel - minBandLevel.
	 */
	static short minBandLevel, maxBandLevel, bandCount;
	/**
	 * Written by the LR knob while it is dragged in loudness mode, and applied to the enhancer
	 * only when the touch ends.
	 */
	short loudnessGain;
	public static VisualizerView visualizer;
	/**
	 * songIds, songTitles and albumIds are parallel: index k in each refers to the same MediaStore
	 * row, and musicService.currentIndex indexes all of them.
	 */
	public static Long songIds[];
	 public static Long[] albumIds;
	public static String songTitles[];
	/**
	 * The music stream volume read in onCreate. SetupTask.onPostExecute copies it onto the volume
	 * knob.
	 */
	float initialVolume;
	String artistNames[];
	static ImageView playButton;
	TextView band1Label, band2Label, band3Label, band4Label, band5Label, startTimeText, endTimeText, lyricsText,
					 volumeText, voiceCallText, ruleText, visualizerText, trebleLabel, lrText,
					 trebleText, alarmText, systemVolumeText, notificationText;
	SeekBar alarmBar =null, songProgressBar, voiceCallBar,notificationBar, systemVolumeBar;
	LinearLayout visualizerLayout, songListLayout;
	RelativeLayout tymLayout;
	ImageView repeatButton, shuffleButton, effectsButton, nextButton, prevButton, musicListButton, boostButton;
	CircularSeekBar volumeBar,bassBar,virtualizerBar, trebleBar, lrAlphaBar;
	public static CircularSeekBar lrBar;
	CircularSeekBarView volumeView,bassView,virtualizerView, lrView, trebleView;
	ListView songListView;
	QuickScroll quickScroll;
	Animation shuffleAnim, repeatAnim, clockwiseAnim, anticlockwiseAnim, listAnim, slideUpAnim;
	/**
	 * Created on the main thread, so ProgressUpdater runs there and can touch views. onStart and
	 * onStop clear it so only one update chain is ever queued.
	 */
	private Handler customHandler = new Handler();
	/**
	 * Registered in onResume and unregistered in onPause, so registrations stay paired.
	 */
	HeadsetReceiver headsetReceiver;
	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected. SetupTask also stores a
	 * plain instance here if the binding has not arrived yet.
	 */
	MainMusicService  musicService;
	ActivityHelper activityHelper;
	AudioManager audioManager;
	Vibrator vibrator;
	AudioEffect.Descriptor[] effectDescriptors;
	ImageView onOffButton, volumeControl, musicMainButton, devicePlayer;
	ViewGroup parentLayout;
	Typeface boldItalicFont;
	RelativeLayout  equalizerLayout, soundLayout, musicPlayerLayout;
	/**
	 * 0 while the equalizer is on and 1 while it is off. Only toggleEqualizer changes it.
	 */
	int onOffState = 0;
	
	float [] bandGains= new float[] {
		    0f,0f,0f,0f,0f,
		    0f,0f,0f,0f,0f
		};
	/**
	 * Bound in onStart and unbound in onDestroy. Its callbacks arrive on the main thread.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The cast holds only for the local binder that MainMusicService returns to clients in
			// this process.
			MainMusicService.LocalBinder binder =(MainMusicService.LocalBinder) service;

			// From here on the handlers can reach the service's mediaPlayer and currentIndex.
			musicService = binder.getService();	
		}

		public void onServiceDisconnected(ComponentName arg0) {
			musicService = null;
		}
	};


	/**
	 * Releases the native virtualizer and nulls the static field, so later null checks see that
	 * none exists.
	 */
	private void releaseVirtualizer(){
		if(PlayMusic.virtualizer!=null){
			PlayMusic.virtualizer.release();
			PlayMusic.virtualizer = null;
		}
	}


	/**
	 * Because of the ||, the request is made whenever at least one of the two permissions needs no
	 * rationale. It is skipped only when both want one. The answer arrives in
	 * onRequestPermissionsResult under code 81.
	 */
	private void requestStoragePermission(){
		//Request storage permissions unless a rationale should be shown
		if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				|| !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))){

			// Request code 81 is the one onRequestPermissionsResult answers by loading songs and
			// then asking for recording.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
					, Manifest.permission.READ_EXTERNAL_STORAGE}
					, 81);
		}
	}

	/**
	 * Answered in onRequestPermissionsResult under code 82. Only the first result, RECORD_AUDIO,
	 * is checked there.
	 */
	private void requestRecordPermission(){
		//Request audio permissions unless a rationale should be shown
		if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)))
		{ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO
					,Manifest.permission.MODIFY_AUDIO_SETTINGS}
				, 82);
		}
	}


	/**
	 * Sizes the bar to the stream's own 0..max volume range and shows the current level. Every
	 * move writes the stream volume at once with the play-sound flag.
	 */
	private void bindVolumeBar(SeekBar volumeBar, final int streamType){
		// Set volumeBar
		volumeBar.setMax(audioManager.getStreamMaxVolume(streamType));
		// Setting the start progress before the listener is attached keeps this initial value from
		// being written back to the stream.
		volumeBar.setProgress(audioManager.getStreamVolume(streamType));

		// Add listener
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audioManager.setStreamVolume(streamType, progress,
						AudioManager.FLAG_PLAY_SOUND);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Nothing to do
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Nothing to do
			}
		});
		// Runs once per bound bar, so the four calls in onCreate reset the music stream volume
		// four times.
		setMediaVolumeDefault();
	}


	/**
	 * Builds the adapter one second later on the main thread. songTitles must already be set,
	 * which SongLoader.onPostExecute does just before calling here.
	 */
	private void populateSongList() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
		//Populate song list if songTitles array contains elements
		if(songTitles.length > 0){
			SongListAdapter adapter = new SongListAdapter(getApplicationContext(), R.layout.songlist, songTitles, songPositions, artistNames);

			songListView.setAdapter(adapter);

			// The quick scroller is tied to the same list and adapter, so its index follows the
			// same rows.
			quickScroll.init(3, songListView, adapter, 1);
			quickScroll.setFixedSize(1);
			quickScroll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48.0f);
		}
	}
		}, 1000);

	}
	/**
	 * Sets the music stream to the fixed index 13 and shows the system volume UI. Any exception is
	 * printed and ignored.
	 */
	@SuppressLint("WrongConstant")
	private void setMediaVolumeDefault()
	{
		try {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, AudioManager.FLAG_SHOW_UI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Scans every effect the device reports and sets the PlayMusic capability flags. Flags are
	 * only ever set to true here, never cleared. The LR knob's mode depends on
	 * hasLoudnessEnhancer.
	 */
	private void detectEffects(){
		//Get available audio effects
		effectDescriptors = AudioEffect.queryEffects();

		// queryEffects may return null, in which case every flag keeps its previous value.
		if(effectDescriptors != null){
			for(int i=0; i<effectDescriptors.length; i++){
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
					if(effectDescriptors[i].type.equals(AudioEffect.EFFECT_TYPE_EQUALIZER)){
						PlayMusic.hasEqualizer = true;
					}
					if(effectDescriptors[i].type.equals(AudioEffect.EFFECT_TYPE_BASS_BOOST)){
						PlayMusic.hasBassBoost = true;
					}
					if(effectDescriptors[i].type.equals(AudioEffect.EFFECT_TYPE_VIRTUALIZER)){
						PlayMusic.hasVirtualizer = true;
					}

					// Both reverbs are matched by exact, case-sensitive descriptor name rather
					// than by effect type.
					if(effectDescriptors[i].name.equals("Insert Environmental Reverb")){
						PlayMusic.hasEnvironmentalReverb = true;
					}
					if(effectDescriptors[i].name.equals("Insert Preset Reverb")){
						PlayMusic.hasPresetReverb = true;
					}
				}
				// The loudness enhancer type is checked only from API 19, the same level at which
				// the LR knob starts using it.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
					if(effectDescriptors[i].type.equals(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)){
						PlayMusic.hasLoudnessEnhancer = true;
					}
				}
			}
		}
	}

	/**
	 * Each band bar gets a range of maxBandLevel - minBandLevel. With a range of -1500..1500 the
	 * max is 3000. updateBandLevels adds a fixed 1500 to a level, so a level of 300 shows at
	 * progress 1800, and onProgressChanged maps 1800 back to -1500 + 1800 = 300.
	 */
	private void setupBandLabels(){
		//Init band 1 seekBar and label
		band1Label = (TextView)findViewById(R.id.tv1);
		// The label texts are fixed strings and do not read the equalizer's center frequencies.
		band1Label.setText("31Hz");
		band1Bar.setMax(maxBandLevel-minBandLevel);

		//Init band 2 seekBar and label
		band2Label = (TextView)findViewById(R.id.tv2);
		band2Label.setText("63Hz");
		band2Bar.setMax(maxBandLevel-minBandLevel);

		//Init band 3 seekBar and label
		band3Label = (TextView)findViewById(R.id.tv3);
		band3Label.setText("125Hz");
		band3Bar.setMax(maxBandLevel-minBandLevel);

		//Init band 4 seekBar and label
		band4Label = (TextView)findViewById(R.id.tv4);
		band4Label.setText("250Hz");
		band4Bar.setMax(maxBandLevel-minBandLevel);

		//Init band 5 seekBar and label
		band5Label = (TextView)findViewById(R.id.tv5);
		band5Label.setText("500Hz");
		band5Bar.setMax(maxBandLevel-minBandLevel);
	}

	/**
	 * Runs from SetupTask.doInBackground, off the UI thread.
	 */
	private void loadAnimations(){
		//Load required animations needed
		shuffleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		// Shuffle and repeat load the same resource into separate objects, so onAnimationEnd can
		// tell them apart by identity.
		repeatAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		clockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
		anticlockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anticlockwise);
		listAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.list_anim);
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup);

		//Add listener for animations
		slideUpAnim.setAnimationListener(this);
		// listAnim gets no listener, so nothing happens when the opening animation ends.
		shuffleAnim.setAnimationListener(this);
		repeatAnim.setAnimationListener(this);
		clockwiseAnim.setAnimationListener(this);
		anticlockwiseAnim.setAnimationListener(this);
	}

	/**
	 * Must run after setContentView and after boldItalicFont is created, because it applies that
	 * font. It registers this activity on five knobs. lrAlphaBar gets no listener and is only
	 * faded by the LR knob. The band bars get their listeners later, in setBandListeners.
	 */
	private void bindViews(){
		volumeView = (CircularSeekBarView)findViewById(R.id.circularSeekBarVolumeImage);
		virtualizerView = (CircularSeekBarView)findViewById(R.id.circularSeekBarVirtulizerImage);
		bassView = (CircularSeekBarView)findViewById(R.id.circularSeekBarBassImage);
		lrView = (CircularSeekBarView)findViewById(R.id.circularSeekBarLRImage);
		tymLayout = (RelativeLayout) findViewById(R.id.tymlayout);
		trebleView = (CircularSeekBarView)findViewById(R.id.circularSeekBarTrebleView);
		effectsButton = (ImageView)findViewById(R.id.opn_effects);
		musicMainButton = (ImageView)findViewById(R.id.music_main);
		volumeControl = (ImageView)findViewById(R.id.volumecontrol);
		playButton = (ImageView)findViewById(R.id.play);
		devicePlayer = (ImageView)findViewById(R.id.device_player);
		shuffleButton = (ImageView)findViewById(R.id.shuffle);
		repeatButton = (ImageView)findViewById(R.id.repeat);
		nextButton = (ImageView)findViewById(R.id.next);
		boostButton = (ImageView)findViewById(R.id.boost);
		prevButton = (ImageView)findViewById(R.id.prev);
		lyricsText = (TextView)findViewById(R.id.lyrics);
		ruleText = (TextView)findViewById(R.id.textRule);
		lyricsText.setTypeface(boldItalicFont);
		volumeText = (TextView)findViewById(R.id.volume_text);
		lrText = (TextView)findViewById(R.id.lr_text);
		trebleText = (TextView)findViewById(R.id.circularbartreble_text);
		visualizerText = (TextView)findViewById(R.id.visualizer_text);
		trebleLabel = (TextView)findViewById(R.id.treble_text);
		alarmText = (TextView)findViewById(R.id.alarmtext);
		systemVolumeText= (TextView)findViewById(R.id.systemvolumetext);
		notificationText = (TextView)findViewById(R.id.notificationtext);
		voiceCallText = (TextView)findViewById(R.id.voicecalltext);
		volumeText.setTypeface(boldItalicFont);
		lrText.setTypeface(boldItalicFont);
		trebleText.setTypeface(boldItalicFont);
		visualizerText.setTypeface(boldItalicFont);
		trebleLabel.setTypeface(boldItalicFont);
		alarmText.setTypeface(boldItalicFont);
		systemVolumeText.setTypeface(boldItalicFont);
		notificationText.setTypeface(boldItalicFont);
		voiceCallText.setTypeface(boldItalicFont);
		songListLayout = (LinearLayout)findViewById(R.id.lay_list);
		songListView = (ListView)findViewById(R.id.songlist);
		quickScroll = (QuickScroll)findViewById(R.id.quickscroll);
		startTimeText = (TextView)findViewById(R.id.startdurr);
		startTimeText.setTypeface(boldItalicFont);
		endTimeText = (TextView)findViewById(R.id.enddurr);
		endTimeText.setTypeface(boldItalicFont);
		songProgressBar = (SeekBar)findViewById(R.id.sngprgress_1);
		musicPlayerLayout = (RelativeLayout) findViewById(R.id.musicplayer);
		parentLayout = (ViewGroup) findViewById(R.id.parent);
		equalizerLayout =(RelativeLayout) findViewById(R.id.lay_equ);
		soundLayout = (RelativeLayout)findViewById(R.id.lay_sound);
		bassBar = (CircularSeekBar) findViewById(R.id.circularSeekBarBass);
		volumeBar = (CircularSeekBar) findViewById(R.id.circularSeekBarVolume);
		trebleBar = (CircularSeekBar) findViewById(R.id.circularSeekBarTreble);
		// lrBar is static, and SetupTask.onPostExecute sets its starting value according to the
		// loudness mode.
		lrBar = (CircularSeekBar) findViewById(R.id.circularSeekBarLR);	
		lrAlphaBar = (CircularSeekBar) findViewById(R.id.circularSeekBarLR_alpha);
		virtualizerBar = (CircularSeekBar) findViewById(R.id.circularSeekBarVirtulizer);
		musicListButton = (ImageView)findViewById(R.id.musiclist);
		// Static, so it remains reachable through the class.
		visualizer = (VisualizerView)findViewById(R.id.visualizerView);
		band1Bar = (VerticalSeekBar)findViewById(R.id.bar1); 
		band2Bar = (VerticalSeekBar)findViewById(R.id.bar2); 
		band3Bar = (VerticalSeekBar)findViewById(R.id.bar3); 
		band4Bar = (VerticalSeekBar)findViewById(R.id.bar4); 
		band5Bar = (VerticalSeekBar)findViewById(R.id.bar5); 
		onOffButton = (ImageView)findViewById(R.id.on_off);
		visualizerLayout = (LinearLayout)findViewById(R.id.lay_visualizer);
		progressBar = (RoundCornerProgressBar)findViewById(R.id.progress_two);
		virtualizerBar.setOnSeekBarChangeListener(this);
		volumeBar.setOnSeekBarChangeListener(this);
		trebleBar.setOnSeekBarChangeListener(this);
		bassBar.setOnSeekBarChangeListener(this);
		lrBar.setOnSeekBarChangeListener(this);
		songListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Attaches a new virtualizer at the highest priority to the player's session with strength 0
	 * and enables it. It also replaces the session 0 preset reverb, which is created disabled, and
	 * sets the player's aux send level to 1.0. It needs musicService.mediaPlayer to be non-null.
	 */
	private void setupVirtualizer(){
		//Initialize and enable virtualizer
		if(PlayMusic.virtualizer != null){
			releaseVirtualizer();
		}
		PlayMusic.virtualizer = new Virtualizer(Integer.MAX_VALUE, musicService.mediaPlayer.getAudioSessionId());
		if(PlayMusic.presetReverb != null){
			PlayMusic.presetReverb.release();
		}
		// Session 0 attaches this reverb to the output mix rather than to one player.
		PlayMusic.presetReverb = new PresetReverb(Integer.MAX_VALUE, 0);
		musicService.mediaPlayer.setAuxEffectSendLevel(1.0f);
		PlayMusic.virtualizer.setStrength((short)0);
		PlayMusic.virtualizer.setEnabled(true);
		PlayMusic.presetReverb.setEnabled(false);
	}

	/**
	 * Mirrors setupVirtualizer for bass boost: the old effect is released first, then the new one
	 * is attached to the player's session at strength 0 and enabled.
	 */
	private void setupBassBoost(){
		//Initialize and enable bass boost
		releaseBassBoost();
		PlayMusic.bassBoost = new BassBoost(Integer.MAX_VALUE, musicService.mediaPlayer.getAudioSessionId());
		if(PlayMusic.presetReverb != null){
			PlayMusic.presetReverb.release();
		}
		PlayMusic.presetReverb = new PresetReverb(Integer.MAX_VALUE, 0);
		musicService.mediaPlayer.setAuxEffectSendLevel(1.0f);
		PlayMusic.bassBoost.setStrength((short)0);
		PlayMusic.bassBoost.setEnabled(true);
		PlayMusic.presetReverb.setEnabled(false);

	}

	/**
	 * Nulling the static field after release lets onProgressChanged take its null branch and build
	 * a new effect.
	 */
	private void releaseBassBoost(){
		//Release bass boost
		if(PlayMusic.bassBoost != null){
			PlayMusic.bassBoost.release();
			PlayMusic.bassBoost = null;
		}
	}


	/**
	 * Whichever knob was released, all five are restored to their idle drawables. The virtualizer,
	 * bass and LR knobs warn when no wired headset is on. The toast is cancelled after 600 ms, so
	 * it shows for less time than LENGTH_SHORT. Releasing the LR knob applies the stored gain.
	 */
	@Override
	@SuppressLint("WrongConstant")
	public void onStopTrackingTouch(CircularSeekBar seekbar) {
		lrView.setBackgroundResource(R.drawable.knob);
		volumeView.setBackgroundResource(R.drawable.knob);
		bassView.setBackgroundResource(R.drawable.knob);
		virtualizerView.setBackgroundResource(R.drawable.knob);
		trebleView.setBackgroundResource(R.drawable.knobsmall);
		switch(seekbar.getId()){
		case R.id.circularSeekBarVirtulizer:
			if(!audioManager.isWiredHeadsetOn()){
				if(musicService.mediaPlayer != null){
					final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.headphone_alert), Toast.LENGTH_SHORT);
					toast.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}
					}, 600); // responsible for delay
				}
			}
			break;
		case R.id.circularSeekBarBass:
			if(!audioManager.isWiredHeadsetOn()){
				if(musicService.mediaPlayer != null){
					final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.headphone_alert), Toast.LENGTH_SHORT);
					toast.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}
					}, 600); // responsible for delay
				}
			}
			break;
		case R.id.circularSeekBarLR:
		// The LR case checks for a player first and only then for the headset, so the gain is
		// applied with or without headphones.
		if(musicService.mediaPlayer != null){
			if(!audioManager.isWiredHeadsetOn()){
				final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.headphone_alert), Toast.LENGTH_SHORT);
				toast.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, 600); // responsible for delay
			}
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			if(PlayMusic.hasLoudnessEnhancer && PlayMusic.loudnessEnhancer != null){
				// loudnessGain is the LR progress taken directly as millibels, so progress 800
				// requests an 800 mB target gain.
				PlayMusic.loudnessEnhancer.setTargetGain(loudnessGain);
				Log.e("getEnabled " + PlayMusic.loudnessEnhancer.getEnabled(),
						"Equali.loudnessEnhancer.getTargetGain  " + PlayMusic.loudnessEnhancer.getTargetGain());
				// A gain of 0 turns the enhancer off, so leaving the knob at zero bypasses the
				// effect instead of running it at no gain.
				if(PlayMusic.loudnessEnhancer.getTargetGain() == 0){
					PlayMusic.loudnessEnhancer.setEnabled(false);
				}
				}	
			}
		}
			break;
		}
	}


	/**
	 * Dispatches on the knob id. Each case writes its effect, vibrates on a separate thread only
	 * when progress differs from the shared lastProgress, then rotates the knob image by progress
	 * times a per-knob factor and stores lastProgress.
	 */
	@Override
	@SuppressLint("WrongConstant")
	public void onProgressChanged(CircularSeekBar seekbar, final int progress, boolean fromUser) {
		float alpha;
		switch(seekbar.getId()){
		case R.id.circularSeekBarVolume:
			try {
				// Any exception from setting the volume is swallowed, so the knob still rotates
				// and records its progress.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
						AudioManager.FLAG_SHOW_UI);
				if(lastProgress != progress)
					new Thread(new Runnable() {
						public void run() {
							vibrator.vibrate(20);
						}
					}).start();
			}catch(Exception e){
			}
			// 17.5 degrees per volume step, so progress 10 turns the image 175 degrees.
			volumeView.setRotation(progress*17.5f);
			volumeView.invalidate();
			lastProgress = progress;
			break;
		case R.id.circularSeekBarVirtulizer:
			try{
				if(musicService.mediaPlayer != null){
					// A virtualizer that has lost control to another holder is rebuilt before
					// writing. If none exists yet, hasControl throws, and the catch block builds
					// one.
					if(!PlayMusic.virtualizer.hasControl()){
						setupVirtualizer();
					}
					// Strength is progress × 25, so progress 20 asks for 500 on the virtualizer's
					// 0..1000 scale.
					PlayMusic.virtualizer.setStrength((short)(progress*25));
					Log.e("", "getRoundedStrength  " + PlayMusic.virtualizer.getRoundedStrength());	
				}

			}catch(Exception e){
				setupVirtualizer();
			}
			if(musicService.mediaPlayer != null){
				if(lastProgress != progress){
					new Thread(new Runnable() {
						public void run() {
							vibrator.vibrate(6);
						}
					}).start();
				}
			}
			// 6.5 degrees per step, the same factor the bass and treble knobs use.
			virtualizerView.setRotation(progress*6.5f);
			virtualizerView.invalidate();
			lastProgress = progress;
			break;
		case R.id.circularSeekBarBass:
			try{
				if(musicService.mediaPlayer != null){
					if(PlayMusic.bassBoost != null){
						// When control was lost, the player is paused while the effect is rebuilt
						// and then restarted.
						if(!PlayMusic.bassBoost.hasControl()){
							musicService.mediaPlayer.pause();
							setupBassBoost();
							musicService.mediaPlayer.start();
						}
						PlayMusic.bassBoost.setStrength((short)(progress*25));
						Log.e("", "getRoundedStrength  " + PlayMusic.bassBoost.getRoundedStrength());		
					}else{
						// When no effect existed, one is built at strength 0. This move's strength
						// is not applied, so the bass takes effect from the next move.
						setupBassBoost();
					}
				} 
			}catch(Exception e){
				Log.e("", "BASS BOOST:" + e);
				setupBassBoost();
			}
			if(musicService.mediaPlayer != null){
				if(lastProgress != progress){
					new Thread(new Runnable() {
						public void run() {
							vibrator.vibrate(6);
						}
					}).start();}
			}

			bassView.setRotation(progress*6.5f);
			bassView.invalidate();
			lastProgress = progress;

			break;
		case R.id.circularSeekBarTreble:
			if(musicService.mediaPlayer != null){
				try{ 
					// The treble knob overwrites the whole equalizer: band 4 gets minBandLevel +
					// progress, band 3 gets progress × 0.75 - 1500, and bands 0..2 go flat. With
					// min -1500, progress 2000 gives band 4 = 500 and band 3 = 0. Any failure,
					// such as a missing equalizer, calls initEqualizer so the next move can apply.
					PlayMusic.equalizer.setBandLevel((short) 4, (short)(minBandLevel + (progress)));
					PlayMusic.equalizer.setBandLevel((short) 3, (short)((progress*0.75)-1500));
					PlayMusic.equalizer.setBandLevel((short) 2, (short)0);
					PlayMusic.equalizer.setBandLevel((short) 1, (short)0);
					PlayMusic.equalizer.setBandLevel((short) 0, (short)0);
				}catch(Exception e){
					initEqualizer();
				}
				if(lastProgress != progress){
					new Thread(new Runnable() {
						public void run() {
							vibrator.vibrate(6);
						}
					}).start();
				}
			}
			trebleView.setRotation(progress*6.5f);
			trebleView.invalidate();
			lastProgress = progress;

			break;


		// With a usable LoudnessEnhancer the knob only stores its value in loudnessGain;
		// onStopTrackingTouch(CircularSeekBar) applies it when the touch ends. Otherwise the knob
		// drives left/right balance through MediaPlayer.setVolume.
		case R.id.circularSeekBarLR:

			//if loudness enhancer available.	
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && PlayMusic.hasLoudnessEnhancer && PlayMusic.loudnessEnhancer != null){
				// Nothing is heard here. onStopTrackingTouch(CircularSeekBar) applies the value
				// when the touch ends.
				loudnessGain = (short) progress;
			}else{
				//If max water mark reached,decrease the left channel.
				if(progress > 500){
					if(musicService.mediaPlayer != null){
						// Above 500 the left channel fades: progress 750 gives alpha 0.5, so left
						// 0.5 and right 1.0. Below, the right channel scales: progress 250 gives
						// left 1.0 and right 0.5. At 500 both are 1.0, and the start value 501
						// leaves left at about 0.998.
						alpha = (progress-500)/500.0f;
						musicService.mediaPlayer.setVolume((float) (1.0-alpha), 1.0f);
						// The alpha knob is faded in step with whichever channel is attenuated.
						lrAlphaBar.setAlpha((float) (1.0-alpha));
					}
					//If it is below water mark increase right channel as normal.
				}else{
					if(musicService.mediaPlayer != null){
						alpha = progress/500.0f;
						musicService.mediaPlayer.setVolume(1.0f,alpha);
			    	    lrAlphaBar.setAlpha(alpha);
					}
				}
			}
			if(lastProgress != progress){
				if(musicService.mediaPlayer != null){
					new Thread(new Runnable() {
						public void run() {
							// The buzz grows with the knob: 10 ms plus progress / 50, so progress
							// 500 vibrates for 20 ms.
							vibrator.vibrate((long) (progress/50.0f + 10.0f));
						}
					}).start();
				}
			}
			lastProgress = progress;

			// 0.26 degrees per step, a much finer turn than the other knobs because this knob's
			// range is far larger.
			lrView.setRotation(progress*0.26f);
			lrView.invalidate();
			break;
		}
	}

	@Override
	@SuppressLint("WrongConstant")
	public void onStartTrackingTouch(CircularSeekBar seekbar) {
		// The vibrator is fetched again at the start of every drag, so the threads in
		// onProgressChanged have an instance.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		switch(seekbar.getId()){
		case R.id.circularSeekBarVolume:
			volumeView.setBackgroundResource(R.drawable.knob_onclick);
			break;
		case R.id.circularSeekBarBass:
			bassView.setBackgroundResource(R.drawable.knob_onclick);
			break;
		case R.id.circularSeekBarTreble:
			trebleView.setBackgroundResource(R.drawable.knobsmall_onclick);
			break;
		case R.id.circularSeekBarVirtulizer:
			virtualizerView.setBackgroundResource(R.drawable.knob_onclick);
			break;
		// Builds the LoudnessEnhancer when the touch starts, so
		// onProgressChanged(CircularSeekBar, int, boolean) can see it during the drag. If building
		// fails the enhancer is cleared, and the knob falls back to balance mode for this drag.
		case R.id.circularSeekBarLR:
			lrView.setBackgroundResource(R.drawable.knob_onclick);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				//If api is below 19 leave
				if(PlayMusic.hasLoudnessEnhancer){
					try{
						setupLoudnessEnhancer();
					}catch(Exception e){
						e.printStackTrace();
						PlayMusic.loudnessEnhancer = null;
					}
				}
			}
			break;

		}
	}


	/**
	 * Band bar moves reach onProgressChanged(SeekBar, int, boolean), and each touch start reaches
	 * onStartTrackingTouch(SeekBar), which calls initEqualizer first.
	 */
	public void setBandListeners(){
		band1Bar.setOnSeekBarChangeListener(this);
		band2Bar.setOnSeekBarChangeListener(this);
		band3Bar.setOnSeekBarChangeListener(this);
		band4Bar.setOnSeekBarChangeListener(this);
		band5Bar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Keeps PlayMusic.equalizer attached to the player's session at priority 0 and in control. A
	 * missing equalizer is built, and one that lost control is released and rebuilt. A new
	 * equalizer follows equalizerOff for its enabled state. Without a bound player nothing is
	 * built, and a null equalizer stays null.
	 */
	public void initEqualizer(){
		if(PlayMusic.equalizer == null){
			if(musicService != null && musicService.mediaPlayer != null){
				PlayMusic.equalizer = new Equalizer(0, musicService.mediaPlayer.getAudioSessionId());
				if(equalizerOff == 0){
					PlayMusic.equalizer.setEnabled(true);
				}else{
					PlayMusic.equalizer.setEnabled(false);
				}
			}
		}else{
			if(!PlayMusic.equalizer.hasControl()){
				if(musicService != null && musicService.mediaPlayer != null){
					PlayMusic.equalizer.release();
					PlayMusic.equalizer = new Equalizer(0, musicService.mediaPlayer.getAudioSessionId());
					if(equalizerOff == 0){
						PlayMusic.equalizer.setEnabled(true);
					}else{
						PlayMusic.equalizer.setEnabled(false);
					}
				}
			}
		}
	}
	/**
	 * This equalizer is attached to session 0 at the highest priority. It is only used to read the
	 * band count and level range that the band bars need, and to run the startup preset.
	 * SetupTask.onPostExecute releases it and sets it to null. It must be created before SetupTask
	 * runs, because setupBandLabels and SetupTask.doInBackground both read it.
	 */
	public void createEqualizer(){
		PlayMusic.equalizer = new Equalizer(Integer.MAX_VALUE, 0);

		// getBandLevelRange returns {min, max} in millibels. Band bar ranges and offsets depend on
		// both values.
		bandCount = PlayMusic.equalizer.getNumberOfBands();
		minBandLevel = PlayMusic.equalizer.getBandLevelRange()[0];
		maxBandLevel = PlayMusic.equalizer.getBandLevelRange()[1];
	}

	/**
	 * Reads bands 0..4 on the caller's thread, which may be the SetupTask worker, then posts the
	 * progress updates to the UI thread. A null equalizer or one with fewer than five bands throws
	 * here, which the callers in onResume and SetupTask catch.
	 */
	public void updateBandLevels(){
		final short bandLevels[] = new short[5];
		for(int i=0; i<5; i++){
			bandLevels[i] = PlayMusic.equalizer.getBandLevel((short)i);
		}
		if(band1Bar != null){
			runOnUiThread(new Runnable() {
				public void run() {
					// Level plus a fixed 1500 gives the progress: a level of -300 shows at 1200.
					band1Bar.setProgress(1500+bandLevels[0]);
					band2Bar.setProgress(1500+bandLevels[1]);
					band3Bar.setProgress(1500+bandLevels[2]);
					band4Bar.setProgress(1500+bandLevels[3]);
					band5Bar.setProgress(1500+bandLevels[4]);
					band1Bar.updateThumb();
					band2Bar.updateThumb();
					band3Bar.updateThumb();
					band4Bar.updateThumb();
					band5Bar.updateThumb();
				}
			});
		}

	}

	/**
	 * songListOpen flips at once, but on close the list stays visible until slideUpAnim ends, when
	 * onAnimationEnd hides it. On open it is made visible before animating so the animation can be
	 * seen.
	 */
	@SuppressLint("WrongConstant")
	public void toggleSongList(){
		if(songListOpen){
			songListLayout.startAnimation(slideUpAnim);
			songListOpen = false;
			musicListButton.startAnimation(anticlockwiseAnim);
		} else {
			songListLayout.setVisibility(View.VISIBLE);
			songListLayout.startAnimation(listAnim);
			musicListButton.startAnimation(clockwiseAnim);
			songListOpen = true;
		}
	}

	/**
	 * Animations are told apart by object identity. The shuffle and repeat icons are chosen from
	 * their state when the rotation finishes, so the icon changes after the spin.
	 */
	@Override
	@SuppressLint("WrongConstant")
	public void onAnimationEnd(Animation animation) {
		if(animation == shuffleAnim){
			if(shuffleOn){
				shuffleButton.setImageResource(R.drawable.shuffle_onclick);
			} else {
				shuffleButton.setImageResource(R.drawable.shuffle);
			}
		}
		if(animation == repeatAnim){
			if(repeatOn){
				repeatButton.setImageResource(R.drawable.repeat_onclick);
			} else {
				repeatButton.setImageResource(R.drawable.repeat);
			}
		}
		if(animation == clockwiseAnim){
			musicListButton.setImageResource(R.drawable.list_click_btn_hover);
		}
		if(animation == anticlockwiseAnim){
			musicListButton.setImageResource(R.drawable.list_btn_hover);
		}
		if(animation == slideUpAnim){
			songListLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onBackPressed() {
		// Finishes immediately, after which onDestroy unbinds the service.
		finish();
	}


	@Override
	@SuppressLint("WrongConstant")
	public void onClick(View v) {
		// Dispatches on the view id. The play, next and prev cases change
		// musicService.currentIndex and NowPlaying before calling replay.
		switch(v.getId()){


		case R.id.play:
			// Until a service instance exists, play does nothing.
			if(musicService == null){
				return;
			}
			// With a player, play toggles; without one, NowPlaying is set to the song at
			// currentIndex, which is then played. Both paths need a loaded, non-empty song list.
			if(musicService.mediaPlayer != null){
				if(songTitles != null){
					//Service not null and media is selected to play
					musicService.togglePlayPause();
				}else{
					//No media selected to play
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_alert), Toast.LENGTH_SHORT).show();
				}
			}else{
				if(songTitles != null && songTitles.length > 0){
					// NowPlaying is filled from the arrays at the service's currentIndex before
					// replay is called.
					NowPlaying.songId = songIds[musicService.currentIndex];
					NowPlaying.songTitle = songTitles[musicService.currentIndex];
					musicService.replay();
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_alert), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.next:
		// The next button is disabled for 200 ms after each tap, so a second tap within that time
		// is not delivered.
		runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      nextButton.setEnabled(false);
                      nextButton.postDelayed(new Runnable() {
                          public void run() {
                              nextButton.setEnabled(true);
                          }
                      }, 200);
                  }
              });
			if(songIds == null || songIds.length == 0){
				return;
			}
			// Repeat keeps the current index and shuffle draws a random index, which may be the
			// same song. Otherwise the index advances. At the last index every mode falls through
			// to the wrap: with 5 songs, index 4 goes to 0.
			if(repeatOn && musicService.currentIndex < songIds.length-1){
				NowPlaying.songId = songIds[musicService.currentIndex];
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}else if((shuffleOn) && (musicService.currentIndex < songIds.length-1)){
				Random rand = new Random();
				musicService.currentIndex = rand.nextInt(songIds.length);
				NowPlaying.songId = songIds[musicService.currentIndex];
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}else if(musicService.currentIndex < songIds.length-1){
				musicService.currentIndex++;
				NowPlaying.songId = songIds[musicService.currentIndex];
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}else{
				musicService.currentIndex = 0;
				NowPlaying.songId = songIds[musicService.currentIndex];
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}
			//Service object is not null
			if(musicService != null){
				musicService.replay();
			}
			break;
		case R.id.prev:
		// The prev button stays disabled for 400 ms, twice the next button's delay.
		runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      prevButton.setEnabled(false);
                      prevButton.postDelayed(new Runnable() {
                          public void run() {
                              prevButton.setEnabled(true);
                          }
                      }, 400);
                  }
              });
			if(songIds == null || songIds.length == 0){
				return;
			}
			// Repeat and shuffle behave as for next. Otherwise the index steps back, and from 0 it
			// wraps to the last song. At the last index, repeat and shuffle fall through: with 5
			// songs, index 4 goes back to 3.
			if(repeatOn && musicService.currentIndex < songIds.length-1){
				NowPlaying.songId = songIds[musicService.currentIndex];
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}else if((shuffleOn) && (musicService.currentIndex < songIds.length-1)){
				Random rand = new Random();
				musicService.currentIndex = rand.nextInt(songIds.length);
				NowPlaying.songId = songIds[musicService.currentIndex];
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}else if(musicService.currentIndex > 0){
				musicService.currentIndex--;
				NowPlaying.songId = songIds[musicService.currentIndex];	
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}else{
				musicService.currentIndex = songTitles.length-1;
				NowPlaying.songId = songIds[musicService.currentIndex];	
				NowPlaying.songTitle = songTitles[musicService.currentIndex];
			}
			//Service instance is not null
			if(musicService != null){
				musicService.replay();
			}
			break;
		// Repeat and shuffle exclude each other: turning one on clears the other, and turning
		// either off clears both mode fields.
		case R.id.repeat:
			// The icon changes when this animation ends, in onAnimationEnd.
			repeatButton.startAnimation(repeatAnim);
			if(repeatOn){
				repeatOn = false;
				repeatMode = 0;
				shuffleMode = 0;
			}else{
				repeatOn = true;
				repeatMode = 1;
				shuffleMode = 0;
				shuffleOn = false;
			}
			break;
		case R.id.shuffle:
			shuffleButton.startAnimation(shuffleAnim);
			if(shuffleOn){
				shuffleOn = false;
				shuffleMode = 0;
				repeatMode = 0;
			}else{
				shuffleOn = true;
				shuffleMode = 1;
				repeatMode = 0;
				repeatOn = false;
			}
			break;
		case R.id.musiclist:
			toggleSongList();
			break;
		case R.id.on_off:
			toggleEqualizer();
			break;
		case R.id.opn_effects:
			// The three panels are shown one at a time: each of these three cases makes its own
			// panel visible and hides the other two.
			equalizerLayout.setVisibility(View.VISIBLE);
			musicPlayerLayout.setVisibility(View.INVISIBLE);
			soundLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.volumecontrol:
			soundLayout.setVisibility(View.VISIBLE);
			equalizerLayout.setVisibility(View.INVISIBLE);
			musicPlayerLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.music_main:
			musicPlayerLayout.setVisibility(View.VISIBLE);
			equalizerLayout.setVisibility(View.INVISIBLE);
			soundLayout.setVisibility(View.INVISIBLE);
			break;
		// Confirming the dialog calls onStart again, which rebinds and restarts the progress loop.
		// It then sets the music stream to its maximum, moves the volume knob to ten times that
		// maximum, and applies preset 3 and syncs the band bars if an equalizer exists.
		case R.id.boost:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Booster");
			builder.setMessage("Boost your Volume!").setCancelable(
					false).setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int id) {
							MainActivity.this.onStart();
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

							volumeView.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*10);
							volumeBar.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*10);
							// Without an equalizer the preset is skipped and only the volume
							// changes.
							if(PlayMusic.equalizer != null){
								PlayMusic.equalizer.usePreset((short)3);
								updateBandLevels();
								presetApplied = 1;	
							}
						}
					}
					).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					}
					);
			AlertDialog alert = builder.create();
			alert.show();
			//Show the equalizer panel behind the dialog
			equalizerLayout.setVisibility(View.VISIBLE);
			musicPlayerLayout.setVisibility(View.INVISIBLE);
			soundLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.device_player:
			// Up to API 15 a fixed package is launched, later the music player action. A missing
			// player or a failed start is silently ignored.
			if(Integer.valueOf(android.os.Build.VERSION.SDK)<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				try{
					// getLaunchIntentForPackage returns null when that package is not installed.
					// Any exception from the launch is caught and ignored.
					Intent i = getPackageManager().getLaunchIntentForPackage("com.sec.android.app.music");
					startActivity(i);
				}catch(Exception e){

				}
			}else{
				try{
					Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
					startActivity(intent);
				}catch(ActivityNotFoundException e){

				}
			}
			break;
		}
	}

	/**
	 * The order matters: the font before bindViews, audioManager before bindVolumeBar, and
	 * createEqualizer before bindViews and SetupTask, because both read the probe's range.
	 * detectEffects runs last but still before SetupTask.onPostExecute, which reads
	 * hasLoudnessEnhancer on the main thread after onCreate returns.
	 */
	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//Init custom font
		boldItalicFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontface_bolditalic.ttf");
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		alarmBar = (SeekBar)findViewById(R.id.alarm);
		systemVolumeBar=(SeekBar)findViewById(R.id.systemvolume);
		notificationBar=(SeekBar)findViewById(R.id.notification);
		voiceCallBar=(SeekBar)findViewById(R.id.voicecall);

		bindVolumeBar(systemVolumeBar,AudioManager.STREAM_MUSIC);
		bindVolumeBar(alarmBar,AudioManager.STREAM_ALARM);
		bindVolumeBar(notificationBar, AudioManager.STREAM_SYSTEM);
		bindVolumeBar(voiceCallBar, AudioManager.STREAM_VOICE_CALL);
		Button smartSound=(Button)findViewById(R.id.soundbooster);
		// Same effect as confirming the boost dialog, without the dialog, the onStart call or the
		// knob update: maximum music volume with no UI flag, then preset 3 if an equalizer exists.
		smartSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
				if(PlayMusic.equalizer != null){
					PlayMusic.equalizer.usePreset((short)3);
					updateBandLevels();
					presetApplied = 1;
				}
				
			}
		});
		createEqualizer();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		bindViews();
		// doInBackground runs on a worker thread. onPostExecute later releases the probe
		// equalizer.
		new SetupTask().execute();
		parentLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Read after the four bindVolumeBar calls, so this is the level left by
		// setMediaVolumeDefault if the device accepted it.
		initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {		
			}
			public void onStartTrackingTouch(SeekBar seekBar) {		
			}
			// Only user drags seek. ProgressUpdater's own setProgress calls arrive with fromUser
			// false and so do not seek back.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser && musicService != null){
					//Seek audio to selected progress time.
					musicService.seek(progress);
					progressBar.setProgress(progress);
				}
			}
		});
		//Init broadcast listener
		headsetReceiver = new HeadsetReceiver();

		// The player panel is the one shown at start.
		equalizerLayout.setVisibility(View.GONE);
		soundLayout.setVisibility(View.GONE);
		musicPlayerLayout.setVisibility(View.VISIBLE);
		detectEffects();
}
	
	//SetupTask uses asynchronous loading to prepare the application for
	//use while allowing user to experience animations.

	class SetupTask extends AsyncTask<Void, Void, Void>{

		/**
		 * On API 23 and later this only requests storage access, and songs load later from
		 * onRequestPermissionsResult. Below that, songs load at once and recording is treated as
		 * granted. The band setup is posted to the UI thread, and the preset is applied to the
		 * probe equalizer.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Load songs in separate thread
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				requestStoragePermission();
			else {
				new SongLoader().execute();
				recordPermissionGranted = true;
			}
			// Views are changed on the UI thread, which also delivers the bound service: a
			// service bound before this runs is kept.
			runOnUiThread(new Runnable() {
				public void run() {
					if(musicService == null)
						musicService = new MainMusicService();

					//Bind band labels and add event listeners
					setBandListeners();
					setupBandLabels();
				}
			});
			// Animations are loaded here on the worker thread, before the user can open the list.
			activityHelper = new ActivityHelper(MainActivity.this);
			loadAnimations();
			// Logs every available effect and the probe equalizer's properties. The results are
			// not used.
			AudioEffect.Descriptor[] effectDescriptors = PlayMusic.equalizer.queryEffects();
			for (AudioEffect.Descriptor e: effectDescriptors) {
				Log.e("", "effect :  " + e.name);
			}
			Log.e("", "getCenterFreq " + PlayMusic.equalizer.getCenterFreq((short)0));
			Log.e("", "getCurrentPreset " + PlayMusic.equalizer.getCurrentPreset());
			Log.e("", "getNumberOfBands " + PlayMusic.equalizer.getNumberOfBands());
			Log.e("", "getNumberOfPresets " + PlayMusic.equalizer.getNumberOfPresets());
			Log.e("", "getDescriptor " + PlayMusic.equalizer.getDescriptor().name);
			Log.e("", "getBandLevelRange " + PlayMusic.equalizer.getBandLevelRange());
			Log.e("", "getProperties " + PlayMusic.equalizer.getProperties());
			try{	
				// Preset 0 on the probe equalizer sets the starting band levels, which
				// updateBandLevels then copies to the bars. A failure is logged and setup carries
				// on.
				PlayMusic.equalizer.usePreset((short)0);
				updateBandLevels();
				presetApplied = 1;
			}catch(Exception e){
				Log.e("", " line 162 use preset" + e);
			}
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground. The LR knob starts at 0 in loudness mode
		 * and at 501 in balance mode, which by the balance formula is nearly centered. The probe
		 * is released last, so the next initEqualizer builds on the player's session.
		 */
		@Override
		protected void onPostExecute(Void arg0) {
			super.onPostExecute(arg0);
			volumeBar.setProgress((int)initialVolume);

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				if(PlayMusic.hasLoudnessEnhancer ){
					 lrBar.setProgress(0);
					 lrText.setText(getString(R.string.sound_boost));
				}else{
					 lrBar.setProgress(501);
				     lrText.setText(getString(R.string.lr));
			    }
			}else{
				 lrBar.setProgress(501);
				 lrText.setText(getString(R.string.lr));
			}
			
			// Releasing after the bars have been synced means the bars keep the preset's levels
			// even though the probe is gone.
			PlayMusic.equalizer.release();
			PlayMusic.equalizer = null;
		}
	}

  @Override
	public void onDestroy(){
		super.onDestroy();
		// Matches the bindService call in onStart.
		unbindService(serviceConnection);

	}
	/**
	 * The knob moves one step within 0..15 and the event still goes to super, so the system
	 * handles the volume key as well. At progress 15, volume up leaves the knob unchanged.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && volumeBar.getProgress()<15) {
			volumeBar.setProgress(volumeBar.getProgress()+1);

		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volumeBar.getProgress()>0) {
			volumeBar.setProgress(volumeBar.getProgress()-1);
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
	public void onPause() {
		// Pairs with the registration in onResume.
		unregisterReceiver(headsetReceiver);
		super.onPause();
	}
	
	/**
	 * Bar n sets band n - 1 to minBandLevel + progress, and moves are ignored while no equalizer
	 * exists. Programmatic setProgress from updateBandLevels also lands here and writes the same
	 * levels back.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		switch(seekBar.getId()){
		case R.id.bar5:
			if(PlayMusic.equalizer != null){
				PlayMusic.equalizer.setBandLevel((short)4, (short)(minBandLevel + (progress)));
			}
			
			break;
		case R.id.bar1:
			if(PlayMusic.equalizer != null){
				PlayMusic.equalizer.setBandLevel((short) 0, (short)(minBandLevel + progress));
			}
			break;
		case R.id.bar2:
			if(PlayMusic.equalizer != null){
				PlayMusic.equalizer.setBandLevel((short) 1, (short)(minBandLevel + (progress)));
			} 
			break;
		case R.id.bar3:
			if(PlayMusic.equalizer != null){
				PlayMusic.equalizer.setBandLevel((short) 2, (short)(minBandLevel + (progress)));
			} 
			break;

		case R.id.bar4:
			if(PlayMusic.equalizer != null){
				PlayMusic.equalizer.setBandLevel((short) 3, (short)(minBandLevel + (progress)));
			} 

			break;
		}

	}
	/**
	 * Only grantResults[0] is checked: WRITE_EXTERNAL_STORAGE for code 81 and RECORD_AUDIO for
	 * code 82. A denial shows a toast, clears the app's user data and finishes the activity.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
			case 81:
				// An interrupted request delivers no results: nothing was answered.
				if(grantResults.length == 0) break;
				//If permission for writing external storage is not given, you cannot use the application.
				if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
					Toast.makeText(this,R.string.write_storage_denied, Toast.LENGTH_SHORT).show();
					((ActivityManager)this.getApplicationContext()
							.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
					this.finish();
				} else{
					// Granting storage starts the song load and then asks for recording, so the
					// two prompts appear one after the other.
					new SongLoader().execute();
					//Ask for audio recording permission next
					requestRecordPermission();
				}
				break;
			case 82:
				// Same empty-result guard as for code 81.
				if(grantResults.length == 0) break;
				//If permission for recording audio is not granted, you cannot use the application.
				if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
					Toast.makeText(this,R.string.audio_record_denied, Toast.LENGTH_SHORT).show();
					((ActivityManager)this.getApplicationContext()
							.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
					this.finish();
				} else
					recordPermissionGranted = true;
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * Registers the headset receiver, then reattaches the equalizer to the player's session and
	 * syncs the bars. Any exception, such as no equalizer existing yet, is logged and the resume
	 * continues.
	 */
	@Override
	protected void onResume() {
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		super.onResume();
		
		try{
		
			initEqualizer();
			updateBandLevels();
			presetApplied = 1;
		}catch(Exception e){
			Log.e("", " line 162 use preset" + e);
		}
	}

    @SuppressLint("WrongConstant")
	@Override
	public void onStart() {
		super.onStart();
		Intent intent = new Intent(this, MainMusicService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running. The boost dialog's
		// direct onStart call binds again.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);//Binding to the service..

		customHandler.removeCallbacksAndMessages(null);
		customHandler.postDelayed(new ProgressUpdater(), 1000);
	}

	@Override
	public void onStop() {
		customHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	/**
	 * Reschedules itself every 100 ms after a first delay of 1 s. Each onStart replaces the loop
	 * and onStop ends it. Without a player both bars are reset to 0 so no stale position remains.
	 */
	private class ProgressUpdater implements Runnable{
		@SuppressLint("WrongConstant")
		public void run(){
			// musicService is read without a null check here. It is set by onServiceConnected or
			// by SetupTask's UI runnable.
			if(musicService.mediaPlayer != null){
				int songPosition = musicService.getPosition();
				int songDuration = musicService.mediaPlayer.getDuration();
				startTimeText.setText(NowPlaying.formatTime(songPosition));
				endTimeText.setText(NowPlaying.formatTime(songDuration));
				// Both bars use the duration in milliseconds as their max, so 30 s into a 200 s
				// song is progress 30000 of 200000.
				songProgressBar.setMax(songDuration);
				progressBar.setMax(songDuration);
				songProgressBar.setProgress(songPosition);
				progressBar.setProgress(songPosition);
				if(musicService.position == 0){
					musicService.position = 1;	
				}
				// The title label is refreshed on every tick from NowPlaying, which the play,
				// next, prev and list handlers keep current.
				lyricsText.setText(NowPlaying.songTitle);
			} else{
				songProgressBar.setMax(0);
				songProgressBar.setProgress(0);
				progressBar.setMax(0);	
				progressBar.setProgress(0);
			}
			customHandler.postDelayed(this, 100);
		}
	}


  /**
   * Makes sure an equalizer is attached to the player before the drag starts writing band levels.
   */
  @Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		initEqualizer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * A tap sets the service index and NowPlaying from the tapped row, replays, and closes the
	 * list. IllegalArgumentException and IllegalStateException are printed. The list is then
	 * hidden and the button animated back, whether or not replay succeeded.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressLint("WrongConstant")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			clickedPosition = position;
			lastPlayedIndex = position;
			try{
				musicService.currentIndex = position;
				NowPlaying.songId = songIds[position];
				NowPlaying.songTitle = songTitles[position];
				if(musicService != null){
					musicService.replay();	
					songListLayout.setVisibility(View.GONE);
				}
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// Hidden directly rather than through slideUpAnim, so the list disappears without the
			// closing animation.
			songListLayout.setVisibility(View.GONE);
			songListOpen = false;
			musicListButton.startAnimation(anticlockwiseAnim);
		}
	};

	/**
	 * Queries external audio sorted by title, collects each column into parallel lists, then turns
	 * them into the activity's arrays and fills the list. onPreExecute must create the lists
	 * before doInBackground appends to them.
	 */
	@SuppressLint("WrongConstant")
	public class SongLoader extends AsyncTask<Object, Object, Object>{
		public Cursor cursor;
		ArrayList<String> titles;
		public int count;
		ArrayList<Long> albumIds;
		ArrayList<Long> durations;
		ArrayList<String> artists;
		ArrayList<Integer> positions;
		@Override
		protected Object doInBackground(Object... arg0) {

			//Query for media files

			String projection[] = new String[]{
					MediaStore.Audio.AudioColumns.TITLE,
					MediaStore.Audio.AudioColumns._ID,
					MediaStore.Audio.AudioColumns.ARTIST,
					MediaStore.Audio.AudioColumns.DURATION,
					MediaStore.Audio.AudioColumns.ALBUM_ID,
			};
			// Sorting by title ascending makes positions and the shared arrays follow alphabetical
			// order, which the list and quick scroller show.
			cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.TITLE + " ASC");
			count = cursor.getCount();
			int i = 0;

			// With no rows the lists stay empty, the arrays get length 0, populateSongList sets no
			// adapter, and play shows the no-song toast.
			if(cursor.moveToFirst()){
				int titleColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
				int idColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
				int artistColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
				int durationColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
				int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
				do{
					titles.add(cursor.getString(titleColumn));
					allSongIds.add(cursor.getLong(idColumn));
					artists.add(cursor.getString(artistColumn));
					durations.add(cursor.getLong(durationColumn));
					albumIds.add(cursor.getLong(albumIdColumn));
					// Positions count from 0, so they equal the row index in every array.
					positions.add(i++);
				}while(cursor.moveToNext());		
			}
			cursor.close();	
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Arrays are built from lists filled in the same loop, so index k matches across
			// songIds, songTitles, artistNames and albumIds.
			songIds = allSongIds.toArray(new Long[allSongIds.size()]);	
			songTitles = titles.toArray(new String[titles.size()]);
			
			artistNames = artists.toArray(new String[artists.size()]);
			// Qualified with the class name because this task's own albumIds list hides the static
			// field.
			MainActivity.albumIds = this.albumIds.toArray(new Long[this.albumIds.size()]);
			songPositions = positions.toArray(new Integer[positions.size()]);
		  populateSongList();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			titles = new ArrayList<String>();
			allSongIds = new ArrayList<Long>();
			albumIds = new ArrayList<Long>();
			durations = new ArrayList<Long>();
			artists = new ArrayList<String>();
			positions = new ArrayList<Integer>();

		}
		
		}

	
	/**
	 * Uses the headset plug broadcast's state extra, 0 for unplugged and 1 for plugged. Any other
	 * value returns without touching the service. Both real states ask the service to refresh.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();       
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1); 
				switch (state) { 
				case 0:
					Log.e("", "Headset unplugged");
					break; 
				case 1: 
					Log.e("", "Headset plugged");
					break; 
				default: 
					return;
				}  
				if(musicService != null)
					musicService.refreshState();
			} 
		}
	}
	/**
	 * Without a player no new enhancer is built and any existing one is re-enabled. If none
	 * exists, setEnabled throws; onStartTrackingTouch(CircularSeekBar) catches this and leaves the
	 * enhancer null.
	 */
	void setupLoudnessEnhancer(){
		if(musicService.mediaPlayer != null){
			if(PlayMusic.loudnessEnhancer != null){
				PlayMusic.loudnessEnhancer.release();
			}
			// The old enhancer is released first, so the static field never holds two native
			// instances.
			PlayMusic.loudnessEnhancer = new  LoudnessEnhancer(musicService.mediaPlayer.getAudioSessionId());
		}
		PlayMusic.loudnessEnhancer.setEnabled(true);
	}
	
	/**
	 * Switches between on (0) and off (1). The current equalizer is enabled or disabled and the
	 * band bars follow, so no levels are written while off. equalizerOff persists the choice, so
	 * any equalizer built later by initEqualizer starts in the same state.
	 */
	public void toggleEqualizer(){
		if(onOffState == 0){
			onOffButton.setImageResource(R.drawable.off);
			if(PlayMusic.equalizer != null){
				if(PlayMusic.equalizer.getEnabled()){
					PlayMusic.equalizer.setEnabled(false);
				}
			}
			band1Bar.setEnabled(false);
			band2Bar.setEnabled(false);
			band3Bar.setEnabled(false);
			band4Bar.setEnabled(false);
			band5Bar.setEnabled(false);
			equalizerOff = 1;
			onOffState = 1;
		}else if(onOffState == 1){
			onOffButton.setImageResource(R.drawable.on);
			onOffState = 0;
			equalizerOff = 0;
			if(PlayMusic.equalizer != null){
				if(!PlayMusic.equalizer.getEnabled()){
					PlayMusic.equalizer.setEnabled(true);
				}
			}
			band1Bar.setEnabled(true);
			band2Bar.setEnabled(true);
			band3Bar.setEnabled(true);
			band4Bar.setEnabled(true);
			band5Bar.setEnabled(true);
		}
	}

}
