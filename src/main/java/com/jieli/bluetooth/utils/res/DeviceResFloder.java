/*
 * A folder node in a tree of device resources. It keeps child files and child folders in separate
 * lists. The folder counts as loaded only when its own loadComplete flag is set and every child
 * folder is loaded too, so getUnLoadComplete can walk the tree depth-first to find the next folder
 * that still needs loading. getStartIndex turns the child count into the index of the next entry
 * to request. clear resets the whole subtree.
 */
package com.jieli.bluetooth.utils.res;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;

import java.util.ArrayList;
import java.util.List;

public class DeviceResFloder extends DeviceRes {
    private List<DeviceRes> deviceResFileList = new ArrayList<>();
    private List<DeviceRes> deviceResFloderList = new ArrayList<>();

    public DeviceResFloder(JL_BluetoothRcspDeviceMusic.JL_DevicePath path) {
        super(path);
    }

    @Override
    public void clear() {
        // Resetting the flag and the path's start index to 1 matches getStartIndex on empty lists,
        // which also gives 1, so loading starts again from the first entry.
        loadComplete = false;
        getJl_devicePath().setStartIndex(1);
        // Children are cleared before the lists are emptied, so nested folders reset their own
        // subtrees too.
        for (DeviceRes item : deviceResFileList) {
            item.clear();
        }
        for (DeviceRes item : deviceResFloderList) {
            item.clear();
        }

        deviceResFileList.clear();
        deviceResFloderList.clear();
    }

    @Override
    public boolean isLoadComplete() {
        // Files are never checked because a file always reports itself as loaded; only child
        // folders can hold unloaded content.
        if (!loadComplete) {
            return false;
        }
        for (DeviceRes item : deviceResFloderList) {
            if (!item.isLoadComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isLoadComplete(boolean isRecursion) {
        // Without recursion the answer is left to the base class; with recursion the whole subtree
        // must be loaded.
        if (!isRecursion) return super.isLoadComplete(isRecursion);

        return isLoadComplete();
    }

    @Override
    public int add(DeviceRes deviceRes) {
        // Children are sorted by type, so a folder can only ever come back from getUnLoadComplete
        // or getDeviceRes by way of the folder list.
        if (deviceRes instanceof DeviceResFloder) {
            deviceResFloderList.add(deviceRes);
        } else {
            deviceResFileList.add(deviceRes);
        }

        // Returns the new child count of both kinds together, not a position in either list.
        return deviceResFileList.size() + deviceResFloderList.size();
    }

    @Override
    public boolean remove(DeviceRes deviceRes) {
        if (deviceRes instanceof DeviceResFloder) {
            return deviceResFloderList.remove(deviceRes);
        } else {
            return deviceResFileList.remove(deviceRes);
        }
    }

    @Override
    public DeviceRes getUnLoadComplete() {
        // This folder's own listing comes before any child folder's, so loading goes depth-first
        // from the top.
        if (!loadComplete) {
            return this;
        }

        // Children are searched in insertion order, and the first unloaded folder found anywhere
        // below wins; null means the whole subtree is loaded.
        for (DeviceRes item : deviceResFloderList) {
            DeviceRes itemP = item.getUnLoadComplete();
            if (itemP != null) {
                return itemP;
            }
        }

        return null;
    }

    @Override
    public void print() {
        for (DeviceRes deviceRes : deviceResFileList) {
            deviceRes.print();
        }

        for (DeviceRes deviceRes : deviceResFloderList) {
            deviceRes.print();
        }
    }

    @Override
    public List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> toItemList() {
        // Folders are listed before files, and only direct children are included.
        List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> list = new ArrayList<>();
        for (DeviceRes res : deviceResFloderList) {
            list.add(res.getJl_devicePath().getFileItem());
        }
        for (DeviceRes res : deviceResFileList) {
            list.add(res.getJl_devicePath().getFileItem());
        }
        return list;
    }

    @Override
    public List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> toItemList(boolean isIncludeFolder, boolean isRecursion) {
        List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> list = new ArrayList<>();
        for (DeviceRes res : deviceResFloderList) {
            if (isIncludeFolder) {
                list.add(res.getJl_devicePath().getFileItem());
            }

            // With recursion, each folder's item is followed at once by its own contents. For
            // example, folder A holding file a, plus file b, gives A, a, b. Without
            // isIncludeFolder, folder items are dropped but files inside them still appear.
            if (isRecursion) {
                list.addAll(res.toItemList(isIncludeFolder, isRecursion));
            }
        }
        for (DeviceRes res : deviceResFileList) {
            list.add(res.getJl_devicePath().getFileItem());
        }
        return list;
    }

    @Override
    public DeviceRes getDeviceRes(JL_BluetoothRcspDeviceMusic.JL_DevicePath path) {
        // Folders are matched by current directory index alone. When no folder in the subtree
        // matches, the method returns null.
        if (getJl_devicePath().getCurrentDirIndex() == path.getCurrentDirIndex()) {
            return this;
        }

        DeviceRes deviceRes = null;
        for (DeviceRes item : deviceResFloderList) {
            deviceRes = item.getDeviceRes(path);
            if (deviceRes != null) {
                break;
            }
        }

        return deviceRes;
    }

    @Override
    public int getStartIndex() {
        // Example: 3 files and 2 folders give 6, the index of the next entry after the loaded
        // ones.
        return deviceResFileList.size() + deviceResFloderList.size() + 1;
    }
}
