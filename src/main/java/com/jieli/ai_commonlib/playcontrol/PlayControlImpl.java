package com.jieli.ai_commonlib.playcontrol;

import android.content.Context;

import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;

/**
 * The app's music control: the music of the connected device, over the RCSP SDK. Build it on a
 * thread with a Looper, after the SDK has been instantiated.
 */
public class PlayControlImpl implements PlayControl {
    private final PlayControl mPlayControl;

    public PlayControlImpl(Context context) {
        mPlayControl = new BluetoothPlayControlImpl(JL_BluetoothRcsp.instantiate(context), context);
    }

    @Override
    public void playNext() {
        mPlayControl.playNext();
    }

    @Override
    public void playOrPause() {
        mPlayControl.playOrPause();
    }

    @Override
    public void playPre() {
        mPlayControl.playPre();
    }

    @Override
    public void play() {
        mPlayControl.play();
    }

    @Override
    public void pause() {
        mPlayControl.pause();
    }

    @Override
    public void setVolume(int value) {
        mPlayControl.setVolume(value);
    }

    @Override
    public void volumeUp() {
        mPlayControl.volumeUp();
    }

    @Override
    public void volumeDown() {
        mPlayControl.volumeDown();
    }

    @Override
    public void volumeDownByHand() {
        mPlayControl.volumeDownByHand();
    }

    @Override
    public void volumeUpByHand() {
        mPlayControl.volumeUpByHand();
    }

    @Override
    public void setPlaymode(JL_PlayMode playmode) {
        mPlayControl.setPlaymode(playmode);
    }

    @Override
    public void setNextPlaymode() {
        mPlayControl.setNextPlaymode();
    }

    @Override
    public void setPlayControlCallback(PlayControlCallback callback) {
        mPlayControl.setPlayControlCallback(callback);
    }

    @Override
    public void refresh() {
        mPlayControl.refresh();
    }

    @Override
    public void release() {
        mPlayControl.release();
    }

    @Override
    public void seekTo(int position) {
        mPlayControl.seekTo(position);
    }

    @Override
    public boolean isPlay() {
        return mPlayControl.isPlay();
    }

    @Override
    public void onStart() {
        mPlayControl.onStart();
    }

    @Override
    public void onPause() {
        mPlayControl.onPause();
    }
}
