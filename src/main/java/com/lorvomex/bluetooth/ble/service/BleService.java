package com.lorvomex.bluetooth.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorvomex.bluetooth.ble.sensor.TiSensor;
import com.lorvomex.bluetooth.ble.sensor.TiSensors;

/**
 * Bound service holding the GATT link to one device. Events go to the app as broadcasts limited to
 * this package; every one carries EXTRA_ADDRESS.
 */
public class BleService extends Service {

    /** Broadcast: the GATT link is down or the connect failed; bind again to reconnect. */
    public static final String ACTION_GATT_DISCONNECTED = "com.lorvomex.bluetooth.ble.ACTION_GATT_DISCONNECTED";
    /** Broadcast: services discovered and notifications enabled; commands can be sent now. */
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.lorvomex.bluetooth.ble.ACTION_GATT_SERVICES_DISCOVERED";
    /** Broadcast: bytes read or notified by the device, in EXTRA_DATA. */
    public static final String ACTION_DATA_AVAILABLE = "com.lorvomex.bluetooth.ble.ACTION_DATA_AVAILABLE";
    /** Extra (byte[]): the value received with ACTION_DATA_AVAILABLE. */
    public static final String EXTRA_DATA = "com.lorvomex.bluetooth.ble.EXTRA_DATA";
    /** Extra (String): the device address, on every broadcast. */
    public static final String EXTRA_ADDRESS = "com.lorvomex.bluetooth.ble.EXTRA_ADDRESS";

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;

    private final BluetoothGattExecutor executor = new BluetoothGattExecutor() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                clear();
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS)
                return;
            for (BluetoothGattService service : gatt.getServices()) {
                TiSensor<?> sensor = TiSensors.getSensor(service.getUuid().toString());
                if (sensor != null)
                    for (BluetoothGattExecutor.ServiceAction action : sensor.enable(true))
                        update(action);
            }
            execute(gatt);
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                received(c);
            super.onCharacteristicRead(gatt, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            received(c);
        }
    };

    private void received(BluetoothGattCharacteristic c) {
        TiSensor<?> sensor = TiSensors.getSensor(c.getService().getUuid().toString());
        if (sensor != null)
            sensor.parse(c);
        broadcast(ACTION_DATA_AVAILABLE, c.getValue());
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action).setPackage(getPackageName());
        intent.putExtra(EXTRA_ADDRESS, deviceAddress);
        if (data != null)
            intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /** Gets the adapter; false when the device has no Bluetooth. */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    /** Starts a GATT connect to address; the result comes as a broadcast. */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        close();
        deviceAddress = address;
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, executor);
        return bluetoothGatt != null;
    }

    private void close() {
        executor.clear();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /** Queues a write of the sensor's data. */
    public void updateSensor(TiSensor<?> sensor) {
        run(sensor.update());
    }

    /** Queues a read of the sensor; the value comes back as ACTION_DATA_AVAILABLE. */
    public void readSensor(TiSensor<?> sensor) {
        run(sensor.get());
    }

    private void run(BluetoothGattExecutor.ServiceAction action) {
        if (bluetoothGatt == null)
            return;
        executor.update(action);
        executor.execute(bluetoothGatt);
    }
}
