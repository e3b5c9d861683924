package com.jieli.ai_commonlib.communicaion;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.component.Logcat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The voice dialogue with the device over RCSP.
 * <p>
 * From the device: a voice command has command[0] = 0xA3 and command[1] = the event (1 input
 * started, value[0] = how; 2 input ended; 3 input cancelled; 4 chat mode left); the speech comes
 * as Speex frames through onDeviceVoiceCallback. To the device: 0xA4 0x00 allows voice input,
 * 0xA4 0x01 forbids it, 0xA2 tells it that speech handling is done.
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
    private final List<VoiceInteractionCallback> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized AiRcspManager getInstance() {
        if (instance == null) {
            instance = new AiRcspManager();
        }
        return instance;
    }

    private AiRcspManager() {
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(null);
        mJl_bluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);
    }

    public void registerVoiceInteractionCallback(VoiceInteractionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterVoiceInteractionCallback(VoiceInteractionCallback callback) {
        callbacks.remove(callback);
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
            if (command == null || command.length < 2 || command[0] != OP_VOICE_EVENT) {
                return super.onDeviceCommand(command, value);
            }
            for (VoiceInteractionCallback callback : callbacks) {
                switch (command[1]) {
                    case EVENT_START_INPUT:
                        callback.onStartInput(value != null && value.length > 0 ? value[0] : 0);
                        break;
                    case EVENT_END_INPUT:
                        callback.onEndInput();
                        break;
                    case EVENT_CANCEL_INPUT:
                        callback.onCancelInput();
                        break;
                    case EVENT_EXIT_CHAT_MODE:
                        callback.onExitChatMode();
                        break;
                    default:
                        Logcat.w(TAG, "unknown voice event " + command[1]);
                        return false;
                }
            }
            return true;
        }

        @Override
        public void onDeviceVoiceCallback(byte[] data) {
            super.onDeviceVoiceCallback(data);
            if (data == null || data.length == 0) {
                return;
            }
            for (VoiceInteractionCallback callback : callbacks) {
                callback.onSpeexDataReceive(data);
            }
        }
    };
}
