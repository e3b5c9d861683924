/*
 * Lists Bluetooth classic devices, meaning bonded ones plus whatever arrives during a five-second
 * discovery run, and lets the user connect, disconnect or rename them. Shared state lives in the
 * application object: the adapter, lastAddress, isSPPConnected, the btNameList of custom names,
 * and the SPP service. Tapping a row stops discovery and either stops the service for the
 * connected device or hands the device to the host activity through OnFragmentSPPListener. The
 * list adapter and app.mBtAdapter are set only in onActivityCreated, and the public list methods
 * and scan code depend on both.
 */
package com.lorvomex.smartbt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.Set;

public class FragmentSPP extends Fragment {
	private SmartBT app;
	Animation scanAnim;
	private Button sib_search;
	private ImageView iv_scan;
	private ListView lv_devices;
	private BleDevicesAdapter adapter;
	private AlertDialog renameDialog;
	/**
	 * The host activity, checked in onAttach, which receives the device the user taps.
	 */
	OnFragmentSPPListener mListener;

	public interface OnFragmentSPPListener
	{
		void onFragmentSPPSelected(BluetoothDevice device);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(SmartBT) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.list_devices_spp, null);
		scanAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.scan);
		LinearInterpolator interpolator=new LinearInterpolator();
		scanAnim.setInterpolator(interpolator);
		lv_devices=(ListView) v.findViewById(R.id.lv_devices);
		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Discovery is stopped before connecting and the scan UI is reset at once, without
				// waiting for the five-second timeout.
				cancelDiscovery();
				setViewInitialState();
				BluetoothDevice selectedDevice=adapter.getItem(pos).device;

				// Tapping the device that is already connected disconnects it: the service is
				// stopped and its reference cleared, and no connection request is made.
				if(app.isSPPConnected && selectedDevice.getAddress().equals(app.lastAddress))
				{
					app.mSPPControlService.stop();
					app.mSPPControlService=null;
				}
				else
				{
					mListener.onFragmentSPPSelected(selectedDevice);
				}

			}
		});
		lv_devices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
					long id) {
				BluetoothDevice selectedDevice=adapter.getItem(pos).device;
				// The rename is stored by address and shown in the list at once.
				showRenameDialog(selectedDevice);
				return false;
			}
		});
		sib_search=(Button) v.findViewById(R.id.sib_search);
		iv_scan=(ImageView) v.findViewById(R.id.iv_scan);

		sib_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is emptied and bonded devices are re-added before discovery begins.
				clearAll();
				sib_search.setVisibility(View.GONE);
				sib_search.setEnabled(false);
				addPairedDevices(); 
				doDiscovery();
				iv_scan.setVisibility(View.VISIBLE);
				if(scanAnim!=null)
					iv_scan.startAnimation(scanAnim);
				// The Handler is created on the UI thread, so the scan UI is reset there after
				// 5000 ms whether or not the scan found anything.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() {
						cancelDiscovery();
						setViewInitialState();
					}
				}, 5000);
			}
		});
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new BleDevicesAdapter(getActivity());
		lv_devices.setAdapter(adapter);
		// The last connected device is listed first, marked as connected, but only when GATT
		// discovery has been recorded and lastAddress is a well-formed Bluetooth address.
		if(app.gattDiscovered && BluetoothAdapter.checkBluetoothAddress(app.lastAddress))
		{
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress);
			addDevice(device,0,null, true);
		}
		// This must be set before addPairedDevices and before any scan or tap that uses
		// app.mBtAdapter.
		app.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		addPairedDevices();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentSPPListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with the activity's description in the message.
			throw new ClassCastException(activity.toString() + " must implement");
		}
	}

	public void clearList()
	{
		adapter.clear();
		adapter.notifyDataSetChanged();
	}

	public void clearAll()
	{
		adapter.clearAll();
		adapter.notifyDataSetChanged();
	}

	public void addDevice(BluetoothDevice device,int rssi,String adv, boolean is_conn)
	{
		// The custom name saved for this address, if any, is passed along with the device.
		adapter.addDevice(device,app.btNameList.get(device.getAddress()),rssi,adv,is_conn);
		adapter.notifyDataSetChanged();
	}

	public void setDeviceCheck(BluetoothDevice device,boolean is_check)
	{
		adapter.setDeviceCheck(device,is_check);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * A non-empty name is saved in btNameList under the device address, which is what addDevice
	 * looks up, so it is also used when the device is listed later.
	 */
	private void showRenameDialog(final BluetoothDevice bd)  {
		final EditText edit=new EditText(getActivity());
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.rename).setView(edit)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name=edit.getText().toString();
				if(name.length()>0)
				{
					app.btNameList.put(bd.getAddress(), name);
					adapter.renameDevice(bd, name);
					adapter.notifyDataSetChanged();
					renameDialog.dismiss();
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				renameDialog.dismiss();
			}
		});
		renameDialog=builder.show();
	}

	private void cancelDiscovery() {
		if (app.mBtAdapter.isDiscovering()) {app.mBtAdapter.cancelDiscovery();
		}
	}

	/**
	 * Any discovery already running is cancelled first, so each search starts a fresh run.
	 */
	private void doDiscovery() {
		if (app.mBtAdapter.isDiscovering()) {
			app.mBtAdapter.cancelDiscovery();
		}
		app.mBtAdapter.startDiscovery();
	}

	public void setViewInitialState() {
		sib_search.setEnabled(true);
		iv_scan.clearAnimation();
		iv_scan.setVisibility(View.GONE);
		sib_search.setVisibility(View.VISIBLE);
	}

	private void addPairedDevices()
	{
		// A connected device that is bonded is added twice, first unmarked and then marked as
		// connected.
		Set<BluetoothDevice> pairedDevices = app.mBtAdapter.getBondedDevices();
		if(pairedDevices.size()>0)
		{
			for(BluetoothDevice device:pairedDevices)
			{
				String deviceAddress=device.getAddress();
				addDevice(app.mBtAdapter.getRemoteDevice(deviceAddress), 0,null,false);
				// the connected device is re-added marked as connected
				if(deviceAddress.equals(app.lastAddress) && app.isSPPConnected)
				{
					addDevice(app.mBtAdapter.getRemoteDevice(app.lastAddress),0,null,true);
				}
			}
		}
	}
}
