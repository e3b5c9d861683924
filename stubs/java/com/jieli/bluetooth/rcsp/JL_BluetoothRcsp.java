/*
 * Stand-in for the vendor's Bluetooth RCSP SDK (it talks to a device and is not rebuilt here).
 * Only the members the app calls, done with the plain Android Bluetooth API: bonding through
 * createBond and the bond/UUID broadcasts, profile states from the adapter's A2DP and headset
 * proxies. connectByA2dp/connectByHfp ask the adapter's profile proxy to connect, then report the
 * profile state through the callback. No RCSP protocol is spoken.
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
import android.os.Parcelable;
import android.os.ParcelUuid;
import android.util.SparseArray;

public class JL_BluetoothRcsp {
    private static final ParcelUuid A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    private static final ParcelUuid HANDSFREE = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");

    private static JL_BluetoothRcsp instance;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final SparseArray<BluetoothProfile> proxies = new SparseArray<BluetoothProfile>();
    private JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback();

    /** The one instance; the first call with a Context hooks it to the adapter. */
    public static synchronized JL_BluetoothRcsp instantiate(Context context) {
        if (instance == null)
            instance = new JL_BluetoothRcsp(context);
        return instance;
    }

    private JL_BluetoothRcsp(Context context) {
        if (context == null || adapter == null)
            return;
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
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    callback.onBondStatus(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
                } else {
                    Parcelable[] found = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    ParcelUuid[] uuids = new ParcelUuid[found == null ? 0 : found.length];
                    for (int n = 0; n < uuids.length; n++)
                        uuids[n] = (ParcelUuid) found[n];
                    callback.onDeviceUuidsDiscovery(device, uuids);
                }
            }
        }, filter);
    }

    /** The stand-in keeps no log of its own, so the level is not used. */
    public void setLogStatus(int status) {
    }

    public void registerBluetoothCallback(JL_BluetoothRcspCallback callback) {
        this.callback = callback;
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
        callback.onHfpStatus(device, profileState(BluetoothProfile.HEADSET, device));
        return started;
    }

    /** Asks the A2DP proxy to connect (false until the proxy is bound); the state follows in onA2dpStatus. */
    public boolean connectByA2dp(BluetoothDevice device) {
        BluetoothA2dp proxy = (BluetoothA2dp) proxies.get(BluetoothProfile.A2DP);
        boolean started = proxy != null && proxy.connect(device);
        callback.onA2dpStatus(device, profileState(BluetoothProfile.A2DP, device));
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
}
