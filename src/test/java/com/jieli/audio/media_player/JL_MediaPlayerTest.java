package com.jieli.audio.media_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The manifest's application class is not part of this build.
@RunWith(RobolectricTestRunner.class)
public class JL_MediaPlayerTest {
    private static final int SONG_MS = 1000;
    private static final int PREPARE_MS = 100;

    private final List<String> events = new ArrayList<>();
    private JL_MediaPlayer player;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, PREPARE_MS));
        FakeMediaStore.install(FakeMediaStore.ABC);
        player = new JL_MediaPlayer(RuntimeEnvironment.getApplication());
        player.registerMusicPlayerCallback(new JL_MediaPlayerCallback() {
            @Override public void onMusicPlay() { events.add("play"); }
            @Override public void onMusicCompletion() { events.add("end"); }
            @Override public void onMusicChanged(Music music) { events.add("changed " + music.getTitle()); }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void useSongs(String... titles) {
        List<Music> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Music music = new Music();
            music.setId(i + 1);
            music.setTitle(titles[i]);
            music.setUrl("content://media/external/audio/media/" + (i + 1));
            list.add(music);
        }
        player.setData(list);
    }

    @Test
    public void phoneSongsComeFromMediaStoreAndPlayOnAroundTheList() {
        List<Music> phone = player.getPhoneMusicList();
        assertEquals(3, phone.size());
        assertEquals("B", phone.get(1).getTitle());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2", phone.get(1).getUrl());
        assertSame(phone, player.getPhoneMusicList());

        player.setData(phone);
        player.play(2);
        idle(PREPARE_MS);
        assertTrue(player.isPlaying());
        assertEquals("C", player.getCurrentMusicName());

        idle(SONG_MS);
        assertEquals("A", player.getCurrentMusicName());
        idle(PREPARE_MS);
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList("changed C", "play", "end", "changed A", "play"), events);

        // a user's prev and next wrap around the list too
        player.playPrev();
        assertEquals("C", player.getCurrentMusicName());
        player.playNext();
        assertEquals("A", player.getCurrentMusicName());
    }

    @Test
    public void songOutsideTheListStopsAtItsEnd() {
        useSongs("A", "B");
        Music single = new Music();
        single.setTitle("S");
        single.setUrl("https://example.invalid/s.mp3");
        player.play(single);
        idle(PREPARE_MS + SONG_MS);
        assertFalse(player.isPlaying());
        assertEquals("S", player.getCurrentMusicName());
    }

    @Test
    public void pauseWhilePreparingKeepsTheSongPausedUntilPlay() {
        useSongs("A");
        player.play(0);
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        idle(PREPARE_MS);
        assertFalse(player.isPlaying());

        player.playOrPause();
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList("changed A", "play"), events);
    }
}
