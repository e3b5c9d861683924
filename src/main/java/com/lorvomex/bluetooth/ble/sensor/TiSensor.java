package com.lorvomex.bluetooth.ble.sensor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.lorvomex.bluetooth.ble.service.BluetoothGattExecutor.ServiceAction;

import java.util.UUID;

/**
 * A GATT service seen as a sensor: subclasses name the UUIDs and parse the values; the helpers
 * here build the actions BluetoothGattExecutor runs one at a time.
 */
public abstract class TiSensor<T> {

    /** Client Characteristic Configuration descriptor, written to turn notifications on or off. */
    public static final String CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public abstract String getServiceUUID();

    public abstract String getNotifyUUID();

    public abstract String getDataString();

    public abstract T parse(BluetoothGattCharacteristic c);

    public abstract ServiceAction[] enable(boolean start);

    /** The action that writes the current data to the device. */
    public abstract ServiceAction update();

    /** The action that reads the device's value. */
    public abstract ServiceAction get();

    private BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String uuid) {
        BluetoothGattService service = gatt.getService(UUID.fromString(getServiceUUID()));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    protected ServiceAction read(final String uuid) {
        return new ServiceAction() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = characteristic(gatt, uuid);
                return c != null && gatt.readCharacteristic(c);
            }
        };
    }

    protected ServiceAction write(final String uuid, final byte[] value) {
        return new ServiceAction() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = characteristic(gatt, uuid);
                if (c == null)
                    return false;
                c.setValue(value);
                return gatt.writeCharacteristic(c);
            }
        };
    }

    /** Turns notifications of the notify characteristic on or off, locally and in its CCC descriptor. */
    protected ServiceAction notify(final boolean start) {
        return new ServiceAction() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = characteristic(gatt, getNotifyUUID());
                if (c == null || !gatt.setCharacteristicNotification(c, start))
                    return false;
                BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString(CHARACTERISTIC_CONFIG));
                if (d == null)
                    return false;
                d.setValue(start ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(d);
            }
        };
    }
}
