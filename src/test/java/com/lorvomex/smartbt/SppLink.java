package com.lorvomex.smartbt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.lorvomex.bluetooth.spp.SPPConnectorService;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.time.Duration;
import java.util.UUID;

/**
 * Tests' SPP link: the app's SPP service on Robolectric's shadow socket, the frames the app
 * writes to it and the device's replies fed to it.
 */
class SppLink {
    private final SmartBT app;
    final BluetoothDevice device;
    private ShadowBluetoothSocket socket;

    SppLink(SmartBT app) {
        this.app = app;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    /** Connects app.mSPPControlService, a new one, to the device. */
    void connect() throws Exception {
        app.mSPPControlService = new SPPConnectorService(app, app.handler);
        app.connectSPP(device);
        for (int n = 0; n < 500 && app.mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTED; n++)
            Thread.sleep(10);
        linked();
    }

    /** Takes the link's socket: the shadow hands out one socket for every RFCOMM request. */
    void linked() throws Exception {
        socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int n = 0; n < values.length; n++)
            b[n] = (byte) values[n];
        return b;
    }

    static String hex(byte[] b) {
        return BytesUtils.BytesToString(b);
    }

    /** Frames written to the link since the last call, as hex. */
    String sent() throws Exception {
        idle();
        InputStream sink = socket.getOutputStreamSink();
        return hex(sink.readNBytes(sink.available()));
    }

    /** The device sends these bytes over the link. */
    void reply(int... frame) throws Exception {
        socket.getInputStreamFeeder().write(bytes(frame));
        socket.getInputStreamFeeder().flush();
        for (int n = 0; n < 10; n++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Ends the link, if one was made, and the service's reading thread. */
    void stop() throws Exception {
        if (socket != null) {
            if (app.mSPPControlService != null)
                app.mSPPControlService.stop();
            socket.getInputStreamFeeder().close();
        }
    }
}
