/*
 * Opens the launcher's device list under Robolectric and checks both kinds of link. When BLE is
 * reported as supported, the BLE fragment lists a shadow scan result, and a tap connects a shadow
 * GATT whose service and three characteristics are built by hand. Without BLE, the SPP fragment
 * lists bonded devices and the SppLink helper serves as the socket. The row, checked and tap
 * helpers scroll a position into view before using its child view, because a ListView keeps views
 * only for visible rows. Frames are compared as hex strings taken from the last GATT write or from
 * SppLink.sent, and replies are injected with SppLink.reply so the tests can see them reach the
 * home tabs and the timer list.
 */
package com.lorvomex.smartbt;

import static com.lorvomex.smartbt.SppLink.hex;
import static com.lorvomex.smartbt.SppLink.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvomex.bluetooth.ble.service.BleService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * The device lists opened from the launcher, the BLE and SPP links they make, and the device's
 * replies reaching the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A UUID template whose %s takes two hex digits: 32 gives the service, and 40, 41 and 42 give
     * the write, read and notify characteristics used in linkBle.
     */
    private static final String UART = "0000a0%s-0000-1000-8000-00805f9b34fb";
    private final SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
    private final SppLink link = new SppLink(app);
    private ActivityController<ActivityMainmenu1> controller;
    private ActivityMainmenu1 activity;
    private BluetoothGatt gatt;

    @After
    public void stopLink() throws Exception {
        // Stops the SPP helper after every test, whichever link kind the test used.
        link.stop();
    }

    /** Starts the launcher and opens its device-list entry. */
    private ListView openDevices(boolean ble) {
        // The BLE feature flag decides which list the menu opens: FragmentBLE when true and
        // FragmentSPP when false, as linkBle and linkSpp assert.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        controller = Robolectric.buildActivity(ActivityMainmenu1.class).setup();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_devices);
        idle();
        return activity.findViewById(R.id.lv_devices);
    }

    /** The list's row view at position, scrolled into sight. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted; for example, position 8 with position 3 first on screen is child 5.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean checked(ListView list, int position) {
        // A row counts as linked when its check image is visible.
        return row(list, position).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE;
    }

    private static void tap(ListView list, int position) {
        // Passes the row view, its position and an id; the id here is simply the position again.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** Back home, a click on the lamp's power box; returns the frame it must send. */
    private String power() {
        back();
        assertTrue(shown() instanceof FragmentHome);
        CheckBox box = activity.findViewById(R.id.cb_pwoer);
        box.performClick();
        idle();
        // The box's state after the click picks the expected frame; the two frames differ only in
        // the on/off byte and in the checksum byte.
        return box.isChecked() ? "55 AA 01 08 05 01 F1" : "55 AA 01 08 05 00 F2";
    }

    /** BLE list: a scan result is listed, tapped, the GATT link comes up with the UART service. */
    private ListView linkBle() throws Exception {
        BleService service = Robolectric.setupService(BleService.class);
        // Binding to BleService returns this instance's binder, so the app works with the service
        // created in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
        // the lamp advertises; the list's scan hears it
        byte[] advert = {6, 0x09, 'L', 'a', 'm', 'p', '1'};
        // The advert is a single AD structure: length 6, type 0x09 (complete local name), then the
        // five name bytes, which gives the name Lamp1 asserted below.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advert), -50, 0));
        ListView list = openDevices(true);
        assertTrue(shown() instanceof FragmentBLE);
        assertEquals(1, list.getCount());
        assertEquals("Lamp1", app.getBleDeviceName(device));
        // A device that was never scanned has no stored name.
        assertNull(app.getBleDeviceName(adapter.getRemoteDevice("00:11:22:33:44:66")));
        assertEquals(ADDRESS, ((TextView) row(list, 0).findViewById(R.id.tv_address)).getText().toString());
        assertFalse(checked(list, 0));

        tap(list, 0);
        assertEquals(ADDRESS, app.lastAddress);
        // The tap started the GATT connection; the first one recorded for the device is the one
        // the test drives.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService uart = new BluetoothGattService(UUID.fromString(String.format(UART, "32")), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(String.format(UART, "40")),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UUID.fromString(String.format(UART, "41")),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(new byte[]{0x01});
        uart.addCharacteristic(read);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(String.format(UART, "42")),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard Client Characteristic Configuration descriptor, which is what
        // enabling notifications writes to.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(uart);
        // the lamp takes the notification descriptor write: its answer is the last thing before a command
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Nothing counts as discovered until the connection change below leads to service
        // discovery.
        assertFalse(app.gattDiscovered);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return list;
    }

    @Test
    public void ble_scanResultListed_tapLinks_discoveredChecksRow_andLampCommandGoesToWriteCharacteristic() throws Exception {
        ListView list = linkBle();
        assertTrue(app.gattDiscovered);
        assertTrue(checked(list, 0));
        // The frame that power expects must be the latest bytes written to the GATT.
        assertEquals(power(), hex(shadowOf(gatt).getLatestWrittenBytes()));

        // the link drops: no longer discovered, and the list shows it unchecked
        shadowOf(activity).clickMenuItem(R.id.menu_devices);
        idle();
        list = activity.findViewById(R.id.lv_devices);
        // Reopening the list keeps the row checked while the link is still up.
        assertTrue(checked(list, 0));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertFalse(app.gattDiscovered);
        assertFalse(checked(list, 0));
    }

    @Test
    public void ble_rename_sendsNameInUtf16_andCancelOrEmptyNameLeavesTheListWorking() throws Exception {
        ListView list = linkBle();
        // A long click on the row opens the rename dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Desk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The third byte counts the bytes after the two that follow it; here those eight bytes are
        // Desk in UTF-16 big-endian (00 44 for D). The last byte is 0x100 minus the low byte of
        // the sum from the count byte onward: 0x19D gives 0x63.
        assertEquals("55 AA 08 0B 03 00 44 00 65 00 73 00 6B 63", hex(shadowOf(gatt).getLatestWrittenBytes()));
        // each command is followed by a read of the lamp's answer
        assertEquals("01", hex(shadowOf(gatt).getLatestReadBytes()));

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // Cancel is pressed on one dialog, then OK on a second dialog with the name left empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // after Cancel, or OK with no name, a tap still acts: on the linked row it ends the link
        tap(list, 0);
        // A tap on a linked row disconnects it, which clears the discovered flag.
        assertFalse(app.gattDiscovered);
        assertFalse(checked(list, 0));
    }

    @Test
    public void ble_permissionsGrantedAfterRequest_leaveNoScanRunning() {
        // With the permissions denied, opening the list asks for them instead of scanning.
        shadowOf(app).denyPermissions(FragmentBLE.getBLERequiredPermissions());
        openDevices(true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // the user answers after the list's 8-second stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A zero-filled array means every permission was granted, since PERMISSION_GRANTED is 0.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Runs well past another 8-second stop; afterwards no scan callback may still be
        // registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /** SPP list: the first of two bonded devices is chosen and connects. */
    private ListView linkSpp() throws Exception {
        // A LinkedHashSet keeps the bonded order, so position 0 in the list is the device under
        // test.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(device, adapter.getRemoteDevice("00:11:22:33:44:66"))));
        ListView list = openDevices(false);
        assertTrue(shown() instanceof FragmentSPP);
        assertFalse(checked(list, 0));
        tap(list, 0);
        // Polls up to 500 times at 10 ms, about five seconds, running main-looper tasks each time
        // until the app reports the SPP connection.
        for (int n = 0; n < 500 && !app.isSPPConnected; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        link.linked();
        assertEquals(ADDRESS, app.lastAddress);
        assertTrue(checked(list, 0));
        return list;
    }

    @Test
    public void spp_chosenDeviceConnects_commandsGoToItsSocket_andTapOnItEndsTheLink() throws Exception {
        ListView list = linkSpp();
        String frame = power();
        // The SPP socket must receive the same frame that the BLE test saw on the GATT write.
        assertEquals(frame, link.sent());

        shadowOf(activity).clickMenuItem(R.id.menu_devices);
        idle();
        list = activity.findViewById(R.id.lv_devices);
        assertTrue(checked(list, 0));
        // the bonded device after the linked one is listed too
        assertEquals(2, list.getCount());
        // A tap on the linked row ends the SPP link.
        tap(list, 0);
        assertFalse(app.isSPPConnected);
        assertFalse(checked(list, 0));
    }

    /** Shows the home screen's scene tab; returns its index. */
    private int sceneTab() {
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // The tab is chosen by tag, so the returned index shows where the Scene tab sits in the
        // current layout.
        tabs.setCurrentTabByTag("Scene");
        idle();
        return tabs.getCurrentTab();
    }

    private Fragment shownTab() {
        // The tab's content fragment lives in the home fragment's child manager, under
        // realtabcontent.
        return shown().getChildFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void replies_moduleMaskRebuildsTabs_scene2StatusSetsTheNextEffect_timeFillsRow_badChecksumIgnored() throws Exception {
        linkSpp();
        back();
        // the link outlives the activity: the one made again (rotation) gets the replies
        activity = controller.recreate().get();
        // lamp, warm, scene
        assertEquals(2, sceneTab());
        assertTrue(shownTab() instanceof FragmentScene);
        // modules: SPI LEDs only -> no warm tab, the scene tab is Scene2
        link.reply(0x55, 0xAA, 0x02, 0x0B, 0x0A, 0x20, 0x00, 0xC9);
        // The module reply's payload bytes 20 00 become the static mask value 0x2000.
        assertEquals(0x2000, SmartBT.on_line_decive);
        // With that mask, the Scene tab moves from index 2 to index 1.
        assertEquals(1, sceneTab());
        assertTrue(shownTab() instanceof FragmentScene2);
        // status: lumin 200, speed 30, effect 5
        link.reply(0x55, 0xAA, 0x03, 0x0E, 0x23, 0xC8, 0x1E, 0x05, 0xE1);
        // the next effect goes out with them
        link.sent();
        // The earlier link.sent call cleared the pending output, so the next sent holds only this
        // tap's frame.
        HomeScreenTest.tapRow(activity.findViewById(R.id.loopView), 1);
        // The frame carries effect 6, one row past effect 5, with lumin C8 (200) and speed 1E (30)
        // taken from the status reply.
        assertEquals("55 AA 03 0E 20 06 C8 1E E3", link.sent());

        shadowOf(activity).clickMenuItem(R.id.menu_timer);
        idle();
        ListView timer = activity.findViewById(R.id.lv_list);
        // alarm 1 at 07:30, then alarm 2 with a wrong checksum
        link.reply(0x55, 0xAA, 0x02, 0x05, 0x04, 0x07, 0x1E, 0xD0,
                0x55, 0xAA, 0x02, 0x05, 0x08, 0x09, 0x00, 0x00);
        // Row 7 holds alarm 1, and the valid frame's bytes 07 1E set it to 07:30.
        assertEquals("07:30", ((TextView) row(timer, 7).findViewById(R.id.tv_text2)).getText().toString());
        // The second frame's last byte does not match its checksum, so row 8 keeps its 12:00.
        assertEquals("12:00", ((TextView) row(timer, 8).findViewById(R.id.tv_text2)).getText().toString());
        // The parsed time is also stored in the app's alarm list at index 7.
        assertEquals("07:30", app.alarmTimeStr.get(7));
    }
}
