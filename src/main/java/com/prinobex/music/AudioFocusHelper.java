package com.prinobex.music;

import android.content.Context;
import android.media.AudioManager;

/** Takes and gives up the audio focus for music, telling the listener of focus changes
 */
public class AudioFocusHelper {

	private final AudioManager mAudioManager;
	private final AudioManager.OnAudioFocusChangeListener mListener;

	public AudioFocusHelper(Context ctx, AudioManager.OnAudioFocusChangeListener listener) {
		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mListener = listener;
	}

	/** True when the focus was granted */
	public boolean requestFocus() {
		return mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/** True when the focus was given up; the listener hears no more changes */
	public boolean abandonFocus() {
		return mAudioManager.abandonAudioFocus(mListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
}
