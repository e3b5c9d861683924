package com.jieli.audio.media_player;

/**
 * Events of JL_MediaPlayer, on the thread that built the player. Override the ones needed.
 */
public class JL_MediaPlayerCallback {

    /**
     * A song started or resumed playing.
     */
    public void onMusicPlay() {
    }

    /**
     * A song played to its end.
     */
    public void onMusicCompletion() {
    }

    /**
     * Another song was chosen; it starts once prepared.
     */
    public void onMusicChanged(Music music) {
    }
}
