/*
 * A static registry that maps a service UUID string to its sensor. It is filled once with the UART
 * sensor; getSensor returns null for unknown UUIDs.
 */
package com.lorvomex.bluetooth.ble.sensor;

import java.util.HashMap;

public class TiSensors {

    private static HashMap<String, TiSensor<?>> SENSORS = new HashMap<String, TiSensor<?>>();

    static {
        TiUartSensor uartSensor = new TiUartSensor();
        SENSORS.put(uartSensor.getServiceUUID(), uartSensor);
    }

    public static TiSensor<?> getSensor(String service_uuid) {
        return SENSORS.get(service_uuid);
    }
}
