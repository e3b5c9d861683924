/*
 * Lists nearby Bluetooth LE devices and lets the user connect to one or rename it. Scanning starts
 * through the SmartBT application object once the permissions for this Android version are
 * granted. A delayed handler stops the scan after 8 seconds on first display, or 15 seconds after
 * the search button. A row tap either drops the remembered connected device or binds BleService
 * for the tapped address. A long press while bound sends a rename packet. The fragment shares
 * lastAddress, gattDiscovered, bleService and btNameList with app, and the renaming flag keeps
 * clicks from connecting while the rename dialog is open.
 */
package com.lorvomex.smartbt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvomex.bluetooth.ble.service.BleService;

import java.io.UnsupportedEncodingException;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class FragmentBLE extends Fragment {
	/**
	 * Used on API 28 and below; getBLERequiredPermissions picks one of the three arrays by
	 * SDK_INT.
	 */
	private static final String[] COARSE_LOCATION_PERMISSIONS = {
			Manifest.permission.BLUETOOTH,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

    private static final String[] FINE_LOCATION_PERMISSIONS = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] SCAN_CONNECT_PERMISSIONS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };
    /**
     * Request code passed to EasyPermissions when asking for the permissions from
     * getBLERequiredPermissions.
     */
    public static final int RC_BLE_AND_LOCATION = 7120;
	
    /**
     * For example, API 30 gets BLUETOOTH and fine location, while API 31 and above get
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT with no location permission at all.
     */
    public static String[] getBLERequiredPermissions(){
		if (Build.VERSION.SDK_INT <= 28) { // Android 9/Pie
			return COARSE_LOCATION_PERMISSIONS;
		} else if(Build.VERSION.SDK_INT <= 30 ) { // Android 11 and below
			return FINE_LOCATION_PERMISSIONS;
		} else {
			return SCAN_CONNECT_PERMISSIONS;
		}
    }

	public static final int BLE_MESSAGE_ADD_DEVICE = 1;
	private ListView lv_devices;
	private BleDevicesAdapter adapter;

	/**
	 * Set in onCreate and used throughout for scan control, the service binding and the remembered
	 * connection state.
	 */
	private SmartBT app;
	private AlertDialog renameDialog;
	private Button sib_search;

	private boolean renaming = false;	// while renaming, list clicks are ignored
	private ImageView iv_scan;
	Animation scanAnim;
	OnBtnClickListener mcListener;
	OnListItemSelectedListener mListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be SmartBT, otherwise a ClassCastException is
		// thrown here.
		app = (SmartBT) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_devices, null);
            // Only warns; setup continues and Bluetooth is not switched on here.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Toast.makeText(getActivity(), R.string.bt_enable, Toast.LENGTH_LONG).show();
            }
				
		scanAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scan);
		LinearInterpolator interpolator = new LinearInterpolator();
		// A linear interpolator makes the scan animation run at an even rate instead of the
		// default easing.
		scanAnim.setInterpolator(interpolator);
		lv_devices = (ListView) rootView.findViewById(R.id.lv_devices);

		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The long-click handler sets renaming before opening the rename dialog. Any
				// click arriving while renaming is dropped here.
				if (renaming == true)
					return;
				
				// The adapter is created in onActivityCreated, which runs after this view is
				// built, so it exists before any click arrives.
				BluetoothDevice bd = adapter.getItem(position).device;
				
				Log.i("info","lastAddress->>"+app.lastAddress);
				Log.i("info","bd.getAddress().->>"+bd.getAddress());
				// Any bound service is released before choosing a branch, and bleService is
				// cleared so the long-press check treats the service as gone.
				if ( app.bleService != null )
					{
						getActivity().unbindService(app.serviceConnection);
						app.bleService = null;
					} 
				
                Log.i("info","connect 000 app.gattDiscovered >>"+ app.gattDiscovered );

	            Log.i("info","connect 000  other Address>>"+ app.lastAddress );
				Log.i("info","connect 000  bd.getAddress()>>"+ bd.getAddress() );
				if ( app.lastAddress != null )
	            Log.i("info","connect 000  app.ladetDevice.getAddress()>>"+ app.lastAddress);
				else 
	            Log.i("info","connect 000  app.ladetDevice == null");	            				
					
				// Tapping the remembered, already discovered device takes this branch. It re-adds
				// that device unchecked and clears gattDiscovered, and no new bind is made.
				if ((app.gattDiscovered )&&(bd.getAddress().equals(app.lastAddress))) 
				{
					BluetoothDevice lastDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress);
					addDevice(lastDevice,0,null,false);
					adapter.getItem(position).check=false;
					adapter.notifyDataSetChanged();
					app.gattDiscovered = false ;
					app.lastAddress = bd.getAddress();
					Log.i("info","connect app.gattDiscovered)&&(bd.getAddress().equals(app.lastAddress)   ");
				}
				else
				{
                      Log.i("info","connect other Address>>"+ app.lastAddress );
					
					// Any other tap stores the new address and resets gattDiscovered before
					// binding. BIND_AUTO_CREATE creates BleService if it is not already running.
					app.lastAddress = bd.getAddress();
  					Log.i("info","connect 222 other Address>>"+ app.lastAddress );
                     			app.gattDiscovered = false ;
					Intent intent = new Intent(getActivity().getApplicationContext(),
							BleService.class);
                                   getActivity().bindService(intent, app.serviceConnection,
							   Context.BIND_AUTO_CREATE);
                                  
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.connecting, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		lv_devices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Renaming is offered only while the service is bound. Returning false leaves the
				// event unconsumed, and renaming then keeps any trailing click from connecting.
				if (app.bleService == null)
					return false;
				renaming = true;
				BluetoothDevice bd = adapter.getItem(position).device;
				showRenameDialog(bd);
				return false;
			}
		});
		sib_search = (Button) rootView.findViewById(R.id.sib_search);
		iv_scan = (ImageView) rootView.findViewById(R.id.iv_scan);
		sib_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is emptied before initListview so old rows do not survive a new search.
				adapter.clearAll();
				initListview();
				// The handler is created on the UI thread, so the runnable may touch the views. It
				// runs even if initListview only asked for permissions and no scan started.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						app.stopScan();
						sib_search.setEnabled(true);
						iv_scan.clearAnimation();
						iv_scan.setVisibility(View.GONE);
						sib_search.setVisibility(View.VISIBLE);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}, 15000);
			}
		});
	return rootView;
	}

	/**
	 * With every permission granted, this clears the list and app's name cache, hides and disables
	 * the search button, starts the scan and shows the animation. Otherwise it only opens the
	 * EasyPermissions rationale request, and no scan starts in this call.
	 */
	private void initListview() {
		String[] permissions = getBLERequiredPermissions();
		if (EasyPermissions.hasPermissions(this.getActivity(), permissions)) {
			// Have permission, do the thing!
			clearList();
			sib_search.setVisibility(View.GONE);
			sib_search.setEnabled(false);
			app.startScan();
			// A fresh scan also clears renaming, so item clicks work again.
			renaming = false;
			iv_scan.setVisibility(View.VISIBLE);
			if ( scanAnim != null )
			iv_scan.startAnimation(scanAnim);
		} else {
			// Request the permissions
			EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_BLE_AND_LOCATION, permissions)
					.setRationale(R.string.ble_permission_rationale)
					.setPositiveButtonText(R.string.ok)
					.setNegativeButtonText(R.string.cancel)
					.setTheme(R.style.Base_Theme_AppCompat_Light_Dialog)
					.build());
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must exist before initListview, because clearList uses it.
		adapter = new BleDevicesAdapter(getActivity());
		lv_devices.setAdapter(adapter);

		initListview();

		// The first scan gets an 8000 ms window, shorter than the 15000 ms given to the search
		// button.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				app.stopScan();
				sib_search.setEnabled(true);
				iv_scan.clearAnimation();
				iv_scan.setVisibility(View.GONE);
				sib_search.setVisibility(View.VISIBLE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}, 8000);

		// Puts the still-connected device back into the freshly cleared list as a checked row.
		// checkBluetoothAddress also rejects a null lastAddress. A name from getBleDeviceName is
		// used when present; otherwise the overload that looks up btNameList is used.
		if ((app.gattDiscovered ) && BluetoothAdapter.checkBluetoothAddress(app.lastAddress)){
			String name = app.getBleDeviceName(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress));
			if (name != null ) {
				addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress), name,0,null,true);
			} else {
				addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress),0,null,true);
			}			
		}


		lv_devices.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Unlike clearAll, this calls adapter.clear and also empties app's stored BLE names.
	 */
	public void clearList() {
		adapter.clear();
		app.blenameclear();
		adapter.notifyDataSetChanged();
	}
	
	public void clearAll(){
		adapter.clearAll();
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Returns silently if app or adapter is not yet set. The name comes from app.btNameList, keyed
	 * by the device address.
	 */
	public void addDevice(BluetoothDevice device, int rssi, String scanRecord,boolean check) {
		if ((app == null) || (adapter == null)) {
			return;
		}
		adapter.addDevice(device, app.btNameList.get(device.getAddress()), rssi, scanRecord,check);
		adapter.notifyDataSetChanged();
		
	}
	
	public interface OnListItemSelectedListener {
		public void onListItemSelected(BluetoothDevice bd);
	}
	
	
	/**
	 * Has no null check, so onActivityCreated must already have created the adapter.
	 */
	public void addDevice(BluetoothDevice device,String name,int rssi, String scanRecord,boolean check){
		adapter.addDevice(device, name,rssi,scanRecord,check);
		adapter.notifyDataSetChanged();
	} 
	
	/**
	 * Updates the checked mark for the given device's row and redraws the list.
	 */
	public void setDeviceCheck(BluetoothDevice device,boolean check){
		adapter.setDeviceCheck(device, check);
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * An OK with text sends the command bytes followed by the name in UTF-16BE. For example, "AB"
	 * gives the packet cmdHi, cmdLo, 0x00, 0x41, 0x00, 0x42, which is six bytes. An empty name
	 * sends nothing.
	 */
	private void showRenameDialog(final BluetoothDevice bd) {

		
		final EditText rename = new EditText(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.rename).setView(rename)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String bleDeviceName = rename.getText().toString();
						if (bleDeviceName.length() > 0) {
							renameDialog.dismiss();
							
							byte[] nameBytes = null;
      		// SLAVE_SET_BT_NAME is split into a high and a low byte that head the packet.
      		byte cmdHi = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_BT_NAME);
      		byte cmdLo = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_BT_NAME);
      		
      		nameBytes = new byte[bleDeviceName.length() * 2];
      		try {
      			// UTF-16BE is a charset every Java platform must support, so this replaces the
      			// preallocated array and the catch is not reached in practice.
      			nameBytes = bleDeviceName.getBytes("UTF-16BE");
      		} catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		}

      		// Two header bytes precede the name bytes.
      		byte[] packet = new byte[nameBytes.length + 2];
				
      		packet[0] = cmdHi;
      		packet[1] = cmdLo;

      		for (int i = 0; i < bleDeviceName.length() * 2; i++) {
      			packet[i + 2] = nameBytes[i];
						}
      		// Renaming ends once a non-empty name is sent, or when the dialog closes.
      		renaming = false;
      		app.commandsendBytes(packet);
						} 
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				renaming = false;
				renameDialog.dismiss();
			}
		});
		// An empty name, Cancel or Back closes the dialog too, and renaming ends with it.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				renaming = false;
			}
		});
		// show() returns the dialog, which is kept so the button handlers can dismiss it.
		renameDialog = builder.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists here because onActivityCreated runs before onResume.
		adapter.notifyDataSetChanged();
	}

	public interface OnBtnClickListener {
		void OnBtnClick();
	}

}
