package com.prinobex.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.prinobex.music.control.IMusicService;
import com.prinobex.music.control.MusicData;
import com.lorvomex.smartbt.ActivityMainmenu1;
import com.lorvomex.smartbt.R;

import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 音乐播放服务
 */
public class MusicService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    static final boolean D = true;
    static final String TAG = "RandomMusicPlayer";
    MediaPlayer mPlayer = null;
    AudioFocusHelper mAudioFocusHelper = null;
    AudioManager mAudioManager = null;
    Shuffle mShuffle = Shuffle.off;
    Repeat mRepeat = Repeat.all;
    State mState = State.Stopped;
    /**
     * Holds the playback state saved when a call starts. processResumeRequest reads it on IDLE
     * and clears it back to Stopped.
     */
    State phoneState = State.Stopped;

    /**
     * Constant order matters: getState() in the binder stub returns ordinal(), so Stopped=0,
     * Preparing=1, Playing=2, Paused=3.
     */
    public static enum State {
        Stopped, 	// media player is stopped and not prepared to play
        Preparing, 	// media player is preparing...
        Playing, 	// playback active (media player ready!). (but the media player may actually be
        // paused in this state if we don't have audio focus. But we stay in this state
        // so that we know we have to resume playback once we get focus back)
        Paused // playback paused (media player ready!)
    };
    // if in Retrieving mode, this flag indicates whether we should start playing immediately
    // when we are ready or not.
    boolean mStartPlayingAfterRetrieve = false;

    // if mStartPlayingAfterRetrieve is true, this variable indicates the URL that we should
    // start playing when we are ready. If null, we should play a random song from the device

    Uri mWhatToPlayAfterRetrieve = null;
    //--------Audio Focus------------
    enum PauseReason {
        UserRequest,  // paused by user request
        FocusLoss,    // paused because of audio focus loss
    };
    // why did we pause? (only relevant if mState == State.Paused)
    PauseReason mPauseReason = PauseReason.UserRequest;

    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
        Focused           // we have full audio focus
    }
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    /**
     * Linear gain passed to setVolume for both channels. 0.1 is one tenth of full scale; 1.0 is
     * full.
     */
    public final float DUCK_VOLUME = 0.1f;
    //Notification
    final int NOTIFICATION_ID = 1;
    NotificationManager mNotificationManager;
    Notification mNotification = null;
    NotificationCompat.Builder mNotificationBuilder = null;
    public enum Shuffle {
        off(0), on(1);
        private int shuffleCode;
        private Shuffle(int code) {
            this.shuffleCode = code;
        }
        public int getShuffle() {
            return this.shuffleCode;
        }
        public void setShuffle(int code) {
            this.shuffleCode = code;
        }
    }

    ;

    public enum Repeat {
        off(0), one(1), all(2);

        private int repeatCode;

        private Repeat(int code) {
            this.repeatCode = code;
        }

        public int getRepeat() {
            return this.repeatCode;
        }

        public void setRepeat(int code) {
            this.repeatCode = code;
        }
    }

    ;

    /**
     * The prefix is this class's package name, so ACTION_ON_PREPARED is
     * "com.prinobex.music.ACTION_ON_PREPARED".
     */
    private static final String INTENT_PREFIX = MusicService.class.getPackage().getName();
    public static final String ACTION_ON_PREPARED = INTENT_PREFIX + ".ACTION_ON_PREPARED";
    PlayList playList = PlayList.instance;

    /**
     * Called when media is ready to be played and indicates the app has audio focus.
     */
    public void onPrepared(MediaPlayer mp) {
        // Playing must be set before configAndStartMediaPlayer. updateNotification relies on
        // mNotificationBuilder, which every play path creates in setUpAsForeground before
        // prepareAsync. The broadcast goes out only after start has been attempted. A track paused
        // while it was preparing stays paused, and a later play request starts it.
        if (mState != State.Paused) {
            mState = State.Playing;
            updateNotification(playList.getCurrent().getTitle());
            configAndStartMediaPlayer();
        }
        broadcastUpdate(ACTION_ON_PREPARED);
    }

    /**
     * Called when media is finished playing.  Begin playback of the next file
     */
    public void onCompletion(MediaPlayer mp) {
        // The mode is read from the stored code, not from which constant is held. setRepeat and
        // setShuffle rewrite the code on the current constant, and mRepeat and mShuffle never
        // change. Precedence is repeat-one first, then shuffle, then repeat-off, then repeat-all.
        // Repeat-one replays even with shuffle on.
        if (mRepeat.repeatCode == Repeat.one.repeatCode) {
            playCurrentSong();
        } else if (mShuffle.shuffleCode == Shuffle.on.shuffleCode) {
            playRandomSong();
        } else if (mRepeat.repeatCode == Repeat.off.repeatCode) {
            playNextSong();
        } else if (mRepeat.repeatCode == Repeat.all.repeatCode) {
            playNextLoopSong();
        }
    }

    /**
     * Called when there's an error playing media. When this happens, the media player goes to the Idle state.
     * Our job with this notice is to:
     * - Indicate the problem to the user with Toast
     * - Call reset() on the the media player.
     * - Enter the Idle state of our state machine
     * - Let the service clean itself up
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getApplicationContext(), "Media player error! Resetting.",
                Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        mState = State.Stopped;
        // The player is released here, not just reset. The next play request goes through
        // createMediaPlayerIfNeeded and builds a new one.
        relaxResources(true);
        giveUpAudioFocus();
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called and
        // no next track is started.
        return true; // true indicates we handled the error
    }

    /*
     *Create a object named mMediaButtonReceiver
     */
    private final BroadcastReceiver mMediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("info", "Action88888888888 ---->" + action);
            // ACTION_AUDIO_BECOMING_NOISY is sent when audio output leaves the headset, so
            // playback pauses instead of moving to the speaker.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // handle
                processPauseRequest();
            } else if (action.equals("ACTION_MEDIA_PLAY_PAUSE")) {
                processPlayPauseRequest();
            } else if (action.equals("ACTION_MEDIA_PLAY")) {
                processPlayRequest();
            } else if (action.equals("ACTION_MEDIA_PAUSE")) {
                processPauseRequest();
            } else if (action.equals("ACTION_MEDIA_NEXT")) {
                // NEXT goes through processPlayNowRequest, which plays the next track in loop
                // order.
                processPlayNowRequest();
            }else if (action.equals("ACTION_MEDIA_STOP")) {
                processStopRequest();
            } else if (action.equals("ACTION_MEDIA_PREVIOUS")) {
                processPlayPrevRequest();
            }
        }
    };

    /**
     * A reused player is reset to the Idle state so setDataSource can be called again. The
     * listeners set at creation stay attached across reset.
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // Keeps the CPU running while playing with the screen off. This needs the WAKE_LOCK
            // permission.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        } else
            mPlayer.reset();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "debug: Creating service");
        // Gives the shared playlist a reference back to this service, before any other setup can
        // fail or return early.
        playList.service = MusicService.this;
        // initialize the notification manager
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // configAndStartMediaPlayer reads only this field. Starting as Focused means the first
        // prepared track plays at full volume even before any focus request.
        mAudioFocus = AudioFocus.Focused;   // assume we have it at first

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ComponentName compName =
                new ComponentName(getPackageName(),MusicIntentReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(compName);


        // Without the permissions, neither call-state listener nor mMediaButtonReceiver is
        // registered. Calls then do not pause playback, and the custom media actions and the noisy
        // broadcast go unheard.
        if(!EasyPermissions.hasPermissions(this,ActivityMainmenu1.getMusicRequiredPermissions())) {
            return;
        }
        TelephonyManager tm =
                (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        // TelephonyCallback exists from API 31. Older releases use PhoneStateListener. onDestroy
        // unregisters whichever one was chosen here, using the same version test.
        if (Build.VERSION.SDK_INT >= 31) {
            callStateCallback = new MyCallStateListener();
            tm.registerTelephonyCallback(getMainExecutor(),callStateCallback);
        } else {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // phoneState must be captured before processPauseRequest, which turns Playing
                    // into Paused. IDLE later resumes only if phoneState was Playing or Preparing.
                    // A track the user had already paused stays paused after the call. OFFHOOK
                    // after RINGING (an answered call) keeps the state saved at RINGING.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        /*记录当然音乐的状态，放到一个变量里面*/
                        phoneState = mState;
                        processPauseRequest();
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        processResumeRequest();
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (phoneState == State.Stopped) phoneState = mState;
                        processPauseRequest();
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            if (tm!=null) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MEDIA_NEXT");
        filter.addAction("ACTION_MEDIA_PLAY_PAUSE");
        filter.addAction("ACTION_MEDIA_PAUSE");
        filter.addAction("ACTION_MEDIA_PLAY");
        filter.addAction("ACTION_MEDIA_STOP");
        filter.addAction("ACTION_MEDIA_PREVIOUS");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mMediaButtonReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getFocus();
        // Focus is requested on every start command. START_NOT_STICKY means the system does not
        // recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    public void processPlayRequest() {
        switch (mState) {
            case Stopped:
            case Preparing:
                break;
            case Paused:
                getFocus();
                mState = State.Playing;
                // A null text leaves the notification without content text, and the ticker falls
                // back to the empty default.
                setUpAsForeground(null);
                configAndStartMediaPlayer();
                break;
            case Playing:
                break;
        }
    }

    public void processPlayPauseRequest() {
        switch (mState) {
            case Stopped:
                getFocus();
                playNextSong();
                break;
            case Paused:
                getFocus();
                mState = State.Playing;
                setUpAsForeground(null);
                configAndStartMediaPlayer();
                break;
            case Preparing:
            case Playing:
                mState = State.Paused;
                // A player still in Preparing is paused here too. The state becomes Paused, and a
                // later play request calls start on it.
                mPlayer.pause();
                relaxResources(false);
                giveUpAudioFocus();
                break;
        }
    }

    public void processPlayNowRequest() {
        getFocus();
        playNextLoopSong();
    }

    public void processPlayPrevRequest() {
        getFocus();
        playPrevLoopSong();
    }

    public void setPosition(int seekPos) {
        if (mPlayer != null) mPlayer.seekTo(seekPos);
    }

    void processPauseRequest() {
        if (mState == State.Playing || mState == State.Preparing) {
            // Pause media player and cancel the 'foreground service' state.
            mState = State.Paused;
            mPlayer.pause();
            relaxResources(false);              // while paused, we always retain the MediaPlayer
            giveUpAudioFocus();
        }
    }

    void processResumeRequest() {
        // Only playback that was Playing (or Preparing) when the call began, and is still paused,
        // is resumed. Any other saved state, or a track stopped during the call, leaves the player
        // alone. The saved state is cleared for the next call.
        if ((phoneState == State.Playing || phoneState == State.Preparing) && mState == State.Paused) {
            // Resume playback that was interrupted by a call
            tryToGetAudioFocus();
            mState = State.Playing;
            setUpAsForeground(null);
            configAndStartMediaPlayer();
        }
        phoneState = State.Stopped;
    }

    void processStopRequest() {
        // Preparing and Stopped are ignored, so a stop during track preparation does not end the
        // service.
        if (mState == State.Playing || mState == State.Paused) {
            mState = State.Stopped;
            // let go of all resources...
            relaxResources(true);
            giveUpAudioFocus();
            stopSelf();
        }
    }

    /**
     * Foreground mode and its notification are always dropped, even on pause. The service becomes
     * killable until the next setUpAsForeground.
     */
    void relaxResources(boolean releaseMediaPlayer) {
        //Always shudown foreground mode so we are killable
        stopForeground(true);
        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings and starts/restarts it. This method
     * starts/restarts the MediaPlayer respecting the current audio focus state. So if we have focus, it will
     * play normally; if we don't have focus, it will either leave the MediaPlayer paused or set it to a low
     * volume, depending on what is allowed by the current focus settings. This method assumes mPlayer !=
     * null, so if you are calling it, you have to do so from a context where you are sure this is the case.
     */
    void configAndStartMediaPlayer() {
        // Assumes mPlayer is not null. Stopped states do not reach here, because callers run it
        // only from Paused, from a resumed call, or from onPrepared. Playing again ends a focus
        // loss's pause, so a later pause is the user's unless a focus loss makes it.
        mPauseReason = PauseReason.UserRequest;
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause, even if mState is State.Playing.
            // But we stay in the Playing state so that we know we have to resume playback once we get the focus back.
            if (mPlayer.isPlaying())
                mPlayer.pause();
            return;
        } else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);    // we'll be relatively quiet
        else
            mPlayer.setVolume(1.0f, 1.0f);          // we can be loud
        if (!mPlayer.isPlaying())
            mPlayer.start();
    }

    /**
     * Called by different members when an error should be displayed to the user. This differs from onError()
     * in that it does not clean the music player state - it only indicates the error to the user while leavin
     * the player state unchanged.
     */
    void say(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * These getters return null when there is no playlist or no current track. Binder callers
     * receive the null.
     */
    private Uri getCurAlbumUri() {
        if ((playList != null) && (playList.getCurrent() != null)) {
            return playList.getCurrent().getImageUri();
        }
        return null;
    }

    private String getCurDisplayString() {
        if ((playList != null) && (playList.getCurrent() != null)) {
            return playList.getCurrent().toString();
        }
        return null;
    }

    private String getCurTitle() {
        if ((playList != null) && (playList.getCurrent() != null)) {
            return playList.getCurrent().getTitle();
        }
        return null;
    }

    private String getCurArtist() {
        if ((playList != null) && (playList.getCurrent() != null)) {
            return playList.getCurrent().getArtist();
        }
        return null;
    }

    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }
    void playNextSong() {
        // Starts each track from Stopped, with foreground mode and its notification removed. If
        // the playlist returns null, the service stays Stopped. If setDataSource throws, mState is
        // still Stopped because Preparing is set only after the source is accepted.
        mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer
        AudioFile audio = playList.nextFile();
        if (null == audio) {
            return;
        }
        try {
            //set the source of the media player       
            createMediaPlayerIfNeeded();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(getApplicationContext(), audio.getUri());
            // Preparing is set before prepareAsync so a pause or play/pause request during
            // preparation is handled. onPrepared then moves the state to Playing.
            mState = State.Preparing;
            setUpAsForeground(audio.getTitle() + " (loading)");
            //starts preparing the media player in the background. When it's done, it will call
            //our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            //the listener to 'this').
            //Until the media player is prepared, we *cannot* call start() on it!        
            mPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    void playNextLoopSong() {
        mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer
        AudioFile audio = playList.nextLoopFile();
        if (null == audio) {
            return;
        }
        try {
            //set the source of the media player
            createMediaPlayerIfNeeded();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(getApplicationContext(), audio.getUri());
            mState = State.Preparing;
            setUpAsForeground(audio.getTitle() + " (loading)");
            //starts preparing the media player in the background. When it's done, it will call
            //our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            //the listener to 'this').
            //Until the media player is prepared, we *cannot* call start() on it!
            mPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    void playPrevSong() {
        mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer
        AudioFile audio = playList.prevFile();
        if (null == audio) {
            return;
        }
        try {
            //set the source of the media player
            createMediaPlayerIfNeeded();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(getApplicationContext(), audio.getUri());
            mState = State.Preparing;
            setUpAsForeground(audio.getTitle() + " (loading)");
            //starts preparing the media player in the background. When it's done, it will call
            //our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            //the listener to 'this').
            //Until the media player is prepared, we *cannot* call start() on it!
            mPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    void playPrevLoopSong() {
        mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer
        AudioFile audio = playList.prevLoopFile();
        if (null == audio) {
            return;
        }
        try {
            //set the source of the media player
            createMediaPlayerIfNeeded();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(getApplicationContext(), audio.getUri());
            mState = State.Preparing;
            setUpAsForeground(audio.getTitle() + " (loading)");
            //starts preparing the media player in the background. When it's done, it will call
            //our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            //the listener to 'this').
            //Until the media player is prepared, we *cannot* call start() on it!
            mPlayer.prepareAsync();

        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    void playRandomSong() {
        mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer

        AudioFile audio = playList.randomFile();
        if (null == audio) {
            return;
        }
        try {
            //set the source of the media player
            createMediaPlayerIfNeeded();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(getApplicationContext(), audio.getUri());
            mState = State.Preparing;
            setUpAsForeground(audio.getTitle() + " (loading)");
            //starts preparing the media player in the background. When it's done, it will call
            //our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            //the listener to 'this').
            //Until the media player is prepared, we *cannot* call start() on it!
            mPlayer.prepareAsync();

        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    void playCurrentSong() {
        mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer

        AudioFile audio = playList.getCurrent();
        if (null == audio) {
            return;
        }
        try {
            //set the source of the media player
            createMediaPlayerIfNeeded();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(getApplicationContext(), audio.getUri());
            mState = State.Preparing;
            setUpAsForeground(audio.getTitle() + " (loading)");
            //starts preparing the media player in the background. When it's done, it will call
            //our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            //the listener to 'this').
            //Until the media player is prepared, we *cannot* call start() on it!
            mPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Updates the notification.
     *
     * @param message
     */
    void updateNotification(String message) {
        Intent mainIntent = new Intent(getApplicationContext(), ActivityMainmenu1.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing main activity forward instead of stacking a
        // new one. NEW_TASK is needed because the intent starts from a service.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent as
        // setUpAsForeground. FLAG_IMMUTABLE is needed because API 31 requires a mutability flag.
        PendingIntent mainPendingIntent = PendingIntent
                .getActivity(getApplicationContext(), 0, mainIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mNotification = mNotificationBuilder.setContentIntent(mainPendingIntent)
                .setSmallIcon(R.drawable.ic_stat_playing).setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message).build();
        // Posting under NOTIFICATION_ID replaces the foreground notification in place.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Configures service as a foreground service. A foreground service is a service that's doing
     * something the user is actively aware of (such as playing music), and must appear to the
     * user as a notification. That's why we create the notification here.
     *
     * @param contentText
     */
    void setUpAsForeground(String contentText) {
        Intent mainIntent = new Intent(getApplicationContext(), ActivityMainmenu1.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Notification channels exist from Android O. Before O, the builder's channel id is not
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = createChannel();
            PendingIntent mainPendingIntent = PendingIntent
                    .getActivity(getApplicationContext(), 0, mainIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            mNotification = mNotificationBuilder.setContentIntent(mainPendingIntent)
                    .setSmallIcon(R.drawable.ic_stat_playing)
                    .setTicker(contentText != null ? contentText : "")
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(contentText).build();
            startForeground(NOTIFICATION_ID, mNotification);
        } else {
            PendingIntent mainPendingIntent = PendingIntent
                    .getActivity(getApplicationContext(), 0, mainIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "");
            mNotification = mNotificationBuilder.setContentIntent(mainPendingIntent)
                    .setSmallIcon(R.drawable.ic_stat_playing)
                    .setTicker(contentText != null ? contentText : "")
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(contentText).build();
            startForeground(NOTIFICATION_ID, mNotification);
        }



    }

    /**
     * Creating a channel that already exists with this id does not create a second one. Keep the
     * id stable, because user settings are tied to it. IMPORTANCE_LOW posts without sound.
     */
    private synchronized String createChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String id = "snap map channel";
        // The user-visible name of the channel.
        CharSequence name = "snap map fake location ";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        channel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        channel.setLightColor(Color.BLUE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        } else {
            // Without a NotificationManager, no channel exists to post under, so the service stops
            // itself. The id is still returned.
            stopSelf();
        }
        return id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.log(TAG, "onDestroy()");
        //Stop the player
        mState = State.Stopped;
        relaxResources(true);
        giveUpAudioFocus();

        // onCreate registers the receiver and the call listener only with the permissions
        boolean registered = callStateCallback != null || phoneStateListener != null;
        if (registered) unregisterReceiver(mMediaButtonReceiver);

        TelephonyManager tm =
                (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        if(tm != null && registered) {
            if (Build.VERSION.SDK_INT >= 31) {
                tm.unregisterTelephonyCallback(callStateCallback);
            } else {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }



        // abandonAudioFocus must get the same listener object that getFocus passed to
        // requestAudioFocus, or the focus request is not released.
        mAudioManager.abandonAudioFocus(mAudioFocusChange);
    }

    private final IMusicService.Stub stub = new IMusicService.Stub() {

        @Override
        public void processStopRequest() throws RemoteException {
            MusicService.this.processStopRequest();
        }

        @Override
        public void processPlayNowRequest() throws RemoteException {
            MusicService.this.processPlayNowRequest();
        }

        @Override
        public void processPlayPauseRequest() throws RemoteException {
            MusicService.this.processPlayPauseRequest();
        }

        @Override
        public int getPosition() throws RemoteException {
            return MusicService.this.getPosition();
        }

        @Override
        public void setPosition(int seekTo) throws RemoteException {
            MusicService.this.setPosition(seekTo);
        }

        @Override
        public int getState() throws RemoteException {
            // The value sent over the binder is the ordinal of State, so the order of the State
            // constants is part of the interface: Stopped is 0, Preparing 1, Playing 2 and Paused
            // 3. Reordering or inserting constants changes what clients read.
            return MusicService.this.mState.ordinal();
        }

        @Override
        public MusicData getMusicData() throws RemoteException {
            // With no current track, clients get a MusicData whose title is left as constructed.
            MusicData data = new MusicData("");
            if (playList != null) {
                if (playList.getCurrent() != null) {
                    Utils.log(TAG, "getMusicData: " + playList.getCurrent().getTitle());
                    data.setTitle(playList.getCurrent().getTitle());
                }

            }

            return data;
        }

        @Override
        public void stop() throws RemoteException {
            MusicService.this.processStopRequest();
        }

        @Override
        public String getCurDisplayStr() throws RemoteException {
            return MusicService.this.getCurDisplayString();
        }

        @Override
        public Uri getAlbumUri() throws RemoteException {
            return MusicService.this.getCurAlbumUri();
        }

        @Override
        public void processPlayPrevRequest() throws RemoteException {
            MusicService.this.processPlayPrevRequest();
        }

        @Override
        public void setRepeat(int repeat) throws RemoteException {
            MusicService.this.setRepeat(repeat);
        }

        @Override
        public void setShuffle(int shuffle) throws RemoteException {
            MusicService.this.setShuffle(shuffle);
        }

        @Override
        public String getCurTitle() throws RemoteException {
            return MusicService.this.getCurTitle();
        }

        @Override
        public String getCurArtist() throws RemoteException {
            return MusicService.this.getCurArtist();
        }
    };


    MyCallStateListener callStateCallback;
    PhoneStateListener phoneStateListener;

    class MyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                phoneState = mState;
                processPauseRequest();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                processResumeRequest();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (phoneState == State.Stopped) phoneState = mState;
                processPauseRequest();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    /**
     * Returns 0 when no player exists, for example after a stop or an error.
     */
    public int getPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * The code is stored on the enum constant itself, so the change is seen wherever that constant
     * is used in the process, not only in this service.
     */
    public void setShuffle(int shuffle) {
        mShuffle.setShuffle(shuffle);
    }

    /**
     * Same as setShuffle: this rewrites the code of the constant mRepeat holds. onCompletion
     * compares codes for this reason.
     */
    public void setRepeat(int repeat) {
        mRepeat.setRepeat(repeat);
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "focusChange : " + focusChange);
            // Every kind of loss pauses, including the duck case; the player is never ducked from
            // here. A loss that pauses playback marks the pause as its own. GAIN calls
            // processPlayRequest, which resumes only from Paused, and only for such a pause, not
            // for one the user asked for.
            if (focusChange != AudioManager.AUDIOFOCUS_GAIN && (mState == State.Playing || mState == State.Preparing))
                mPauseReason = PauseReason.FocusLoss;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: //表示重新获得焦点
                    if (mPauseReason == PauseReason.FocusLoss) processPlayRequest();
                    Log.d(TAG, "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS: //表示长时间失去焦点
                    processPauseRequest();
                    Log.d(TAG, "AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: //表示短暂的失去焦点
                    processPauseRequest();
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://表示短暂的失去焦点，但是此时播放器可以维持着在该状态接着播放器播放
                    processPauseRequest();
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }

        }
    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        // Only receivers holding the named permission get this broadcast.
        sendBroadcast(intent, "com.lorvomex.MUSIC_PERM");
    }

    public void getFocus() {
        Log.d(TAG, "getFouces start...");
        int i = 0;
        // Makes up to 10 back-to-back requests with no delay and gives up silently if none is
        // granted. It asks for transient focus on STREAM_MUSIC. mAudioFocus is never updated here,
        // so configAndStartMediaPlayer still uses the value set in onCreate.
        while (i < 10) {
            int ret = mAudioManager.requestAudioFocus(mAudioFocusChange,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.d(TAG, "getFouces true  i = " + i);
                break;
            }
            i++;
        }
    }
}
