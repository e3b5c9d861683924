/*
 * Stand-in for the vendor's Bluetooth RCSP SDK (it talks to a device and is not rebuilt here).
 * Only the members the app calls, done with the plain Android Bluetooth API: bonding through
 * createBond and the bond/UUID broadcasts, profile states from the adapter's A2DP and headset
 * proxies, the adapter's on/off from its state broadcast. connectByA2dp/connectByHfp ask the
 * adapter's profile proxy to connect, then report the profile state through the callback. No RCSP protocol is spoken.
 * No RCSP device is attached either: a run plays the device's side (deviceConnected, fromDevice,
 * takeDeviceReceived). Commands to the device (raw ones, music, volume, play mode) fail (ret 1)
 * with no device; else it takes them (ret 0), keeps its play state, volume and mode, and reports
 * volume and mode changes. Answers and reports arrive on the main looper. Every registered
 * callback hears the events. A new application (a new process, or a new test) gets a new instance.
 */
package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class JL_BluetoothRcsp {
    private static final ParcelUuid A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    private static final ParcelUuid HANDSFREE = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");

    private static JL_BluetoothRcsp instance;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final SparseArray<BluetoothProfile> proxies = new SparseArray<BluetoothProfile>();
    private final List<JL_BluetoothRcspCallback> callbacks = new CopyOnWriteArrayList<JL_BluetoothRcspCallback>();
    /** The application it is hooked to, and its receiver there. */
    private Context app;
    private BroadcastReceiver receiver;

    /**
     * The one instance: a call with another application's Context drops the old one (its callbacks,
     * receiver and proxies) and hooks a new one to the adapter; null gives the current one.
     */
    public static synchronized JL_BluetoothRcsp instantiate(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance != null && app != null && app != instance.app) {
            instance.release();
            instance = null;
        }
        if (instance == null)
            instance = new JL_BluetoothRcsp(context);
        return instance;
    }

    private void release() {
        callbacks.clear();
        try {
            if (receiver != null)
                app.unregisterReceiver(receiver);
        } catch (IllegalArgumentException gone) {
            // the old application's receivers already went with it (a test's end)
        }
        for (int n = 0; n < proxies.size(); n++)
            adapter.closeProfileProxy(proxies.keyAt(n), proxies.valueAt(n));
        proxies.clear();
    }

    private JL_BluetoothRcsp(Context context) {
        if (context == null || adapter == null)
            return;
        app = context.getApplicationContext();
        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                proxies.put(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                proxies.remove(profile);
            }
        };
        adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
        adapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // classic and LE go on and off together with the adapter
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)
                        fromDevice(cb -> cb.onAdapterStatus(state == BluetoothAdapter.STATE_ON, state == BluetoothAdapter.STATE_ON));
                    return;
                }
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    fromDevice(cb -> cb.onBondStatus(device, state));
                } else {
                    Parcelable[] found = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    ParcelUuid[] uuids = new ParcelUuid[found == null ? 0 : found.length];
                    for (int n = 0; n < uuids.length; n++)
                        uuids[n] = (ParcelUuid) found[n];
                    fromDevice(cb -> cb.onDeviceUuidsDiscovery(device, uuids));
                }
            }
        };
        app.registerReceiver(receiver, filter);
    }

    /** The stand-in keeps no log of its own, so the level is not used. */
    public void setLogStatus(int status) {
    }

    public void registerBluetoothCallback(JL_BluetoothRcspCallback callback) {
        if (callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void unregisterBluetoothCallback(JL_BluetoothRcspCallback callback) {
        callbacks.remove(callback);
    }

    public static boolean isBleDevice(BluetoothDevice device) {
        return device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    /** The device would tell its classic address over RCSP; this stand-in keeps the address given. */
    public String exchangeBluetoothAddress(String address) {
        return address;
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return adapter == null ? null : adapter.getRemoteDevice(address);
    }

    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Starts bonding; the result comes through onBondStatus. */
    public boolean pair(BluetoothDevice device) {
        return device != null && device.createBond();
    }

    private static boolean hasUuid(BluetoothDevice device, ParcelUuid uuid) {
        ParcelUuid[] uuids = device == null ? null : device.getUuids();
        if (uuids != null)
            for (ParcelUuid u : uuids)
                if (uuid.equals(u))
                    return true;
        return false;
    }

    public boolean deviceHasHfp(BluetoothDevice device) {
        return hasUuid(device, HANDSFREE);
    }

    public boolean deviceHasA2dp(BluetoothDevice device) {
        return hasUuid(device, A2DP_SINK);
    }

    private int profileState(int profile, BluetoothDevice device) {
        BluetoothProfile proxy = proxies.get(profile);
        return proxy == null ? BluetoothProfile.STATE_DISCONNECTED : proxy.getConnectionState(device);
    }

    /** Asks the headset proxy to connect (false until the proxy is bound); the state follows in onHfpStatus. */
    public boolean connectByHfp(BluetoothDevice device) {
        BluetoothHeadset proxy = (BluetoothHeadset) proxies.get(BluetoothProfile.HEADSET);
        boolean started = proxy != null && proxy.connect(device);
        int state = profileState(BluetoothProfile.HEADSET, device);
        fromDevice(c -> c.onHfpStatus(device, state));
        return started;
    }

    /** Asks the A2DP proxy to connect (false until the proxy is bound); the state follows in onA2dpStatus. */
    public boolean connectByA2dp(BluetoothDevice device) {
        BluetoothA2dp proxy = (BluetoothA2dp) proxies.get(BluetoothProfile.A2DP);
        boolean started = proxy != null && proxy.connect(device);
        int state = profileState(BluetoothProfile.A2DP, device);
        fromDevice(c -> c.onA2dpStatus(device, state));
        return started;
    }

    public boolean isConnectedByProfile(BluetoothDevice device) {
        return profileState(BluetoothProfile.A2DP, device) == BluetoothProfile.STATE_CONNECTED
                || profileState(BluetoothProfile.HEADSET, device) == BluetoothProfile.STATE_CONNECTED;
    }

    /** Starts a classic discovery; the stand-in does not report its results. */
    public boolean startScan() {
        return adapter != null && adapter.startDiscovery();
    }

    public static final int ATTR_CURRENT_TIME = 1;
    public static final int ATTR_TOTAL_TIME = 2;
    private static final int MUSIC_MODE_INDEX = 1;
    /** The play modes the device steps through: all loop, one loop, random. */
    private static final int[] PLAY_MODES = {1, 4, 8};

    /** The device's state as last known: volume, play mode and the song's file name. */
    public static class StateInfos {
        public int currentVolume;
        public int maxVolume;
        public int currentPlayMode = PLAY_MODES[0];
        public String fileNmae;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final StateInfos stateInfos = new StateInfos();
    private final List<byte[]> deviceReceived = new ArrayList<byte[]>();
    private BluetoothDevice connectedDevice;
    private boolean musicPlaying;

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    public StateInfos getStateInfos() {
        return stateInfos;
    }

    public boolean isDeviceMusicPlay() {
        return musicPlaying;
    }

    public int getDeviceMusicModeIndex() {
        return MUSIC_MODE_INDEX;
    }

    /** The device gets op followed by payload. */
    public void sendCommandToDevice(byte[] op, byte[] payload, JL_BluetoothRcspRespond respond) {
        byte[] command = new byte[op.length + (payload == null ? 0 : payload.length)];
        System.arraycopy(op, 0, command, 0, op.length);
        if (payload != null)
            System.arraycopy(payload, 0, command, op.length, payload.length);
        toDevice(respond, () -> deviceReceived.add(command));
    }

    public void deviceMusicPlay(JL_BluetoothRcspRespond respond) {
        toDevice(respond, () -> musicPlaying = true);
    }

    public void deviceMusicPause(JL_BluetoothRcspRespond respond) {
        toDevice(respond, () -> musicPlaying = false);
    }

    public void deviceMusicPlayNext(JL_BluetoothRcspRespond respond) {
        toDevice(respond, null);
    }

    public void deviceMusicPlayPrev(JL_BluetoothRcspRespond respond) {
        toDevice(respond, null);
    }

    /** The device clamps the volume to [0, max] and reports it. */
    public void setVolume(int volume, JL_BluetoothRcspRespond respond) {
        toDevice(respond, () -> {
            stateInfos.currentVolume = Math.max(0, Math.min(volume, stateInfos.maxVolume));
            fromDevice(c -> c.onCurrentVolumeCallback(stateInfos.currentVolume));
        });
    }

    public void deviceMusicSetPlayMode(int mode, JL_BluetoothRcspRespond respond) {
        toDevice(respond, () -> {
            stateInfos.currentPlayMode = mode;
            fromDevice(c -> c.onDeviceMusicCurrentPlayModeCallback(mode));
        });
    }

    public void deviceMusicSetNextPlayMode(JL_BluetoothRcspRespond respond) {
        int next = PLAY_MODES[0];
        for (int n = 0; n < PLAY_MODES.length - 1; n++)
            if (PLAY_MODES[n] == stateInfos.currentPlayMode)
                next = PLAY_MODES[n + 1];
        deviceMusicSetPlayMode(next, respond);
    }

    /** The device would report the song's times through the callbacks; a run plays that part. */
    public void getModeAttributeValue(int[] attrs, int modeIndex, JL_BluetoothRcspRespond respond) {
        toDevice(respond, null);
    }

    /** Answers 1 with no device; else the device takes the command (change), then answers 0. */
    private void toDevice(JL_BluetoothRcspRespond respond, Runnable change) {
        boolean delivered = connectedDevice != null;
        main.post(() -> {
            if (respond != null)
                respond.onRespond(delivered ? 0 : 1, 0);
            if (delivered && change != null)
                change.run();
        });
    }

    // The device's side, played by a run.

    /** The device links up over RCSP (null: it went away); the callbacks hear onConnection. */
    public void deviceConnected(BluetoothDevice device) {
        BluetoothDevice which = device != null ? device : connectedDevice;
        connectedDevice = device;
        int status = device != null ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        fromDevice(c -> c.onConnection(which, status));
    }

    /** An event from the device (or the adapter) that every registered callback hears. */
    public void fromDevice(Consumer<JL_BluetoothRcspCallback> event) {
        for (JL_BluetoothRcspCallback c : callbacks)
            event.accept(c);
    }

    /** The raw commands the device got since the last call, oldest first. */
    public List<byte[]> takeDeviceReceived() {
        List<byte[]> got = new ArrayList<byte[]>(deviceReceived);
        deviceReceived.clear();
        return got;
    }
}
