/*
 * Checks SmartBT's frame validation, and the toast it shows for Bluetooth state broadcasts once
 * the launcher has started.
 */
package com.lorvomex.smartbt;

import static com.lorvomex.smartbt.SppLink.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartBTTest {

    @Test
    public void checkBytes_acceptsGoodFrame_refusesBadLengthAndChecksum() {
        SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
        // Valid: byte 2 is 01, one payload byte follows 08 05, and F1 = 0x100 - (01+08+05+01).
        assertTrue(app.checkBytes(bytes(0x55, 0xAA, 0x01, 0x08, 0x05, 0x01, 0xF1)));
        // The count byte says 02 but only one payload byte follows; the checksum matches these
        // bytes, so only the length fails.
        assertFalse(app.checkBytes(bytes(0x55, 0xAA, 0x02, 0x08, 0x05, 0x01, 0xF0)));
        // Same as the valid frame except the last byte, so only the checksum fails.
        assertFalse(app.checkBytes(bytes(0x55, 0xAA, 0x01, 0x08, 0x05, 0x01, 0xF2)));
    }

    @Test
    public void bluetoothOff_toldByToast_andOnAgainTellsNothing() {
        SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ActivityMainmenu1.class).setup();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        SppLink.idle();
        assertEquals("Bluetooth is not working", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        SppLink.idle();
        // The ON broadcast shows no second toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
