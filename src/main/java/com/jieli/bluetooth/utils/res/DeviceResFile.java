/*
 * A leaf in a device resource tree that stands for a single file. It has no children and always
 * reports itself as loaded. Both toItemList forms return a one-element list holding only this
 * path's file item, whatever the folder or recursion flags say. add and remove change nothing.
 */
package com.jieli.bluetooth.utils.res;

import android.util.Log;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;

import java.util.ArrayList;
import java.util.List;

public class DeviceResFile extends DeviceRes {
    public DeviceResFile(JL_BluetoothRcspDeviceMusic.JL_DevicePath path) {
        super(path);
    }

    @Override
    public void print() {
        Log.e("path:" + tag, getJl_devicePath().getPathString() + "--isLoadComplete:" + isLoadComplete());
    }

    @Override
    public List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> toItemList() {
        List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> list = new ArrayList<>();
        list.add(getJl_devicePath().getFileItem());
        return list;
    }

    @Override
    public List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> toItemList(boolean isIncludeFolder, boolean isRecursion) {
        List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> list = new ArrayList<>();
        list.add(getJl_devicePath().getFileItem());
        return list;
    }

    @Override
    public int add(DeviceRes deviceRes) {
        // Nothing is stored; the fixed 1 counts this file alone.
        return 1;
    }

    @Override
    public boolean remove(DeviceRes deviceRes) {
        return false;
    }

    @Override
    public boolean isLoadComplete() {
        return true;
    }

    @Override
    public DeviceRes getDeviceRes(JL_BluetoothRcspDeviceMusic.JL_DevicePath path) {
        // A leaf answers every lookup with itself, so a search stops here whatever the path.
        return this;
    }

    @Override
    public int getStartIndex() {
        // With no children, the next index to load is always the first one, 1.
        return 1;
    }

    @Override
    public void clear() {

    }
}
