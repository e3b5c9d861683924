package com.lorvomex.smartbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.lorvomex.bluetooth.spp.SPPConnectorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SmartBTTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int n = 0; n < values.length; n++)
            b[n] = (byte) values[n];
        return b;
    }

    @Test
    public void checkBytes_acceptsGoodFrame_refusesBadLengthAndChecksum() {
        SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
        assertTrue(app.checkBytes(bytes(0x55, 0xAA, 0x01, 0x08, 0x05, 0x01, 0xF1)));
        assertFalse(app.checkBytes(bytes(0x55, 0xAA, 0x02, 0x08, 0x05, 0x01, 0xF0)));
        assertFalse(app.checkBytes(bytes(0x55, 0xAA, 0x01, 0x08, 0x05, 0x01, 0xF2)));
    }

    @Test
    public void commandsendBytes_overSpp_writesFramedCommandToSocket() throws Exception {
        SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        app.mSPPControlService = new SPPConnectorService(app, app.handler);
        app.connectSPP(device);
        for (int n = 0; n < 500 && app.mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTED; n++)
            Thread.sleep(10);
        assertEquals(SPPConnectorService.STATE_CONNECTED, app.mSPPControlService.getState());

        app.commandsendBytes(bytes(0x08, 0x05, 0x01));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The shadow hands out one socket for every RFCOMM request.
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        InputStream sink = socket.getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        assertArrayEquals(bytes(0x55, 0xAA, 0x01, 0x08, 0x05, 0x01, 0xF1), sent);
        app.mSPPControlService.stop();
        socket.getInputStreamFeeder().close();
    }
}
