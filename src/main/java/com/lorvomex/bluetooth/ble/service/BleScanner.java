/*
 * Wraps the pre-API-21 LE scan so start and stop pair up: stopLeScan is called only after a
 * startLeScan that succeeded, with the same callback.
 */
package com.lorvomex.bluetooth.ble.service;

import android.bluetooth.BluetoothAdapter;

/**
 * LE scan through BluetoothAdapter.startLeScan, used below API 21.
 */
public class BleScanner {
    private final BluetoothAdapter adapter;
    private final BluetoothAdapter.LeScanCallback callback;
    private boolean scanning;

    public BleScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public void startScanning() {
        // A start while a scan runs does nothing; if startLeScan returns false the flag stays
        // false, so the next call tries again.
        if (!scanning)
            scanning = adapter.startLeScan(callback);
    }

    public void stopScanning() {
        if (scanning)
            adapter.stopLeScan(callback);
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }
}
