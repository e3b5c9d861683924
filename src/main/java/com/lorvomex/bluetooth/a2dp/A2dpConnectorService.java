/*
 * A started service that connects a stored Bluetooth audio device over A2DP. It reads an id from
 * the intent extras and uses that id as the key to look up a device address in shared preferences.
 * If the address has 17 characters, a background task asks the A2DP proxy to connect the matching
 * bonded device. The paths end in done(), which broadcasts ACTION_A2DP_CONNECTED with the
 * connected flag and stops the service. The exception is a disabled adapter: then the service asks
 * the user to turn Bluetooth on and returns without calling done().
 */
package com.lorvomex.bluetooth.a2dp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Set;

public class A2dpConnectorService extends Service {
    public static final String ACTION = "com.lorvomex.bluetooth.a2dp.A2dpConnectorService.Action";
    public static final String ACTION_A2DP_CONNECTED = "com.lorvomex.bluetooth.a2dp.A2DP_CONNECTED";
    private static final String TAG = "Connector";
    private static final boolean DEBUG = true;
    public static String PREFS = "bluetoothlauncher";

    /**
     * Set in onCreate; used to show toasts and to start the enable-Bluetooth activity from outside
     * an activity.
     */
    Context application;
    /**
     * The preference key for the device address, taken from the "ID" extra.
     */
    int w_id;
    private String LOG_TAG = "A2DP_Connect";
    static final int ENABLE_BLUETOOTH = 1;

    /**
     * 0 until the background task reaches its connect step, then 1; done() broadcasts this value.
     */
    int connected = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        if (DEBUG)
            Log.e(TAG, "Service started: " + intent.toString());
        if (bundle != null) {
            // A missing "ID" extra gives 0, which is still used as a key.
            w_id = bundle.getInt("ID", 0);
        } else {
            Toast.makeText(application, "Oops", Toast.LENGTH_LONG).show();
            done();
            return Service.START_NOT_STICKY;
        }
        // A missing entry gives the empty default, which fails the 17-character check below and
        // ends the service through done().
        String bt_mac = this.getSharedPreferences(PREFS, 0)
                .getString(String.valueOf(w_id), "");
        if (DEBUG)
            Log.e(TAG, "bt_mac: " + bt_mac);
        if (bt_mac != null) {
            // 17 characters is the length of an address written as six colon-separated hex pairs,
            // as in 00:11:22:33:44:55.
            if (bt_mac.length() == 17) {
                IBluetoothA2dp proxy = Bt_iadl
                        .getIBluetoothA2dp(this.getBaseContext());
                BluetoothAdapter defaultAdapter = BluetoothAdapter
                        .getDefaultAdapter();
                if (proxy == null) {
                    done();
                    return Service.START_NOT_STICKY;
                }
                // The enable request needs a new task flag because it is started from a service
                // context. START_REDELIVER_INTENT asks the system to deliver the same intent again
                // if the process is killed before the request finishes.
                if (!defaultAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(enableBtIntent);
                    return Service.START_REDELIVER_INTENT;
                }
                Set<BluetoothDevice> devs = defaultAdapter
                        .getBondedDevices();
                for (BluetoothDevice dev : devs) {
                    if (dev.getAddress().equalsIgnoreCase(bt_mac)) {
                        Bt_iadl.getName(dev);
                    }
                }
                connectBluetoothA2dp(bt_mac);
            } else {
                done();
            }
        } else {
            Toast.makeText(application, "null device!", Toast.LENGTH_LONG)
                    .show();
            done();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        application = this.getApplication();
    }

    private void connectBluetoothA2dp(String bt_mac) {

        // Runs the connect work off the main thread; done() is called from onPostExecute once the
        // task finishes.
        new ConnectBt().execute(bt_mac);

    }

    /**
     * The broadcast goes out before stopSelf, so listeners learn the outcome even when no connect
     * was tried.
     */
    private void done() {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putInt("A2dpConnected", connected);
        i.putExtras(b);
        i.setAction(ACTION_A2DP_CONNECTED);
        sendBroadcast(i);
        this.stopSelf();
    }

    private class ConnectBt extends AsyncTask<String, Void, Boolean> {

        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread and stops the service whatever the result was.
            done();
        }

        @Override
        protected Boolean doInBackground(String... device_mac) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice mmDevice = null;

            if (adapter != null && adapter.isEnabled()) {
                Set<BluetoothDevice> devs = bta.getBondedDevices();

                // Addresses are compared without regard to case; if more than one matches, the
                // last match is used.
                for (BluetoothDevice dev : devs) {

                    if (dev.getAddress().equalsIgnoreCase(device_mac[0])) {
                        mmDevice = dev;
                    }
                }

                if (mmDevice == null)
                    return false;

                IBluetoothA2dp proxy = Bt_iadl
                        .getIBluetoothA2dp(A2dpConnectorService.this);
                try {

                    Log.d(LOG_TAG,
                            "Here2: " + proxy.getPriority(mmDevice));
                    // connect is called only when the device is disconnected, but connected is set
                    // to 1 even if it was already connected.
                    if (proxy != null
                            && proxy.getConnectionState(mmDevice) == BluetoothProfile.STATE_DISCONNECTED) {
                        proxy.connect(mmDevice);
                    }
                    connected = 1;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error " + e.getMessage());
                }
                return true;
            }
            return false;
        }

    }

}
