/*
 * Static helpers that read a 16-bit little-endian value from a GATT characteristic at a given
 * offset, as a signed or unsigned number. If either byte is missing, the result is 0.
 */
package com.lorvomex.bluetooth.ble.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

public class TiSensorUtils {

    private TiSensorUtils() {

    }

    public static Integer shortSignedAtOffset(BluetoothGattCharacteristic c, int offset) {
        Integer lowerByte = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        if (lowerByte == null){
            return 0;
        }
        Integer upperByte = c.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, offset + 1);
        if (upperByte == null){
            return 0;
        }
        // The upper byte is read as signed, so its sign carries into the result. Example: bytes
        // 0x34 and 0xFF give (-1 << 8) + 52 = -204.
        return (upperByte << 8) + lowerByte;
    }

    public static Integer shortUnsignedAtOffset(BluetoothGattCharacteristic c, int offset) {
        Integer lowerByte = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        if (lowerByte == null){
            return 0;
        }
        Integer upperByte = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 1);
        if (upperByte == null){
            return 0;
        }
        // Both bytes are unsigned. Example: bytes 0x34 and 0x12 give 4608 + 52 = 4660, that is
        // 0x1234.
        return (upperByte << 8) + lowerByte;
    }

}
