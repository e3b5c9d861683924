/*
 * Stand-in for the vendor's Bluetooth RCSP SDK answer callback (not rebuilt here): a class whose
 * onRespond does nothing, so the app's overrides can call super. ret 0 is success, 5 busy, any
 * other value a failure; data carries the answer's value.
 */
package com.jieli.bluetooth.rcsp;

public class JL_BluetoothRcspRespond {

    public void onRespond(int ret, int data) {
    }
}
