/*
 * Stand-in for the vendor's Bluetooth RCSP SDK callback (not rebuilt here): a class whose methods
 * do nothing, so the app's overrides can call super. Written from the app's calls only.
 */
package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

public class JL_BluetoothRcspCallback {

    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onDiscovery(BluetoothDevice device, byte[] data) {
    }

    public void onDiscoveryStatus(boolean isBle, boolean isScanEnable) {
    }

    public void onA2dpStatus(BluetoothDevice device, int status) {
    }

    public void onHfpStatus(BluetoothDevice device, int status) {
    }

    public void onBondStatus(BluetoothDevice device, int status) {
    }

    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
    }

    public void onAdapterStatus(boolean isBrEnable, boolean isBleEnable) {
    }

    public boolean onDeviceCommand(byte[] device, byte[] command) {
        return false;
    }

    public void onDeviceOnlineStateChange(byte code, boolean state) {
    }

    public void onDeviceVoiceCallback(byte[] data) {
    }

    public void onDeviceLicenseCallback(String bin) {
    }

    public void onMaxVolumeCallback(int max) {
    }

    public void onCurrentVolumeCallback(int current) {
    }

    public void onDeviceMusicPlayFileNameCallback(String fileName) {
    }

    public void onDeviceMusicCurrentPlayTimeCallback(int seconds) {
    }

    public void onDeviceMusicStartTimeCallback(int seconds) {
    }

    public void onDeviceMusicTotalTimeCallback(int seconds) {
    }

    public void onDeviceMusicCurrentPlayModeCallback(int mode) {
    }
}
