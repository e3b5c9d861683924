package com.lorvomex.bluetooth.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.LinkedList;

/**
 * GATT allows one read/write at a time: this callback queues actions and starts the next one when
 * the read, write or descriptor-write callback of the current one arrives.
 */
public class BluetoothGattExecutor extends BluetoothGattCallback {

    public interface ServiceAction {
        /** Starts the action; true when a read/write/descriptor callback will follow, false to go on at once. */
        boolean execute(BluetoothGatt bluetoothGatt);
    }

    private final LinkedList<ServiceAction> queue = new LinkedList<ServiceAction>();
    private ServiceAction current;

    public synchronized void update(ServiceAction action) {
        queue.add(action);
    }

    /** Runs queued actions until one waits for its callback. */
    public synchronized void execute(BluetoothGatt gatt) {
        while (current == null && !queue.isEmpty()) {
            ServiceAction action = queue.poll();
            // set first: the action's callback may come before execute returns
            current = action;
            if (!action.execute(gatt) && current == action)
                current = null;
        }
    }

    /** Drops the queue, e.g. when the link is gone. */
    public synchronized void clear() {
        queue.clear();
        current = null;
    }

    private synchronized void next(BluetoothGatt gatt) {
        current = null;
        execute(gatt);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        next(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        next(gatt);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        next(gatt);
    }
}
