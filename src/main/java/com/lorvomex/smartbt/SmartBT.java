/*
 * Acts as the process-wide Application that holds the Bluetooth state, device name tables, user
 * settings and UI references shared by the app's screens. onCreate reads settings from the default
 * SharedPreferences as Gson JSON through loadParameters, and saveParameters writes them back.
 * commandsendBytes frames each command and sends it after a delay through either the BLE service
 * or the SPP service, and checkBytes validates frames in the same format. Classic audio
 * connections go through JL_BluetoothRcsp, whose callback drives a pair, fetch-UUIDs,
 * connect-profile loop with startConnectByBreProfiles.
 */
package com.lorvomex.smartbt;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.utils.Apputil;
import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.ai_commonlib.playcontrol.PlayControlImpl;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.prinobex.music.control.IMusicService;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleScanner;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SmartBT extends Application {
    public static final boolean DBG = true;
    public static final int mAppId = 1;
    /**
     * This static copy is read from AppInfo in onCreate, so it holds 0 until then.
     */
    public static int on_line_decive;
    public ArrayList<String> blenamelist;
    /**
     * Set in onCreate, so getApplication returns null if it is called before that.
     */
    private static Application sMyApplication;
    public static Application getApplication() {
        return sMyApplication;
    }
    /**
     * These key names are only exposed through the getters below; neither loadParameters nor
     * saveParameters in this class reads or writes them.
     */
    private final String LastAddrKey = "LastDeviceAddress";
    private final String LastModeKey = "LastMode";
    private final String LastSpeedKey = "LastSpeed";
    private final String LastLuminKey = "LastLumin";
    private final String LastRepeatKey = "LastRepeat";
    private final String LastPlayKey = "LastPlay";
    private final String LastMusicRepeatKey = "LastMusicRepeat";
    private final String LastMusicShuffleKey = "LastMusicShuffle";
    public IMusicService mService = null;
    /**
     * Maps a device address to a user-chosen name. It is loaded from the "nameList" preference and
     * is never null after loadParameters.
     */
    public HashMap<String, String> btNameList;
    private String DeviceName;
    private String Address = "";
    private String LastConnectAddress = "";

    public Handler handler;
    public ViewGroup mViewParent;
    /**
     * Assigned by the web music fragment when it builds its view, so it is null before that.
     */
    public GridView gridView;
    public WebView webview;
    public ListView fileListView;
    public Intent a2dp_service;

    public int permissionLocation;
    public int permissionState;
    public int permissionStorage;
    public int privacyState;

    public String getLastAddrKey() {
        return LastAddrKey;
    }

    public String getLastModeKey() {
        return LastModeKey;
    }

    public String getLastSpeedKey() {
        return LastSpeedKey;
    }

    public String getLastLuminKey() {
        return LastLuminKey;
    }

    public String getLastRepeatKey() {
        return LastRepeatKey;
    }

    public String getLastPlayKey() {
        return LastPlayKey;
    }

    public String getLastMusicRepeatKey() {
        return LastMusicRepeatKey;
    }

    public String getLastMusicShuffleKey() {
        return LastMusicShuffleKey;
    }


    private final String LastPlayListKey = "LastPlayListKey";

    public String getLastPlayListKey() {
        return LastPlayListKey;
    }

    /**
     * These are in-memory defaults only; saveParameters does not store them, so they reset on each
     * process start.
     */
    public int bright = 120;
    public int eq_80hz = 50;
    public int eq_200hz = 50;
    public int eq_500hz = 50;
    public int eq_2khz = 50;
    public int eq_8khz = 50;

    public int vol = 32;

    public ArrayList<String> alarmTimeStr;
    public ArrayList<Boolean> alarmOn;

    public int customer_logo = 0;

    public ArrayList<String> bleDevicesAddress;
    public ArrayList<String> lightNameList;

    public ArrayList<Integer> profilesAuto;

    /**
     * Prefers the stored alias for the address and falls back to the name the device reports. It
     * needs btNameList loaded, which onCreate does.
     */
    public String getDeviceName(BluetoothDevice device) {
        String name = btNameList.get(device.getAddress());
        return name == null ? (device.getName()) : name;
    }

    public String getBleDeviceName(BluetoothDevice device) {
        // blenamelist and bleDevicesAddress are parallel lists paired by index. An address not
        // in the list gives null.
        String name = null;
        for (int i = 0; i < bleDevicesAddress.size(); i++) {
            if (device.getAddress().equals(bleDevicesAddress.get(i))) {
                name = blenamelist.get(i);
                Log.i("info", "leDevices  ok==" + i + name);
                break;
            }
        }
        return name;
    }

    /**
     * Adds a pair only the first time an address is seen, appending to both parallel lists at the
     * same index, and persists at once. A later call with a new name for a known address keeps the
     * old name.
     */
    public void addDeviceandblename(BluetoothDevice device, String blename) {
        if (!bleDevicesAddress.contains(device.getAddress())) {
            bleDevicesAddress.add(device.getAddress());
            blenamelist.add(blename);
            Log.i("info", "add name==" + blename);
            saveParameters();
        }
    }

    public void blenameclear() {
        // On API levels below 26 the lists are left untouched. The cleared lists are not saved
        // here, so the stored copy stays until the next saveParameters.
        if (Build.VERSION.SDK_INT >= 26) {
            bleDevicesAddress.clear();
            blenamelist.clear();
        }

    }

    /**
     * Calls BluetoothDevice.createBond through reflection and returns its Boolean result.
     * connectingAddress is set first, and any reflection or invocation exception reaches the
     * caller.
     */
    public boolean createBond(BluetoothDevice btDev) throws Exception {
        connectingAddress = btDev.getAddress();
        Method createBondMethod = btDev.getClass().getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDev);
    }

    public String connectingAddress;

    /**
     * Records the target address first. Any exception thrown by connect, including one from a null
     * mSPPControlService, is caught here and not passed on.
     */
    public void connectSPP(BluetoothDevice device) {
        connectingAddress = device.getAddress();
        try {
            mSPPControlService.connect(device);
        } catch (Exception e) {

        }

    }

    /**
     * True only when the device reports the LE feature and runs KitKat or later. commandsendBytes
     * uses this to pick BLE over SPP, so on such devices commands never go over SPP.
     */
    public boolean isBLE() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // bt LE
    public BluetoothAdapter mBtAdapter;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getLastConnectAddress() {
        return LastConnectAddress;
    }

    public void setLastConnectAddress(String lastaddress) {
        LastConnectAddress = lastaddress;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String devicename) {
        DeviceName = devicename;

    }

    public SPPConnectorService mSPPControlService = null;
    public boolean isSPPConnected;
    public BleService bleService = null;

    /**
     * BLE sends and reads are skipped while this is false.
     */
    public boolean gattDiscovered = false;


    /// send SPP and BLE data
    private void sendBytes(byte[] data) {
        // Data is dropped without error unless the SPP service exists, reports STATE_CONNECTED and
        // the array is non-empty.
        if (mSPPControlService != null)
            if (mSPPControlService.getState() == SPPConnectorService.STATE_CONNECTED) { // check that we're connected before sending anything
                if (data.length > 0)
                    mSPPControlService.write(data);
            }
    }

    /**
     * A single instance is reused for every BLE write; each send overwrites its data before
     * updateSensor pushes it.
     */
    public TiUartSensor uartSensor = new TiUartSensor();

    private void sendBytesBLE(byte[] data) {
        if (bleService != null && gattDiscovered) {
            Log.i("SmartBT", "send: " + BytesUtils.BytesToString(data));
            uartSensor.setData(data);
            bleService.updateSensor(uartSensor);
        }
    }

    private void readBytesBLE() {
        if (bleService != null && gattDiscovered) {
            bleService.readSensor(uartSensor);
        }
    }

    /// send commands: head, length and checksum are calculated here.
    public void commandsendBytes(final byte[] com_buf) {
        // Runs on the Handler made in onCreate after 100 ms, so this needs onCreate to have run.
        // The array is read only when the task runs, so changes made to it in that gap go into the
        // frame.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte head[] = new byte[3];
                head[0] = (byte) 0x55;
                head[1] = (byte) 0xAA;
                // The frame is 0x55 0xAA, then a length byte equal to the payload length minus 2,
                // then the payload, then a checksum byte. For the 2-byte payload 0x10 0x20 the
                // length byte is 0x00.
                head[2] = (byte) ((com_buf.length - 0x02) & 0xFF);
                byte checksum[] = {0};
                byte send_buf[] = BytesUtils.appendToByteArray(head, com_buf);

                // calculate checksum
                for (int n = 2; n < send_buf.length; n++)
                    checksum[0] += ((send_buf[n]));
                // checksum holds the byte-wrapped sum of everything from the length byte through
                // the payload. Subtracting it from 0x100 makes that sum plus the checksum equal 0
                // modulo 256. Example: 0x00+0x10+0x20 = 0x30, checksum 0x100-0x30 = 0xD0, giving
                // 55 AA 00 10 20 D0.
                checksum[0] = (byte) (0x100 - checksum[0]);

                send_buf = BytesUtils.appendToByteArray(send_buf, checksum);        // add check sum to bytes
                Log.e("SmartBT", BytesUtils.BytesToString(send_buf));
                if (isBLE()) {
                    sendBytesBLE(send_buf);
                } else {
                    sendBytes(send_buf);
                }
                // A read request follows every send. It only acts when the BLE service is bound
                // and gattDiscovered is true, so on the SPP path it does nothing.
                readBytesBLE();
            }
        }, 100);
    }

    /**
     * Accepts a frame only if it has at least six bytes, starts 0x55 0xAA, has byte 2 equal to the
     * total length minus 6, and ends in the checksum rebuilt as in commandsendBytes. A frame built
     * from n payload bytes has n+4 bytes and length byte n-2, so the two formats agree; 55 AA 00
     * 10 20 D0 passes.
     */
    public boolean checkBytes(byte dat_buf[]) {
        boolean valid = false;
        if (dat_buf.length >= 6) {
            if (dat_buf[0] == (byte) 0x55 && dat_buf[1] == (byte) 0xaa && (byte) (dat_buf.length - 6 & 0xff) == dat_buf[2]) {
                byte checksum[] = {0};

                for (int n = 2; n < dat_buf.length - 1; n++)
                    checksum[0] += dat_buf[n];
                checksum[0] = (byte) (0x100 - checksum[0]);

                if (checksum[0] == dat_buf[dat_buf.length - 1])
                    valid = true;
            }

        }

        return valid;
    }


    public BluetoothAdapter.LeScanCallback mLeScanCallback;
    public ScanCallback mScanCallback;
    public BluetoothLeScanner bluetoothLeScanner;

    /**
     * Uses the same API-level split as startScan. Below 21 the BleScanner is dropped after
     * stopping, so the next startScan builds a new one.
     */
    public void stopScan() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (bluetoothLeScanner != null) {

                bluetoothLeScanner.stopScan(mScanCallback);
            }
        } else {
            if (scanner != null) {
                scanner.stopScanning();
                scanner = null;
            }

        }
    }

    private BleScanner scanner;

    /**
     * From API 21 the platform LE scanner runs mScanCallback; below that a BleScanner wraps the
     * default adapter with mLeScanCallback. The matching callback must be set before calling, and
     * any exception, including one from a null scanner, is caught and only printed.
     */
    public void startScan() {
        final android.bluetooth.BluetoothManager mBluetoothManager;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = mBluetoothManager.getAdapter();
                bluetoothLeScanner = adapter.getBluetoothLeScanner();
                bluetoothLeScanner.startScan(mScanCallback);
            } else {

                // Below API 21, a second start while a scan is running does nothing.
                if (scanner != null && scanner.isScanning())
                    return;
                scanner = new BleScanner(BluetoothAdapter.getDefaultAdapter(), mLeScanCallback);
                scanner.startScanning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //连接服务
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        // Gets the local BleService from the binder, initializes it, then connects to lastAddress
        // as loaded from preferences.
        public void onServiceConnected(ComponentName className, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();

            bleService.initialize();
            bleService.connect(lastAddress);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Cleared so the BLE send and read paths stop using the service.
            bleService = null;
        }
    };

    /**
     * Each value is stored as JSON under its own key. When a key is missing, fromJson returns null
     * and the field falls back to an empty or default collection, so none is null afterwards.
     */
    public void loadParameters() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Type itemsType;

        // load btNameList
        itemsType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        String json = settings.getString("nameList", "");
        btNameList = new Gson().fromJson(json, itemsType);
        if (btNameList == null)
            btNameList = new HashMap<String, String>();

        // load ble device names and addresses
        itemsType = new TypeToken<ArrayList<String>>() {
        }.getType();
        json = settings.getString("blenamelist", "");
        blenamelist = new Gson().fromJson(json, itemsType);
        if (blenamelist == null)
            blenamelist = new ArrayList<String>();
        itemsType = new TypeToken<ArrayList<String>>() {
        }.getType();
        json = settings.getString("bleDevicesAddress", "");
        bleDevicesAddress = new Gson().fromJson(json, itemsType);
        if (bleDevicesAddress == null)
            bleDevicesAddress = new ArrayList<String>();

        itemsType = new TypeToken<ArrayList<String>>() {
        }.getType();
        json = settings.getString("alarmTimeStr", "");
        alarmTimeStr = new Gson().fromJson(json, itemsType);
        // The default is ten alarms, each "12:00". alarmOn below gets ten false entries so the two
        // lists match by index.
        if (alarmTimeStr == null) {
            alarmTimeStr = new ArrayList<String>();
            for (int n = 0; n < 10; n++)
                alarmTimeStr.add("12:00");
        }

        itemsType = new TypeToken<ArrayList<Boolean>>() {
        }.getType();
        json = settings.getString("alarmOn", "");
        alarmOn = new Gson().fromJson(json, itemsType);
        if (alarmOn == null) {
            alarmOn = new ArrayList<Boolean>();
            for (int n = 0; n < 10; n++)
                alarmOn.add(false);
        }

        // load light Name List
        itemsType = new TypeToken<ArrayList<String>>() {
        }.getType();
        json = settings.getString("lightNameList", "");
        lightNameList = new Gson().fromJson(json, itemsType);
        // The default has 21 names: the "all" string first, then the light string formatted with 1
        // through 20.
        if (lightNameList == null) {
            lightNameList = new ArrayList<String>();
            lightNameList.add(getString(R.string.all));
            for (int n = 1; n <= 20; n++)
                lightNameList.add(String.format(getString(R.string.light, n)));
        }

        // load lastAddress
        lastAddress = settings.getString("lastAddress", "");

        // the music privacy answer: 0 not asked yet, 1 accepted (FragmentHome adds the music tab), 2 declined
        privacyState = settings.getInt("privacyState", 0);

        // load profilesAutoModes
        itemsType = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        json = settings.getString("profilesAutoModes", "");
        profilesAuto = new Gson().fromJson(json, itemsType);
        // These three default entries are used when nothing is stored.
        if (profilesAuto == null) {
            profilesAuto = new ArrayList<Integer>();
            profilesAuto.add(0x0164FF);
            profilesAuto.add(0x0264FF);
            profilesAuto.add(0x0364FF);
        }

    }

    /**
     * Writes every key that loadParameters reads, under the same names, with lastAddress as a raw
     * string instead of JSON. commit writes synchronously before returning.
     */
    public void saveParameters() {

        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Gson gson = new Gson();
        String json;

        // save btNameList
        json = gson.toJson(btNameList);
        settings.putString("nameList", json);

        // save ble device names and addresses
        json = gson.toJson(blenamelist);
        settings.putString("blenamelist", json);
        json = gson.toJson(bleDevicesAddress);
        settings.putString("bleDevicesAddress", json);


        // save alarm On and Off list
        json = gson.toJson(alarmTimeStr);
        settings.putString("alarmTimeStr", json);
        json = gson.toJson(alarmOn);
        settings.putString("alarmOn", json);

        // save light Name List
        json = gson.toJson(lightNameList);
        settings.putString("lightNameList", json);

        // save lastAddress
        json = lastAddress;
        settings.putString("lastAddress", json);
        settings.putInt("privacyState", privacyState);

        // save profilesAutoModes
        json = gson.toJson(profilesAuto);
        settings.putString("profilesAutoModes", json);

        settings.commit();
    }

    /**
     * Set when startConnectByBreProfiles starts a UUID fetch and checked in
     * onDeviceUuidsDiscovery, so only answers to those requests lead to a profile connection.
     */
    private boolean isRequestUuid;
    private com.jieli.bluetooth.rcsp.JL_BluetoothRcsp mJl_bluetoothRcsp;
    /**
     * Reset to 0 whenever the classic adapter reports itself enabled.
     */
    private int connectTimes;
    // the voice assistant, made in onCreate
    public SpeechAiManager mSpeechAiManager;
    public BaseSpeechAiHandler mSpeechAiHandler;
    public JL_MediaPlayer mJL_MediaPlayer;


    public JL_BluetoothRcsp getJl_bluetoothRcsp() {
        return mJl_bluetoothRcsp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because commandsendBytes posts to it and the speech handler receives it
        // below.
        handler = new Handler();
        sMyApplication = this;
        // Loaded before anything else touches the lists, the name map or lastAddress.
        loadParameters();

        on_line_decive = AppInfo.getInstance().geton_line_decive();

        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(this);
        mJl_bluetoothRcsp.setLogStatus(0);
        // The pairing, UUID and profile events handled below arrive through this callback,
        // registered here.
        mJl_bluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);

        // The speech manager, its handler, the media player and the play control are wired
        // together here, with the handler registered as the manager's listener.
        mSpeechAiManager = new SpeechAiManager(this, Apputil.getDeviceid(this), Apputil.getUid(this));
        mSpeechAiHandler = new BaseSpeechAiHandler(mSpeechAiManager, SpeechAiManager.getRobotName());
        mSpeechAiManager.registerSpeechAiListener(mSpeechAiHandler);
        mJL_MediaPlayer = new JL_MediaPlayer(this);
        mSpeechAiHandler.setMediaPlayer(mJL_MediaPlayer);
        mSpeechAiHandler.setPlayControl(new PlayControlImpl(this));
        mSpeechAiHandler.setUIHandler(handler);
    }

    /**
     * For a BLE device, first swaps to the classic device through address exchange. If the device
     * is unpaired, this starts pairing, and onBondStatus calls back in here on BOND_BONDED. If it
     * is paired with no cached UUIDs, this starts an SDP fetch handled in onDeviceUuidsDiscovery.
     * Otherwise it connects HFP and A2DP, each one the device lists, and fetches UUIDs again if it
     * lists neither.
     */
    public void startConnectByBreProfiles(BluetoothDevice btDev) {
        if (mJl_bluetoothRcsp == null) {
            return;
        }
        if (JL_BluetoothRcsp.isBleDevice(btDev)) {
            String classicBluetoothAddress = mJl_bluetoothRcsp.exchangeBluetoothAddress(btDev.getAddress());
            btDev = mJl_bluetoothRcsp.getRemoteDevice(classicBluetoothAddress);
        }
        if (!mJl_bluetoothRcsp.isPaired(btDev)) {
            mJl_bluetoothRcsp.pair(btDev);
        } else {
            if (btDev.getUuids() == null) {
                isRequestUuid = true;
                btDev.fetchUuidsWithSdp();
            } else {
                isRequestUuid = false;
                if (mJl_bluetoothRcsp.deviceHasHfp(btDev)) {
                    mJl_bluetoothRcsp.connectByHfp(btDev);
                }
                if (mJl_bluetoothRcsp.deviceHasA2dp(btDev)) {
                    mJl_bluetoothRcsp.connectByA2dp(btDev);
                }
                if (!mJl_bluetoothRcsp.deviceHasHfp(btDev) && !mJl_bluetoothRcsp.deviceHasA2dp(btDev)) {
                    isRequestUuid = true;
                    btDev.fetchUuidsWithSdp();
                }
            }
        }
    }

    private JL_BluetoothRcspCallback mJl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
        }

        @Override
        public void onDiscovery(BluetoothDevice device, byte[] rssi) {
            super.onDiscovery(device, rssi);
            // Forwards each discovery to the onDiscoveryed hook, which is empty here.
            onDiscoveryed(device);
        }

        @Override
        public void onDiscoveryStatus(boolean isBle, boolean isScanEnable) {
            super.onDiscoveryStatus(isBle, isScanEnable);
            // The library scan starts only when the BLE side reports scanning enabled.
            if (isBle && isScanEnable) {
                mJl_bluetoothRcsp.startScan();
            }
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            super.onA2dpStatus(device, status);
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            super.onHfpStatus(device, status);
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
            super.onBondStatus(device, status);
            // A finished bond restarts the connect sequence for the same device.
            if (BluetoothDevice.BOND_BONDED == status) {
                startConnectByBreProfiles(device);
            }
        }

        @Override
        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
            super.onDeviceUuidsDiscovery(device, uuids);
            // Results not requested by startConnectByBreProfiles are ignored. Clearing the flag
            // lets only the first result after a request act.
            if (!isRequestUuid) {
                return;
            }
            isRequestUuid = false;
            // Connects at most one profile, preferring HFP over A2DP, and skips devices already
            // connected by a profile.
            if (device != null && !mJl_bluetoothRcsp.isConnectedByProfile(device)) {
                if (mJl_bluetoothRcsp.deviceHasHfp(device)) {
                    mJl_bluetoothRcsp.connectByHfp(device);
                } else if (mJl_bluetoothRcsp.deviceHasA2dp(device)) {
                    mJl_bluetoothRcsp.connectByA2dp(device);
                }
            }
        }

        @Override
        public void onAdapterStatus(boolean isBrEnable, boolean isBleEnable) {
            super.onAdapterStatus(isBrEnable, isBleEnable);
            // Shows a toast when classic Bluetooth is not enabled.
            if (!isBrEnable) {
                Toast.makeText(getApplicationContext(), "Bluetooth is not working", Toast.LENGTH_SHORT).show();
            } else {
                connectTimes = 0;
            }
        }

        @Override
        public boolean onDeviceCommand(byte[] device, byte[] command) {
            return super.onDeviceCommand(device, command);
        }

        @Override
        public void onDeviceOnlineStateChange(byte code, boolean state) {
            super.onDeviceOnlineStateChange(code, state);
            // Passes online-state changes to onDeviceOnlineChange, which is empty here.
            onDeviceOnlineChange(code, state);
        }

        @Override
        public void onDeviceVoiceCallback(byte[] data) {
            super.onDeviceVoiceCallback(data);
        }

        @Override
        public void onDeviceLicenseCallback(String bin) {
            super.onDeviceLicenseCallback(bin);
        }

    };


    public boolean Select_Lamp_uiFlags = false;
    public boolean Lamp_on_off = true;
/**
 * The BLE service connects to this address on bind; it is loaded and saved under "lastAddress".
 */
public String lastAddress;

    /**
     * This hook and onDiscoveryed below are empty; the Rcsp callback above calls both.
     */
    protected void onDeviceOnlineChange(byte code, boolean state) {
    }

    protected void onDiscoveryed(BluetoothDevice device) {
    }
}
