package com.lorvomex.smartbt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;
import com.prinobex.music.FragmentMusic;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Launcher: shows FragmentHome and answers its tabs' calls to the host. It also does the host's
 * part of the device links: scan results and found devices into the lists, the SPP and BLE link
 * states, and the device's replies to the screens that read them.
 */
public class ActivityMainmenu1 extends AppCompatActivity implements FragmentHome.OnTabClickListener,
        FragmentLamp.LightNameOnClickListener, FragmentMusic.webOnItemClickListener,
        FragmentSPP.OnFragmentSPPListener, EasyPermissions.PermissionCallbacks, DeviceReplies.Host {

    /** Tab names by the number FragmentHome reports: 0 lamp, 1 warm, 2 music, 3 scene. */
    private static final int[] TAB_NAMES = {R.string.lamp, R.string.color_temp, R.string.music, R.string.scene};
    private SmartBT app;
    /** True while the music tab shows a web page instead of its grid. */
    private boolean webPageShown;
    private DeviceReplies replies;

    /** SPP link: its state keeps isSPPConnected and the list's check mark, its bytes are replies. */
    private final Handler sppHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPPConnectorService.MESSAGE_STATE_CHANGE) {
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                app.isSPPConnected = msg.arg1 == SPPConnectorService.STATE_CONNECTED;
                if (app.isSPPConnected)
                    app.lastAddress = device.getAddress();
                if (shownScreen() instanceof FragmentSPP && msg.arg1 != SPPConnectorService.STATE_CONNECTING)
                    ((FragmentSPP) shownScreen()).addDevice(device, 0, null, app.isSPPConnected);
            } else if (msg.what == SPPConnectorService.MESSAGE_READ) {
                replies.received((byte[]) msg.obj);
            }
        }
    };

    /** Classic devices found for the SPP list, and BleService's link events and data. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (shownScreen() instanceof FragmentSPP)
                    ((FragmentSPP) shownScreen()).addDevice(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0),
                            null, app.isSPPConnected && device.getAddress().equals(app.lastAddress));
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                // a read of an empty characteristic comes without data
                if (intent.hasExtra(BleService.EXTRA_DATA))
                    replies.received(intent.getByteArrayExtra(BleService.EXTRA_DATA));
            } else {
                // services discovered: commands can go; disconnected: they can't
                app.gattDiscovered = BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action);
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(intent.getStringExtra(BleService.EXTRA_ADDRESS));
                if (shownScreen() instanceof FragmentBLE)
                    ((FragmentBLE) shownScreen()).setDeviceCheck(device, app.gattDiscovered);
                if (app.gattDiscovered)
                    app.startConnectByBreProfiles(device);
            }
        }
    };

    public static String[] getMusicRequiredPermissions() {
        return FragmentMusic.mPermissions1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SmartBT) getApplicationContext();
        replies = new DeviceReplies(app, this);
        app.mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                deviceFound(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName());
            }
        };
        app.mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceFound(device, rssi, device.getName());
                    }
                });
            }
        };
        if (app.mSPPControlService == null) {
            app.mSPPControlService = new SPPConnectorService(app, sppHandler);
        }
        // the service outlives this activity (rotation): its messages come here now
        app.mSPPControlService.setHandler(sppHandler);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BleService.ACTION_DATA_AVAILABLE);
        registerReceiver(receiver, filter);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentHome()).commit();
        }
        askMusicPrivacy();
    }

    /**
     * FragmentHome shows the music tab only when app.privacyState (loaded with the parameters) is 1:
     * asks once, keeps the answer (1 accepted, 2 declined) and rebuilds the tabs when accepted.
     */
    private void askMusicPrivacy() {
        if (app.privacyState != 0) {
            requestMusicPermissions();
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.privacyState = which == DialogInterface.BUTTON_POSITIVE ? 1 : 2;
                app.saveParameters();
                if (app.privacyState == 1) {
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentHome()).commit();
                    requestMusicPermissions();
                }
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.music_privacy_title).setMessage(R.string.music_privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.music_privacy_accept, answer)
                .setNegativeButton(R.string.music_privacy_decline, answer)
                .show();
    }

    /** The music list builds only when app.permissionStorage is 1: set when its permissions are granted. */
    private void requestMusicPermissions() {
        if (EasyPermissions.hasPermissions(this, getMusicRequiredPermissions())) {
            app.permissionStorage = 1;
        } else if (app.privacyState == 1) {
            EasyPermissions.requestPermissions(this, getString(R.string.music_permission), FragmentMusic.RC_MUSIC,
                    getMusicRequiredPermissions());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == FragmentMusic.RC_MUSIC && EasyPermissions.hasPermissions(this, getMusicRequiredPermissions())) {
            app.permissionStorage = 1;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // RC_MUSIC denied: the music tab keeps showing its permission hint; RC_BLE_AND_LOCATION: no scan.
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.saveParameters();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private Fragment shownScreen() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * A BLE scan result: a row of the BLE list (which keeps no scan record), and the advertised
     * name kept for its address.
     */
    private void deviceFound(BluetoothDevice device, int rssi, String name) {
        if (shownScreen() instanceof FragmentBLE) {
            ((FragmentBLE) shownScreen()).addDevice(device, rssi, null,
                    app.gattDiscovered && device.getAddress().equals(app.lastAddress));
        }
        app.addDeviceandblename(device, name);
    }

    @Override
    public void onFragmentSPPSelected(BluetoothDevice device) {
        // FragmentSPP drops the service when it ends a link
        if (app.mSPPControlService == null) {
            app.mSPPControlService = new SPPConnectorService(app, sppHandler);
        }
        app.connectSPP(device);
    }

    /** New modules change the home screen's tabs: it is built again when it shows. */
    @Override
    public void onModules(int modules) {
        if (modules == SmartBT.on_line_decive) {
            return;
        }
        AppInfo.getInstance().seton_line_decive(modules);
        if (shownScreen() instanceof FragmentHome) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentHome()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onSpiLedsStatus(byte[] data) {
        Fragment scene = shownScreen() instanceof FragmentHome
                ? shownScreen().getChildFragmentManager().findFragmentByTag(getString(R.string.scene)) : null;
        if (scene instanceof FragmentScene2 && scene.getView() != null) {
            ((FragmentScene2) scene).setData(data);
        }
    }

    /** Into the timer row when that screen shows, else into the times it will show. */
    @Override
    public void onTime(int row, int hour, int minute) {
        if (shownScreen() instanceof FragmentTimer) {
            ((FragmentTimer) shownScreen()).TimeSet(row, hour, minute);
        } else {
            app.alarmTimeStr.set(row, String.format("%02d:%02d", hour, minute));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment screen = screenFor(item.getItemId());
        if (screen != null) {
            // In place of the home screen; back pops it and shows home again.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen)
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The screen a menu entry of R.menu.menu_main opens, or null for other items. */
    private Fragment screenFor(int itemId) {
        if (itemId == R.id.menu_timer) {
            return new FragmentTimer();
        } else if (itemId == R.id.menu_sound_effect) {
            return new FragmentSoundEffect();
        } else if (itemId == R.id.menu_devices) {
            // the list of the link commands go over: BLE on an LE phone, else SPP
            return app.isBLE() ? new FragmentBLE() : new FragmentSPP();
        }
        return null;
    }

    @Override
    public void OnTabClick(int num) {
        if (num >= 0 && num < TAB_NAMES.length) {
            setTitle(TAB_NAMES[num]);
        }
    }

    /** Lets the user pick which lamp the controls address: 0 all, else lamp n. */
    @Override
    public void LightNameOnClick() {
        new AlertDialog.Builder(this).setTitle(R.string.select_lamp)
                .setItems(app.lightNameList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        byte[] value = {(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_NUNBER_SET),
                                (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_NUNBER_SET), (byte) which};
                        app.commandsendBytes(value);
                    }
                })
                .show();
    }

    @Override
    public void gridItemClick() {
        webPageShown = true;
    }

    /** Back walks the web page's history, then returns to the music grid, then leaves. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webPageShown) {
            Fragment home = getSupportFragmentManager().findFragmentById(android.R.id.content);
            Fragment music = home == null ? null : home.getChildFragmentManager().findFragmentByTag(getString(R.string.music));
            if (music instanceof FragmentMusic && music.isVisible()) {
                if (((FragmentMusic) music).onKeyDown(keyCode, event)) {
                    return true;
                }
                ((FragmentMusic) music).setwebmusic();
                webPageShown = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
