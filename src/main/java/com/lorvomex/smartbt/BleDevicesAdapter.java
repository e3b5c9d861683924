package com.lorvomex.smartbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the BLE and SPP device lists, one per address: the name the app keeps for the device
 * (else the name it reports), its address, and a check mark on the linked one.
 */
class BleDevicesAdapter extends BaseAdapter {

	/** One listed device; check marks the device the app is linked to. */
	static class DeviceItem {
		public BluetoothDevice device;
		public String name;
		public boolean check;
	}

	private final LayoutInflater inflater;
	private final ArrayList<DeviceItem> items = new ArrayList<DeviceItem>();

	BleDevicesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	private DeviceItem find(BluetoothDevice device) {
		for (DeviceItem item : items)
			if (item.device.getAddress().equals(device.getAddress()))
				return item;
		return null;
	}

	/** Adds a row, or updates the row of a known address (a null name keeps the one it has). */
	public void addDevice(BluetoothDevice device, String name, int rssi, String scanRecord, boolean check) {
		DeviceItem item = find(device);
		if (item == null) {
			item = new DeviceItem();
			items.add(item);
		}
		item.device = device;
		if (name != null)
			item.name = name;
		item.check = check;
	}

	public void setDeviceCheck(BluetoothDevice device, boolean check) {
		DeviceItem item = find(device);
		if (item != null)
			item.check = check;
	}

	public void renameDevice(BluetoothDevice device, String name) {
		DeviceItem item = find(device);
		if (item != null)
			item.name = name;
	}

	/** Drops the rows of devices not linked; the checked row stays. */
	public void clear() {
		for (int n = items.size() - 1; n >= 0; n--)
			if (!items.get(n).check)
				items.remove(n);
	}

	public void clearAll() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DeviceItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(R.layout.item_device, parent, false);
		DeviceItem item = items.get(position);
		((TextView) v.findViewById(R.id.tv_name)).setText(item.name != null ? item.name : item.device.getName());
		((TextView) v.findViewById(R.id.tv_address)).setText(item.device.getAddress());
		v.findViewById(R.id.iv_check).setVisibility(item.check ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
