/*
 * Exercises the music service and the player screen against Robolectric's media player and the
 * shared PlayList singleton. setUp clears the singleton's files, adds three songs and registers a
 * ten-second media entry for each song's URI, so the shadow player can prepare them. startService
 * creates and starts the service and wraps its binder as IMusicService. Tests drive playback
 * through binder calls, call-state changes, media-button and noisy broadcasts, audio-focus
 * callbacks and player buttons. They check the service's state field, the shadow player and the
 * PlayList's current file, and time advances only when the main looper is idled.
 */
package com.prinobex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvomex.smartbt.R;
import com.lorvomex.smartbt.SmartBT;
import com.prinobex.music.control.IMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.time.Duration;

/** MusicService and the player screen over the shared play list, with Robolectric's media player */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * Every song lasts 10000 ms, which the player shows as 00:10; the repeat tests idle this long
     * to reach the end of a track.
     */
    private static final int SONG_MS = 10000;

    private SmartBT app;
    private AudioFile[] songs;
    private MusicService service;
    private IMusicService binder;

    @Before
    public void setUp() {
        app = (SmartBT) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(FragmentMusic.mPermissions1);
        // PlayList.instance outlives each test, so it is emptied first to keep one test from
        // seeing another's songs.
        PlayList.instance.files.clear();
        songs = new AudioFile[]{song(11, "One"), song(12, "Two"), song(13, "Three")};
        for (AudioFile f : songs) {
            PlayList.instance.files.add(f);
            // MediaInfo takes a duration and a preparation delay; a delay of 0 lets prepare
            // complete as soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, f.getUri()),
                    new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        }
    }

    private static AudioFile song(long id, String title) {
        // All songs share artist, album and the SONG_MS duration, so only their ids and titles
        // tell them apart.
        return new AudioFile(id, "Artist", "Album", 5, (int) id, title, SONG_MS);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ServiceController<MusicService> startService() {
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, right after create.
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        service = controller.get();
        // Calling onBind directly gives the test the service's binder without going through a
        // ServiceConnection.
        binder = IMusicService.Stub.asInterface(service.onBind(new Intent(app, MusicService.class)));
        return controller;
    }

    /** As a tap in the music tab: the tapped index is the next file, then play now */
    private void tap(int index) throws Exception {
        // processPlayNowRequest plays whatever setNextItem chose, so these two calls must come in
        // this order.
        PlayList.instance.setNextItem(index);
        binder.processPlayNowRequest();
        // Idling for zero time still runs every task already due, so callbacks posted by the
        // request have run before the asserts.
        idle(0);
    }

    private void assertPlaying(AudioFile expected) {
        assertSame(expected, PlayList.instance.getCurrent());
        assertEquals(MusicService.State.Playing, service.mState);
        // Checking both the service's state and the shadow player catches a service that reports
        // Playing while its player never started.
        assertTrue(service.mPlayer.isPlaying());
    }

    private void assertPaused() {
        assertEquals(MusicService.State.Paused, service.mState);
        assertFalse(service.mPlayer.isPlaying());
    }

    private void mediaButton(int keyCode) {
        // Sends a key-down event in the standard media-button extra; idle(0) lets the delivered
        // broadcast run before the asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idle(0);
    }

    private ActivityMusicPlay openPlayer() {
        // Makes the activity's bindService connect straight to this service's binder, so the
        // screen drives the same service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        ActivityMusicPlay player = Robolectric.buildActivity(ActivityMusicPlay.class).setup().get();
        idle(0);
        return player;
    }

    @Test
    public void tappedSong_playsWithNotification() throws Exception {
        startService();
        tap(1);
        assertPlaying(songs[1]);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // android.text is the notification extra that holds its content text, which here is the
        // song title.
        assertEquals("Two", shadowOf(nm).getNotification(1).extras.getString("android.text"));
        assertEquals("Two", binder.getCurTitle());
        assertEquals(MusicService.State.Playing.ordinal(), binder.getState());
    }

    @Test
    public void call_pausesAndItsEndResumes_butNotATrackTheUserPaused() throws Exception {
        startService();
        tap(0);
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Service.TELEPHONY_SERVICE);

        // A ringing call pauses playback; the idle state that follows resumes it, because the call
        // caused the pause.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertPaused();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertPlaying(songs[0]);
        // an answered call
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Both state changes are made before idling, so this checks the outcome of an answered
        // call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle(0);
        assertPaused();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertPlaying(songs[0]);

        // A pause the user made before the call must survive the call's end, so the service has to
        // tell a user pause from a call pause.
        binder.processPlayPauseRequest();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle(0);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertPaused();

        // stopped during a call, it stays stopped when the call ends
        binder.processPlayPauseRequest();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        // Stopping during the call cancels the resume that the end of the call would otherwise
        // trigger.
        binder.stop();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertEquals(MusicService.State.Stopped, service.mState);
    }

    @Test
    public void pauseWhileTheTrackPrepares_keepsItPaused() throws Exception {
        // Registering again with a 100 ms preparation delay replaces setUp's entries, so prepare
        // finishes only once the looper has idled 100 ms.
        for (AudioFile f : songs)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, f.getUri()),
                    new ShadowMediaPlayer.MediaInfo(SONG_MS, 100));
        startService();
        PlayList.instance.setNextItem(0);
        binder.processPlayNowRequest();
        // The pause arrives while the track is still preparing; the prepared callback run by
        // idle(100) must not start playback.
        binder.processPlayPauseRequest();
        idle(100);
        assertPaused();
        binder.processPlayPauseRequest();
        // No idle is needed, since the track is already prepared and resuming starts the player at
        // once.
        assertPlaying(songs[0]);

        // a call rings while the next track prepares: paused during the call, played after it
        binder.processPlayNowRequest();
        // With no setNextItem, play-now moves to the file after the current one, which the final
        // assert shows is songs[1].
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Service.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The call rings before the 100 ms preparation ends, so the track finishes preparing
        // during the call and must stay paused.
        idle(100);
        assertPaused();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertPlaying(songs[1]);
    }

    @Test
    public void mediaButtonsAndHeadsetUnplug_reachTheService() throws Exception {
        startService();
        tap(0);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertPaused();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(songs[0]);
        // ACTION_AUDIO_BECOMING_NOISY is the broadcast Android sends when audio output is about to
        // switch to the speaker, such as on headset unplug; here it pauses playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertPaused();
        // Next and previous start playback even from the paused state, as these asserts show.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(songs[1]);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(songs[0]);
    }

    @Test
    public void shortFocusLoss_pauses_andFocusGainPlaysAgain() throws Exception {
        startService();
        tap(0);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the focus request the service made when playback began.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // Calling the listener directly runs it synchronously, so the pause can be checked without
        // idling.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertPaused();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(songs[0]);
    }

    @Test
    public void focusGain_leavesATrackTheUserPaused() throws Exception {
        startService();
        tap(0);
        binder.processPlayPauseRequest();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Getting focus back must not resume a track that the user paused before the loss.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPaused();
    }

    @Test
    public void player_nextAndPreviousWrapAtListEnds_andShowTheTrack() throws Exception {
        startService();
        ActivityMusicPlay player = openPlayer();
        // Playback starts at the last of the three songs, so next wraps to index 0 and previous
        // from index 0 wraps back to index 2.
        tap(2);
        player.findViewById(R.id.btn_next).performClick();
        idle(0);
        assertPlaying(songs[0]);
        player.findViewById(R.id.btn_prev).performClick();
        idle(0);
        assertPlaying(songs[2]);
        player.findViewById(R.id.btn_prev).performClick();
        // 300 ms gives the screen's refresh time to update the title and time labels.
        idle(300);
        assertPlaying(songs[1]);
        assertEquals("Two", ((TextView) player.findViewById(R.id.playingName)).getText().toString());
        // SONG_MS of 10000 ms, shown as minutes and seconds, gives 00:10.
        assertEquals("00:10", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());

        player.findViewById(R.id.playPauseIcon).performClick();
        assertPaused();
    }

    @Test
    public void player_repeatModes_atListEnd() throws Exception {
        startService();
        ActivityMusicPlay player = openPlayer();
        // Despite its id, this button cycles the repeat mode through off, one and all, as the
        // comments below trace.
        View repeat = player.findViewById(R.id.btn_shuffle);
        // off -> one -> all
        repeat.performClick();
        repeat.performClick();
        tap(2);
        // Idling SONG_MS lets the shadow player reach the end of songs[2]; with repeat set to all,
        // the list wraps to songs[0].
        idle(SONG_MS);
        assertPlaying(songs[0]);

        // all -> off -> one: the same track again
        repeat.performClick();
        repeat.performClick();
        // With repeat set to one, songs[0] plays again at its end instead of moving on.
        idle(SONG_MS);
        assertPlaying(songs[0]);

        // one -> all -> off: the last track ends the list
        repeat.performClick();
        repeat.performClick();
        tap(2);
        idle(SONG_MS);
        // With repeat off, the end of the last track stops the service instead of wrapping.
        assertEquals(MusicService.State.Stopped, service.mState);
        // play after the end starts again at the first track
        player.findViewById(R.id.playPauseIcon).performClick();
        idle(0);
        assertPlaying(songs[0]);
    }

    @Test
    public void player_afterTheServiceDisconnects_showsEmptyTimes() throws Exception {
        startService();
        tap(0);
        ActivityMusicPlay player = openPlayer();
        // Calling onServiceDisconnected on the first bound connection mimics the service going
        // away, while the test's own service keeps running.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, MusicService.class));
        idle(300);
        // After the disconnect the refresh shows 00:00 instead of the track's 00:10.
        assertEquals("00:00", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());
    }

    @Test
    public void player_closesEachAlbumArtStream() throws Exception {
        // Index 0 counts opened streams and index 1 counts closed ones; an array lets the lambda
        // and the anonymous class change them.
        int[] openAndClosed = {0, 0};
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(songs[0].getImageUri(), () -> {
            openAndClosed[0]++;
            return new ByteArrayInputStream(new byte[0]) {
                @Override public void close() { openAndClosed[1]++; }
            };
        });
        startService();
        tap(0);
        openPlayer();
        idle(1000);
        // More than one open shows the art was loaded repeatedly within 1000 ms, and equal counts
        // mean every stream opened was closed.
        assertTrue(openAndClosed[0] > 1);
        assertEquals(openAndClosed[0], openAndClosed[1]);
    }

    @Test
    public void player_refreshLoopEndsWithTheScreen() {
        startService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        ActivityController<ActivityMusicPlay> controller = Robolectric.buildActivity(ActivityMusicPlay.class).setup();
        // Stopping and resuming once before the final stop covers a restarted screen as well as a
        // fresh one.
        controller.pause().stop().restart().start().resume();
        idle(1000);
        controller.pause().stop();
        idle(0);
        // A next scheduled time of zero means the main looper holds no pending task, so the
        // refresh loop did not reschedule itself after stop.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void serviceWithoutPermissions_startsAndStops() {
        // With the music permissions denied, the test passes only if the service gets through
        // create, start and destroy without throwing.
        shadowOf(app).denyPermissions(FragmentMusic.mPermissions1);
        Robolectric.buildService(MusicService.class).create().startCommand(0, 1).destroy();
    }
}
