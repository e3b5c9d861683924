/*
 * Routes an incoming phone call's audio to a connected Bluetooth headset. The constructor requests
 * HEADSET and A2DP proxies from the default adapter; they arrive later through mBTServiceListener
 * and are cleared again when a service disconnects. On callIncoming the class sets a flag and
 * checks for a connected HFP device. It then requests SCO through AudioManager, opens headset
 * audio through reflective calls on the proxy, switches to communication mode at full voice-call
 * volume and reports to the listener. calling clears the flag, and hangup restores the audio mode
 * only while the flag is set.
 */
package com.jieli.jl_phone;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class JL_PhoneSco extends JL_PhoneBase {
    private final String TAG = JL_PhoneSco.class.getSimpleName();
    private AudioManager audioManager;
    private int mAudioMode = AudioManager.MODE_NORMAL;
    /**
     * True from callIncoming until calling runs; hangup reads it to decide whether the mode set
     * during an incoming call must be undone.
     */
    private boolean mCallIncoming = false;

    JL_PhoneScoListener mJLPhoneScoListener;
    /**
     * Null until onServiceConnected delivers the HEADSET proxy; while null, isHfpConnected reports
     * false and connectHfpAudio fails inside its try block, returning STATUS_UNKNOWN.
     */
    private BluetoothHeadset mBluetoothHfp;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * connectSco yields OK or SCO_DISCONNECTED, connectHfpAudio yields OK, AUDIO_DISCONNECTED or
     * UNKNOWN, and handleCallIncoming yields HFP_DISCONNECTED when no headset is connected.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_HFP_DISCONNECTED = -2;
    public static final int STATUS_SCO_DISCONNECTED = -3;
    public static final int STATUS_AUDIO_DISCONNECTED = -4;

    /**
     * One listener serves both proxy requests, so the profile argument decides which field is set
     * or cleared.
     */
    private BluetoothProfile.ServiceListener mBTServiceListener =
            new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (BluetoothProfile.HEADSET == profile) {
                        mBluetoothHfp = (BluetoothHeadset) proxy;
                    } else if (BluetoothProfile.A2DP == profile) {
                        mBluetoothA2dp = (BluetoothA2dp) proxy;
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (BluetoothProfile.HEADSET == profile) {
                        mBluetoothHfp = null;
                    } else if (BluetoothProfile.A2DP == profile) {
                        mBluetoothA2dp = null;
                    }
                }
            };

    public JL_PhoneSco(Context context) throws Exception {
        super(context);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A false result means the request could not be made and construction fails; the proxy
        // itself comes later through the listener.
        boolean ret = mBluetoothAdapter.getProfileProxy(context, mBTServiceListener,
                BluetoothProfile.HEADSET);
        if (!ret) {
            throw new Exception("jieli phone module: no bluetooth headset service");
        }
        ret = mBluetoothAdapter.getProfileProxy(context, mBTServiceListener,
                BluetoothProfile.A2DP);
        if (!ret) {
            throw new Exception("jieli phone module: no bluetooth a2dp service");
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True only when the proxy is bound and lists at least one connected device; a null list
     * counts as none.
     */
    public boolean isHfpConnected() {
        if (mBluetoothHfp != null) {
            List<BluetoothDevice> devices = mBluetoothHfp.getConnectedDevices();
            return (devices != null && !devices.isEmpty());
        } else {
            return false;
        }
    }

    /**
     * Makes up to ten attempts, each reading the SCO flag and, if it is off, requesting it and
     * pausing 50 ms, so the wait is about 500 ms at most; e.g. SCO turning on after the third
     * request returns STATUS_OK on the fourth check.
     */
    public int connectSco() {
        int status = STATUS_UNKNOWN;
        for (int i = 0; i < 10; i++) {
            if (audioManager.isBluetoothScoOn()) {
                status = STATUS_OK;
                break;
            } else {
                status = STATUS_SCO_DISCONNECTED;
                audioManager.setBluetoothScoOn(true);
                Log.e(TAG, "setBluetoothScoOn: " + true);
                sleep(50);
            }
        }
        return status;
    }

    /**
     * When audio is already on, returns STATUS_OK without calling connectAudio; otherwise runs up
     * to ten rounds of pause, connectAudio and a re-read of isAudioOn. An exception before the
     * loop leaves STATUS_UNKNOWN; one inside it keeps STATUS_AUDIO_DISCONNECTED.
     */
    public int connectHfpAudio() {
        int status = STATUS_UNKNOWN;
        try {
            // isAudioOn / connectAudio are hidden APIs, reached through reflection
            Class hfpClass = mBluetoothHfp.getClass();
            hfpClass.getMethods();

            Method isAudioOnFun = hfpClass.getMethod("isAudioOn");
            boolean isAudioOn = (boolean) isAudioOnFun.invoke(mBluetoothHfp);
            if (!isAudioOn) {
                Method connectAudioFun = hfpClass.getMethod("connectAudio");
                boolean ret;
                for (int i = 0; i < 10; i++) {
                    sleep(50);
                    status = STATUS_AUDIO_DISCONNECTED;
                    ret = (boolean) connectAudioFun.invoke(mBluetoothHfp);
                    Log.e(TAG, "connectAudio: " + ret);
                    isAudioOn = (boolean) isAudioOnFun.invoke(mBluetoothHfp);
                    if (isAudioOn) {
                        status = STATUS_OK;
                        break;
                    }
                }
            } else {
                status = STATUS_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The initial STATUS_HFP_DISCONNECTED survives only when no headset is connected; otherwise
     * the connectSco status is logged and then overwritten by the connectHfpAudio result.
     */
    private int handleCallIncoming(final String number) {
        int status;
        status = STATUS_HFP_DISCONNECTED;
        if (!isHfpConnected()) {
            status = STATUS_HFP_DISCONNECTED;
            onScoConnection(number, status);
        } else {
            status = connectSco();
            Log.e(TAG, "handleCallIn: " + status);
            status = connectHfpAudio();
            Log.e(TAG, "connectHfpAudio: " + status);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            // Flags 0 set the volume without showing volume UI or playing a sound.
            int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            // On this path the listener always gets STATUS_OK, whatever connectSco and connectHfpAudio
            // returned. Only the return value carries the audio status.
            onScoConnection(number, STATUS_OK);
        }
        return status;
    }

    /**
     * The flag is set before the audio setup, so a later hangup resets the mode after any incoming
     * call, even one with no headset connected. The return value of handleCallIncoming is
     * discarded.
     */
    @Override
    void callIncoming(String number) {
        super.callIncoming(number);
        mCallIncoming = true;
        handleCallIncoming(number);
    }

    @Override
    void hangup() {
        super.hangup();

        if (mCallIncoming) {
            // mAudioMode is never reassigned in this class, so this always sets
            // AudioManager.MODE_NORMAL. Only incoming calls change the mode, so only they restore
            // it.
            audioManager.setMode(mAudioMode);
        }
    }

    /**
     * Clears the flag so that a hangup after an outgoing call leaves the audio mode alone.
     */
    @Override
    void calling() {
        super.calling();
        mCallIncoming = false;

    }

    void onScoConnection(final String number, int errorCode) {
        if (mJLPhoneScoListener != null) {
            mJLPhoneScoListener.onScoConnection(number, errorCode);
        }
    }

    /**
     * The same object is also registered with the base class, so one listener receives both the
     * base callbacks and onScoConnection.
     */
    public void setPhoneScoListener(JL_PhoneScoListener listener) {
        mJLPhoneScoListener = listener;
        setPhoneBaseListener(listener);
    }

    public interface JL_PhoneScoListener extends JL_PhoneBaseListener {
        void onScoConnection(final String number, int errorCode);
    }

}
