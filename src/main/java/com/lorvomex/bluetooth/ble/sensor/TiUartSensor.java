/*
 * A sensor bound to one GATT service with separate characteristics for read, notify and write. One
 * byte buffer is shared by these paths: parse replaces it with the received value, setData
 * replaces it directly, update writes the current buffer, and getDataString renders it as hex.
 * enable only switches notifications on the notify characteristic.
 */
package com.lorvomex.bluetooth.ble.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvomex.bluetooth.ble.service.BluetoothGattExecutor;

public class TiUartSensor extends TiSensor<byte[]> {

    public static final String UUID_SERVICE = "0000a032-0000-1000-8000-00805f9b34fb";
    private static final String UUID_READ = "0000a041-0000-1000-8000-00805f9b34fb";
    private static final String UUID_NOTIFY = "0000a042-0000-1000-8000-00805f9b34fb";
    private static final String UUID_WRITE = "0000a040-0000-1000-8000-00805f9b34fb";

    /**
     * The buffer that update sends until parse or setData replaces it.
     */
    private byte[] data = new byte[]{0x29, 0x2a, 0x2b, 0x2c, 0x2d};

    @Override
    public String getDataString() {
        byte[] data = getData();
        if (data != null && data.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data){
                // Each byte becomes two lowercase hex digits, so the initial buffer renders as
                // "292a2b2c2d".
                stringBuilder.append(String.format("%02x", byteChar));
            }
            return stringBuilder.toString();
        }
        // A null or empty buffer gives null instead of an empty string.
        return null;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getName() {
        return "TiUartSensor";
    }

    public String getServiceUUID() {
        return UUID_SERVICE;
    }

    public String getReadUUID() {
        return UUID_READ;
    }

    public String getNotifyUUID() {
        return UUID_NOTIFY;
    }

    public String getWriteUUID(){ return UUID_WRITE;}

    public byte[] getData() {
        return data;
    }

    public BluetoothGattExecutor.ServiceAction[] enable(boolean start) {
        return new BluetoothGattExecutor.ServiceAction[] { notify(start) };
    }

    @Override
    public BluetoothGattExecutor.ServiceAction update() {
        // Sends whatever buffer is current, which may be the last received value if parse ran
        // since the last setData.
        return write(getWriteUUID(), data);
    }

    public byte[] parse(BluetoothGattCharacteristic c) {
        // Keeps the characteristic's own value array as the shared buffer, so a later update
        // writes that same array back.
        data = c.getValue();
        return data;
    }

    public BluetoothGattExecutor.ServiceAction get() {
        return read(UUID_READ);
    }
}
