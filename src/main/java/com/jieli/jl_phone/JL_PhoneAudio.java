/*
 * Adds one MediaPlayer, routed to the voice-call stream, to the call event chain inherited from
 * JL_PhoneSco. The overrides stop and reset the player when a call is answered or hung up, and
 * they play a file once the SCO link opens. playAudioFile loads and prepares the file
 * synchronously, and playback itself begins in onPrepared. The completion and error callbacks only
 * log, and only for the player this object owns.
 */
package com.jieli.jl_phone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

/**
 * Plays a looping audio file on the voice-call stream when SCO opens with STATUS_OK. The file path
 * comes from the listener's makeAudioFile.
 */
public class JL_PhoneAudio extends JL_PhoneSco implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = JL_PhoneAudio.class.getSimpleName();
    private JL_PhoneAudioListener mJLPhoneAudioListener;
    private MediaPlayer mMediaPlayer;

    public interface JL_PhoneAudioListener extends JL_PhoneSco.JL_PhoneScoListener {
        String makeAudioFile(String who);
    }

    public JL_PhoneAudio(Context context) throws Exception {
        super(context);


        // One player is created here and reused for every file; playAudioFile resets it before
        // each new source.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);

    }

    @Override
    void callIncoming(String who) {
        super.callIncoming(who);


    }

    @Override
    void hangup() {
        // Stop followed by reset returns the player to its idle state, so a later playAudioFile
        // can set a new data source.
        mMediaPlayer.stop();
        mMediaPlayer.reset();

        super.hangup();
    }


    @Override
    void calling() {
        // The same stop and reset as hangup, so a playing file ends as soon as the call is
        // answered.
        mMediaPlayer.stop();
        mMediaPlayer.reset();

        super.calling();
    }

    @Override
    void onScoConnection(String who, int errorCode) {
        // The base class is told first, whatever the code is.
        super.onScoConnection(who, errorCode);

        // Only STATUS_OK plays a file. Other codes just forward to the base class.
        if (errorCode == STATUS_OK) {
            if (mJLPhoneAudioListener != null) {
                // The listener picks the file for each caller; a null or empty path makes
                // playAudioFile do nothing.
                String filePath = mJLPhoneAudioListener.makeAudioFile(who);
                playAudioFile(filePath);
            }
        }
    }

    /**
     * Synchronized so that two callers cannot interleave reset, setDataSource and prepare on the
     * shared player. A path to a missing file is ignored without touching the current playback.
     * Any failure from the player is printed and swallowed.
     */
    public synchronized void playAudioFile(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(filePath);
                // Looping makes the file repeat until hangup or calling stops the player.
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setPhoneAudioListener(JL_PhoneAudioListener jl_PhoneAudioListener) {
        mJLPhoneAudioListener = jl_PhoneAudioListener;

        setPhoneScoListener(jl_PhoneAudioListener);
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Callbacks from any other player are ignored.
        if (mMediaPlayer.equals(mediaPlayer)) {
            Log.e(TAG, "onPrepared: ");



            try {
                // start is retried every 50 ms until isPlaying reports true. Any exception,
                // including an interrupt during the sleep, ends the retries.
                while (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    Thread.sleep(50);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mMediaPlayer.equals(mediaPlayer)) {
            Log.e(TAG, "onCompletion: ");
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errType, int errCode) {
        if (mMediaPlayer.equals(mediaPlayer)) {
            Log.e(TAG, "onError: ");
        }
        // Returning false tells MediaPlayer that the error was not handled, so it goes on to call
        // onCompletion.
        return false;
    }
}
