package com.jieli.ai_commonlib.communicaion;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.component.Logcat;

/**
 * The voice dialogue with the device over RCSP.
 * <p>
 * From the device: a voice command has command[0] = 0xA3 and command[1] = the event (1 input
 * started, value[0] = how; 2 input ended; 3 input cancelled; 4 chat mode left); the speech comes
 * as Speex frames through onDeviceVoiceCallback. To the device: 0xA4 0x00 allows voice input,
 * 0xA4 0x01 forbids it, 0xA2 tells it that speech handling is done.
 * <p>
 * One handler takes the device's voice at a time: registering a callback replaces the one before.
 */
public class AiRcspManager {
    private static final String TAG = "AiRcspManager";
    public static final byte OP_VOICE_EVENT = (byte) 0xA3;
    public static final byte OP_DEVICE_INPUT = (byte) 0xA4;
    public static final byte OP_SPEECH_FINISH = (byte) 0xA2;
    public static final byte EVENT_START_INPUT = 1;
    public static final byte EVENT_END_INPUT = 2;
    public static final byte EVENT_CANCEL_INPUT = 3;
    public static final byte EVENT_EXIT_CHAT_MODE = 4;

    private static AiRcspManager instance;
    private final JL_BluetoothRcsp mJl_bluetoothRcsp;
    private volatile VoiceInteractionCallback callback;

    /** The one manager, on the current RCSP instance (a new application gets a new one). */
    public static synchronized AiRcspManager getInstance() {
        if (instance == null || instance.mJl_bluetoothRcsp != JL_BluetoothRcsp.instantiate(null)) {
            instance = new AiRcspManager();
        }
        return instance;
    }

    private AiRcspManager() {
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(null);
        mJl_bluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);
    }

    public void registerVoiceInteractionCallback(VoiceInteractionCallback callback) {
        this.callback = callback;
    }

    public void unregisterVoiceInteractionCallback(VoiceInteractionCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void allowDeviceInput(JL_BluetoothRcspRespond respond) {
        send(new byte[]{OP_DEVICE_INPUT}, new byte[]{0x00}, respond);
    }

    public void forbidDeviceInput(JL_BluetoothRcspRespond respond) {
        send(new byte[]{OP_DEVICE_INPUT}, new byte[]{0x01}, respond);
    }

    public void sendHandleSpeechFinishCmd(JL_BluetoothRcspRespond respond) {
        send(new byte[]{OP_SPEECH_FINISH}, new byte[0], respond);
    }

    /**
     * Without a connected device the SDK answers respond with a failure.
     */
    private void send(byte[] op, byte[] payload, JL_BluetoothRcspRespond respond) {
        mJl_bluetoothRcsp.sendCommandToDevice(op, payload, respond);
    }

    private final JL_BluetoothRcspCallback mJl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public boolean onDeviceCommand(byte[] command, byte[] value) {
            VoiceInteractionCallback callback = AiRcspManager.this.callback;
            if (command == null || command.length < 2 || command[0] != OP_VOICE_EVENT || callback == null) {
                return super.onDeviceCommand(command, value);
            }
            switch (command[1]) {
                case EVENT_START_INPUT:
                    callback.onStartInput(value != null && value.length > 0 ? value[0] : 0);
                    return true;
                case EVENT_END_INPUT:
                    callback.onEndInput();
                    return true;
                case EVENT_CANCEL_INPUT:
                    callback.onCancelInput();
                    return true;
                case EVENT_EXIT_CHAT_MODE:
                    callback.onExitChatMode();
                    return true;
                default:
                    Logcat.w(TAG, "unknown voice event " + command[1]);
                    return false;
            }
        }

        @Override
        public void onDeviceVoiceCallback(byte[] data) {
            super.onDeviceVoiceCallback(data);
            VoiceInteractionCallback callback = AiRcspManager.this.callback;
            if (callback != null && data != null && data.length > 0) {
                callback.onSpeexDataReceive(data);
            }
        }
    };
}
