package com.jieli.ai_commonlib.communicaion;

/**
 * The device's voice input, as AiRcspManager hands it on.
 */
public interface VoiceInteractionCallback {

    /**
     * The user started talking to the device; inWay is how the input was started on the device.
     */
    void onStartInput(byte inWay);

    void onEndInput();

    void onCancelInput();

    /**
     * The device left the chat mode (it waited for input too long).
     */
    void onExitChatMode();

    /**
     * Speex-encoded speech from the device, in the order it was recorded.
     */
    void onSpeexDataReceive(byte[] data);
}
