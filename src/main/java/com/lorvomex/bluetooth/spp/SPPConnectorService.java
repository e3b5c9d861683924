package com.lorvomex.bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial-port (RFCOMM) link to one classic Bluetooth device. It only connects out; state changes
 * and received bytes are sent to the Handler given to the constructor or to setHandler.
 */
public class SPPConnectorService {
    private static final String TAG = "SPPConnectorService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** Handler message: the state changed; arg1 the new STATE_*, obj the BluetoothDevice. */
    public static final int MESSAGE_STATE_CHANGE = 1;
    /** Handler message: bytes received from the device; obj a byte[] of length arg1. */
    public static final int MESSAGE_READ = 2;

    private final Context context;
    private volatile Handler handler;
    private int state = STATE_NONE;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream outStream;
    private Thread thread;

    public SPPConnectorService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** A new activity takes the link's messages over from the one it replaces. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1, device).sendToTarget();
    }

    /** Drops any link, then connects to device on a background thread that goes on reading. */
    public synchronized void connect(final BluetoothDevice device) {
        stop();
        this.device = device;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                linkAndRead(device);
            }
        }, TAG);
        setState(STATE_CONNECTING);
        thread.start();
    }

    /** False once stop() or a newer connect() has replaced the calling thread. */
    private boolean current() {
        return Thread.currentThread() == thread;
    }

    private void linkAndRead(BluetoothDevice device) {
        try {
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                if (!current()) {
                    s.close();
                    return;
                }
                socket = s;
            }
            // A running discovery slows the connect down.
            ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().cancelDiscovery();
            s.connect();
            InputStream in = s.getInputStream();
            synchronized (this) {
                if (!current())
                    return;
                outStream = s.getOutputStream();
                setState(STATE_CONNECTED);
            }
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0)
                handler.obtainMessage(MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "link to " + device.getAddress() + " ended", e);
        }
        synchronized (this) {
            // Connect failed or link lost: back to STATE_NONE.
            if (current()) {
                thread = null;
                closeSocket();
                setState(STATE_NONE);
            }
        }
    }

    /** Writes to the device when connected; otherwise the bytes are dropped. */
    public void write(byte[] out) {
        OutputStream o;
        synchronized (this) {
            if (state != STATE_CONNECTED)
                return;
            o = outStream;
        }
        try {
            o.write(out);
            o.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /** Closes the link; the reading thread ends. */
    public synchronized void stop() {
        thread = null;
        closeSocket();
        if (state != STATE_NONE)
            setState(STATE_NONE);
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        socket = null;
        outStream = null;
    }
}
