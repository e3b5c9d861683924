package com.jieli.jlspeex.interfaces;

import com.jieli.jlspeex.utils.SpeexState;

/**
 * Receives the results of {@link com.jieli.jlspeex.SpeexManager}: file encode/decode and stream
 * decode state changes, and each chunk of PCM decoded from the voice stream.
 */
public interface OnSpeexListener {

    void onEncodeFileStateChange(SpeexState state);

    void onDecodeFileStateChange(SpeexState state);

    void onDecodeStreamStateChange(SpeexState state);

    /**
     * @param length number of valid PCM bytes at the start of buffer
     * @param buffer decoded 16-bit PCM
     */
    void onStream(int length, byte[] buffer);
}
