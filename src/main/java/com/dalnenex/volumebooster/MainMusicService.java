/*
 * A bound Android service that plays songs listed in MainActivity's static arrays through one
 * MediaPlayer, attaches equalizer, bass, virtualizer and reverb effects to its audio session, and
 * posts a now-playing notification. playSong resets or creates the player, sets its source and
 * album art, and starts asynchronous preparation. onPrepared then marks the state Playing, and
 * configurePlayback starts, ducks or pauses the player according to audio focus. Track data lives
 * in static fields of MainActivity, NowPlaying and PlayMusic, so currentIndex must stay in step
 * with NowPlaying.songId. onCompletion moves to the next song, and onError tears the player down
 * and replays.
 */
package com.dalnenex.volumebooster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.pheelicks.visualizer.renderer.BarGraphRenderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MainMusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,

        AudioFocusListener {

    public final float fullVolume = 1.0f;
    // Volume while another app may only be ducked under
    public final float duckVolume = 0.1f;

    /**
     * Index into MainActivity.songIds, songTitles and albumIds; playSong reads album art by this
     * index, not by songId.
     */
    int currentIndex = 0;
    /**
     * Cleared after playSong links the visualizer, so that link happens once for each service
     * instance.
     */
    boolean needsFirstSetup = true;

    /**
     * Starts without focus; onCreate sets Focused directly on platforms older than Froyo, where no
     * AudioFocusHelper is created.
     */
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;

    NotificationManager notificationManager;
    /**
     * Returned by onBind, so clients in the same process get direct access to the running service.
     */
    public class LocalBinder extends Binder {
        MainMusicService getService() {
            // Return this instance so clients can call public methods.
            return MainMusicService.this;
        }
    }

    LayoutInflater inflater;
    View rootView;
    /**
     * Set to 0 at the start of every playSong.
     */
    public int position;
    private final IBinder binder = new LocalBinder();

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system is not asked to recreate the service after killing it; the intent is ignored,
        // because playback is driven through the binder.
        return START_NOT_STICKY;
    }
    @Override
    // Called when a track has finished; picks the next one
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Shuffle draws a random index in 0..length-1, so the same song can come again; with 5
        // songs and currentIndex 2, nextInt(5) may return 2. Shuffle only applies while
        // currentIndex is below the last index; at the last song the else branch wraps to 0, as in
        // order mode.
        if (MainActivity.shuffleMode == 1 && MainActivity.songIds.length - 1 > currentIndex) {
            currentIndex = new Random().nextInt(MainActivity.songIds.length);
            NowPlaying.songId = MainActivity.songIds[currentIndex];
            NowPlaying.songTitle=MainActivity.songTitles[currentIndex];
        }
        else if (MainActivity.songIds.length - 1 > currentIndex) {
            // In order with 5 songs, index 3 advances to 4; at index 4 the else branch wraps to 0.
            currentIndex = currentIndex + 1;
            NowPlaying.songId = MainActivity.songIds[currentIndex];
            NowPlaying.songTitle = MainActivity.songTitles[currentIndex];

        } else {
            // Otherwise play first song
            currentIndex = 0;
            NowPlaying.songId = MainActivity.songIds[currentIndex];
            NowPlaying.songTitle = MainActivity.songTitles[currentIndex];
        }

        try {
            // This only starts asynchronous preparation; sound begins after onPrepared.
            playSong();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // A song that fails while it loads would fail again, so only a playing song is replayed.
        boolean failedToLoad = playerState == PlayerState.Preparing;

        // The state is set to Stopped before teardown, which is the state replay expects.
        playerState = PlayerState.Stopped;

        // Stop and release player
        stopPlayback(true);

        // Abandon audio focus
        releaseAudioFocus();

        // Play again
        if (!failedToLoad)
            replay();
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not also
        // called for it.
        return true;
    }
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {

        notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        inflater= (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView=inflater.inflate(R.layout.activity_main, null);

        // From Froyo on, focus changes reach this service through AudioFocusHelper. On older
        // platforms focusHelper stays null, so requestAudioFocus and releaseAudioFocus never
        // change the state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            focusHelper=new AudioFocusHelper(getApplicationContext(),this);
        else
            audioFocus=AudioFocus.Focused;
    }
    @Override
    public void onDestroy()
    {
        // Teardown order: mark Stopped, release the player, release the bass, virtualizer and
        // reverb effects, then abandon focus.
        playerState = PlayerState.Stopped;
        stopPlayback(true);

        releaseEffects();

        releaseAudioFocus();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    // For trackbar
    public int getPosition() {
        // Returns 0 whenever no player exists, for example after stopPlayback(true).
        if (mediaPlayer != null)
            return  mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    public void restartVisualizer() {
        // Does nothing without a player; otherwise it resets the visualizer, then enables it and
        // adds a fresh bar renderer.
        if (mediaPlayer != null) {
            resetVisualizer();
            enableControls(true);
        }
    }

    // The audio output changed (headset plugged or unplugged)
    public void refreshState() {
        restartVisualizer();
    }

    public void seek(int pos) {
        // Takes milliseconds, as MediaPlayer.seekTo does, and is ignored when no player exists.
        if (mediaPlayer != null)
            mediaPlayer.seekTo(pos);
    }
    // When song starts
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        playerState = PlayerState.Playing;  //playing the music when the song is already prepared
        showNotification(NowPlaying.songTitle);

        // Depending on audioFocus, this starts the prepared player, lowers its volume or leaves it
        // paused.
        configurePlayback();
    }
    @SuppressLint("WrongConstant")
    void showNotification(String text) {
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; SINGLE_TOP brings back
        // an activity already on top instead of stacking a new one.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle("Music Player");
        builder.setContentText(NowPlaying.songTitle);
        builder.setSmallIcon(R.drawable.icon);
        // The art is replaced in place by a 72x72 copy, so NowPlaying.albumArt keeps that size
        // afterwards.
        NowPlaying.albumArt = Bitmap.createScaledBitmap(NowPlaying.albumArt, 72, 72, true);
        builder.setLargeIcon(NowPlaying.albumArt);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);

        Notification notification =builder.build();
        // Id 1 is reused, so each song's notification replaces the previous one.
        notificationManager.notify(1,notification);
    }

    void stopPlayback(boolean releasePlayer) {
        // Drops foreground status first. With releasePlayer false the player is kept for resuming;
        // with true it is reset, released and set to null, so later code must null-check
        // mediaPlayer.
        stopForeground(true);


        if (releasePlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
    void initPlayer() {

        // The player and its three listeners are set up only once; an existing player is reset to
        // idle instead, so setDataSource can be called on it again.
        if (mediaPlayer == null) {
            // Create new player

            mediaPlayer = new MediaPlayer();

            // Keep the CPU awake while playing
            mediaPlayer.setWakeMode(getApplicationContext(),
                    wakeLockMode);

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        Log.e("","create player");
        } else {
            mediaPlayer.reset();
        }
    Log.e("","player reset ");

    }

    //AudioFocusListener Interface
    @Override
    public void onAudioFocusChanged(boolean willDuck) {
        // On losing focus, a loss that allows ducking lowers the volume, and any other loss makes
        // configurePlayback pause. This is only applied while sound is playing; a paused player
        // picks up the new focus state at its next configurePlayback.
        audioFocus = willDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        if (mediaPlayer != null && mediaPlayer.isPlaying())
            configurePlayback();
    }

    @Override
    public void onGainedAudioFocus() {
        audioFocus = AudioFocus.Focused;

        // Only re-applied in the Playing state, so regaining focus does not undo a pause.
        if (playerState == PlayerState.Playing)
            configurePlayback();
    }
    public void togglePlayPause() {
        // Playing or Preparing becomes Paused: pause, keep the player, drop focus. Paused becomes
        // Playing: request focus and let configurePlayback restart. Stopped plays
        // NowPlaying.songId from the start and resets the visualizer. Each branch also updates the
        // static play button.
        switch (playerState) {
            case Playing:
            case Preparing:

                playerState = PlayerState.Paused;
        Log.e("","prepating");

                mediaPlayer.pause();

                MainActivity.playButton.setImageResource(R.drawable.play);

                // Stop without releasing the player
                stopPlayback(false);
                // Abandon audio focus
                releaseAudioFocus();

                break;

            case Paused:
                // Get audio focus
                requestAudioFocus();

                playerState = PlayerState.Playing;

                MainActivity.playButton.setImageResource(R.drawable.pause);
                configurePlayback();
                Log.e("","paused");

                break;

            case Stopped:

                requestAudioFocus();
                try {
                    playSong();

                } catch (IOException e) {  e.printStackTrace();   }

                resetVisualizer();
                break;
        }
    }
    // This will only be called when state is stopped
    public void replay() {
        // Get audio focus
        requestAudioFocus();
        try {

            playSong();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void releaseAudioFocus() {
        // The local state is downgraded only when abandonFocus reports success; without a helper
        // it stays as it is.
        if (audioFocus == AudioFocus.Focused && focusHelper != null && focusHelper.abandonFocus())
            audioFocus = AudioFocus.NoFocusNoDuck;
    }

    @SuppressLint("WrongConstant")
    void configurePlayback() {
        // No focus and no ducking pauses a playing player. Focus that allows ducking sets volume
        // 0.1 on both channels, and full focus sets 1.0. In both of those cases a prepared player
        // that is not playing is started.
        if (audioFocus == AudioFocus.NoFocusNoDuck) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            MainActivity.playButton.setImageResource(R.drawable.play);
            }
        }  else { if (audioFocus == AudioFocus.NoFocusCanDuck)
            mediaPlayer.setVolume(duckVolume,duckVolume);
        else {
            mediaPlayer.setVolume(fullVolume,fullVolume);
        }
            if (!mediaPlayer.isPlaying()) {
                // needsEffectSetup is set by each playSong, so effects are rebuilt once for every
                // song, before its first start.
                if (needsEffectSetup) {
                    createEffects();
                    MainActivity.playButton.setImageResource(R.drawable.pause);
                    Log.e("nnn","set up effects"+" State "+playerState);

                    needsEffectSetup=false;
                }
                // The start runs on a new thread after a 40 ms sleep, so configurePlayback returns
                // before playback begins, and mediaPlayer is read again when that thread wakes.
                new Thread(
                        new Runnable() {
                            public void run() {
                                try{                             //just to avoid effect failure
                                    Thread.sleep(40);
                                } catch (InterruptedException e) {  e.printStackTrace();   }
                                mediaPlayer.start();
                            }
                        }).start();
                }

            }


    }
    void requestAudioFocus() {
        // No request is made when already Focused; the state changes only if the helper grants
        // focus.
        if (audioFocus != AudioFocus.Focused && focusHelper != null && focusHelper.requestFocus())
            audioFocus = AudioFocus.Focused;
    }

    enum PlayerState {
        Stopped,    // while we are in Stopped state
        Preparing,  // if it's Preparing (preparing for playback)
        Playing,
        Paused
    }

    enum PauseReason {
        UserRequest,  // paused by user request
        FocusLoss,    // paused because of audio focus loss
    }
    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
        Focused           // we have full audio focus
    }

    PauseReason pauseReason = PauseReason.UserRequest;  // why did we pause? (only relevant if state == Paused)
    boolean userPaused=false;
    /**
     * Set by playSong and cleared by configurePlayback after createEffects.
     */
    boolean needsEffectSetup;
    /**
     * A partial wake lock keeps the CPU running while the screen may turn off.
     */
    final int wakeLockMode=PowerManager.PARTIAL_WAKE_LOCK;
    PlayerState playerState=PlayerState.Stopped;
    Uri albumArtUri = null;
    MediaPlayer mediaPlayer = null;
    AudioFocusHelper focusHelper = null;

    void playSong() throws IOException {
        // Steps: mark Stopped, flag effects for rebuild, keep or reset the player, set the source
        // and album art, and prepare asynchronously. Then request focus and rebuild the equalizer
        // on the player's session. With an empty song list nothing is prepared, but focus is still
        // requested.
        playerState = PlayerState.Stopped;
        needsEffectSetup = true;

        stopPlayback(false);

        position = 0;

        if (MainActivity.songIds.length != 0) {

            initPlayer();
            // The stream type has to be set before preparation to take effect.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            NowPlaying currentSong = new NowPlaying(NowPlaying.songId);

            mediaPlayer.setDataSource(getApplicationContext(), currentSong.getUri());

            // Link the visualizer only on the first setup
            if (mediaPlayer != null && needsFirstSetup) {
                linkVisualizer();
                enableControls(true);
                needsFirstSetup=false;
            }

            // Get album art for notification and set player to preparing
            try {
                // Art is looked up by currentIndex, so albumIds must line up with songIds; missing
                // or undecodable art falls back to the app icon.
                InputStream art = getApplicationContext().getContentResolver().openInputStream(getAlbumArtUri(MainActivity.albumIds[currentIndex]));
                NowPlaying.albumArt = BitmapFactory.decodeStream(art);
                art.close();
                if (NowPlaying.albumArt == null)
                    NowPlaying.albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            } catch (FileNotFoundException exception){
                NowPlaying.albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            }
            // Player prepares asynchronously so wait for onPrepared callback
            playerState = PlayerState.Preparing;
                mediaPlayer.prepareAsync();
            // Reset the bar while the song is being prepared
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PlayMusic.hasLoudnessEnhancer){
            MainActivity.lrBar.setProgress(0);
            }else{
            MainActivity.lrBar.setProgress(501); // for older devices
            }
        }

        // Set up effects
        requestAudioFocus();

        // mediaPlayer is still null here if the song list is empty and no player has been created
        // before.
        if (mediaPlayer != null) {
            // The equalizers of earlier songs are released before new ones replace them.
            if (PlayMusic.equalizer != null)
                PlayMusic.equalizer.release();
            PlayMusic.equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            PlayMusic.equalizer.setEnabled(true);
            PlayMusic.equalizer.release();
            PlayMusic.equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            // The equalizer that remains has priority 0 on the player's session; it is enabled
            // only when MainActivity.equalizerOff is 0.
            if(MainActivity.equalizerOff==0){PlayMusic.equalizer.setEnabled(true);}
            else{PlayMusic.equalizer.setEnabled(false);}
        }

    }
    // Visualizer
    private void enableControls(boolean isEnabled) {
        // The visualizer is enabled and gets a new bar renderer through startVisualizer.
        MainActivity.visualizer.setEnabled(true);

        // Start the visualizer
        startVisualizer();

    }
    private void resetVisualizer() {
        MainActivity.visualizer.reset();
    }
    private void linkVisualizer() {
        MainActivity.visualizer.link(mediaPlayer, 0);
    }
    // Method for creating effects
    private void createEffects() {
        // The previous song's effects go first
        releaseEffects();

        // Create virtualizer
        PlayMusic.virtualizer = new Virtualizer(Integer.MAX_VALUE, mediaPlayer.getAudioSessionId());

        // Create bass booster

            PlayMusic.bassBoost = new BassBoost(Integer.MAX_VALUE, mediaPlayer.getAudioSessionId());

        // Preset reverb on the output mix, kept disabled
        PlayMusic.presetReverb = new PresetReverb(Integer.MAX_VALUE, 0);
        // A full send level routes the player into the auxiliary reverb, which stays off here.
        mediaPlayer.setAuxEffectSendLevel(1.0f);
        PlayMusic.presetReverb.setEnabled(false);

        // Enable them in the start
        PlayMusic.bassBoost.setEnabled(true);
        PlayMusic.virtualizer.setEnabled(true);

        // Set zero strength
        PlayMusic.bassBoost.setStrength((short) 0);

        PlayMusic.virtualizer.setStrength((short) 0);

    }
    private void releaseEffects() {  Log.e("","release effects");
        // These three are created explicitly so release them explicitly
        if (PlayMusic.bassBoost != null) {
            PlayMusic.bassBoost.release();
        }

        if (PlayMusic.virtualizer != null) {
            PlayMusic.virtualizer.release();
        }

        if (PlayMusic.presetReverb != null) {
            PlayMusic.presetReverb.release();
        }
        // Fields are set to null after release, so a later call, such as onDestroy after
        // createEffects, releases nothing twice.
        PlayMusic.bassBoost=null;
        PlayMusic.virtualizer=null;
        PlayMusic.presetReverb=null;
    }
    private void startVisualizer() {
        Paint paint = new Paint();

        // Try different values here
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 0, 222, 255));//blue color

        // Each call adds a new renderer with this paint; the arguments 2 and false are passed to
        // BarGraphRenderer as they stand.
        MainActivity.visualizer.addRenderer(new BarGraphRenderer(2, paint, false));

    }

    public Uri getAlbumArtUri(Long albumId) {
        // Appends the album id to MediaStore's external album art content URI, which playSong
        // opens. albumId must not be null, since it is unboxed to a long.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
