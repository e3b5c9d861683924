package com.jieli.ai_commonlib.playcontrol;

import android.content.Context;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;

/**
 * The app's music control: the music of the connected device, over the RCSP SDK. Build it on a
 * thread with a Looper, after the SDK has been instantiated.
 */
public class PlayControlImpl {
    private final BluetoothPlayControlImpl mPlayControl;

    public PlayControlImpl(Context context) {
        mPlayControl = new BluetoothPlayControlImpl(JL_BluetoothRcsp.instantiate(context), context);
    }

    public void volumeUp() {
        mPlayControl.volumeUp();
    }

    public void volumeDown() {
        mPlayControl.volumeDown();
    }
}
