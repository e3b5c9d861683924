/*
 * Receives a player's state one value at a time, so a screen can update each field as it changes;
 * onValumeChange gives the current volume together with its maximum, for a level such as 8 of 15.
 */
package com.jieli.ai_commonlib.playcontrol;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * State reports of a PlayControl. Times are in milliseconds.
 */
public interface PlayControlCallback {

    void onFailed(String message);

    void onDownloadStateChange(boolean downloading);

    void onPlayStateChange(boolean playing);

    void onTitleChange(String title);

    void onArtistChange(String artist);

    void onPlayModeChange(JL_PlayMode playmode);

    void onValumeChange(int current, int max);

    void onCurrentTimeChange(int current);

    void onDurationTimeChange(int duration);
}
