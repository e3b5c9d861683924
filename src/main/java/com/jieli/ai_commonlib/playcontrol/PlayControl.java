package com.jieli.ai_commonlib.playcontrol;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * Music control of a player; the state comes back through PlayControlCallback.
 */
public interface PlayControl {

    void playNext();

    void playOrPause();

    void playPre();

    void play();

    void pause();

    void setVolume(int value);

    void volumeUp();

    void volumeDown();

    void volumeDownByHand();

    void volumeUpByHand();

    void setPlaymode(JL_PlayMode playmode);

    void setNextPlaymode();

    void setPlayControlCallback(PlayControlCallback callback);

    /**
     * Pushes the whole current state to the callback.
     */
    void refresh();

    void release();

    void seekTo(int position);

    boolean isPlay();

    /**
     * The screen showing the player came to the front; onPause: it left.
     */
    void onStart();

    void onPause();
}
