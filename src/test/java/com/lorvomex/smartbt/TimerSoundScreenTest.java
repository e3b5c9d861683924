package com.lorvomex.smartbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvomex.bluetooth.spp.SPPConnectorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.UUID;

/**
 * The timer and sound screens, opened from the launcher's action bar: each control sends its
 * frame over an SPP link.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerSoundScreenTest {
    private final SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
    private ActivityMainmenu1 activity;
    private ShadowBluetoothSocket socket;

    /** Connects app.mSPPControlService to a shadow socket, starts the launcher, opens a screen. */
    private void open(int menuItem) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.mSPPControlService = new SPPConnectorService(app, app.handler);
        app.connectSPP(device);
        for (int n = 0; n < 500 && app.mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTED; n++)
            Thread.sleep(10);
        // The shadow hands out one socket for every RFCOMM request.
        socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        activity = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
        sent();
        assertTrue(activity.findViewById(menuItem).performClick());
        idle();
    }

    @After
    public void stopLink() throws Exception {
        if (socket != null) {
            app.mSPPControlService.stop();
            socket.getInputStreamFeeder().close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** Frames written to the link since the last call, as hex. */
    private String sent() throws Exception {
        idle();
        InputStream sink = socket.getOutputStreamSink();
        StringBuilder hex = new StringBuilder();
        while (sink.available() > 0)
            hex.append(String.format(" %02X", sink.read()));
        return hex.toString().trim();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Object shownScreen() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The list's row view at position, scrolled into sight. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Presses at (x, y) and lets go there. */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void timer_timeOnAlarmRow_sendsItsSetCode_storesTheTime_andBackShowsHome() throws Exception {
        open(R.id.menu_timer);
        assertTrue(shownScreen() instanceof FragmentTimer);
        ListView list = view(R.id.lv_list);
        View alarm1 = row(list, 7);
        list.performItemClick(alarm1, 7, 7);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("55 AA 02 05 03 07 05 EA", sent());
        assertEquals("07:05", app.alarmTimeStr.get(7));
        assertEquals("07:05", ((TextView) row(list, 7).findViewById(R.id.tv_text2)).getText().toString());
        // a title row opens no picker
        list.performItemClick(row(list, 6), 6, 6);
        assertEquals(picker, ShadowDialog.getLatestDialog());

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shownScreen() instanceof FragmentHome);
    }

    @Test
    public void timer_switch_sendsEnableThenDisable_andSurvivesReloadOfParameters() throws Exception {
        open(R.id.menu_timer);
        ListView list = view(R.id.lv_list);
        row(list, 8).findViewById(R.id.sw_on).performClick();
        assertEquals("55 AA 00 05 09 F2", sent());
        app.alarmOn = null;
        app.loadParameters();
        assertTrue(app.alarmOn.get(8));
        assertFalse(app.alarmOn.get(7));
        row(list, 0).findViewById(R.id.sw_on).performClick();
        assertEquals("55 AA 00 05 16 E5", sent());
        row(list, 8).findViewById(R.id.sw_on).performClick();
        assertEquals("55 AA 00 05 0A F1", sent());
        app.loadParameters();
        assertFalse(app.alarmOn.get(8));
        assertTrue(app.alarmOn.get(0));
    }

    @Test
    public void sound_volumeAndEachBandSendOnce_andPresetSendsEq() throws Exception {
        open(R.id.menu_sound_effect);
        assertTrue(shownScreen() instanceof FragmentSoundEffect);
        View vol = view(R.id.sb_vol);
        tap(vol, 0, vol.getHeight() / 2f);
        assertEquals("55 AA 01 04 03 00 F8", sent());
        int[] bars = {R.id.sb_eq1, R.id.sb_eq2, R.id.sb_eq3, R.id.sb_eq4, R.id.sb_eq5};
        int[] labels = {R.id.tv_eq1, R.id.tv_eq2, R.id.tv_eq3, R.id.tv_eq4, R.id.tv_eq5};
        String[] frames = {"55 AA 01 04 0C 64 8B", "55 AA 01 04 0D 64 8A", "55 AA 01 04 0E 64 89",
                "55 AA 01 04 0F 64 88", "55 AA 01 04 10 64 87"};
        for (int n = 0; n < bars.length; n++) {
            View bar = view(bars[n]);
            // the top of an upright bar is its maximum
            tap(bar, bar.getWidth() / 2f, 0);
            assertEquals(frames[n], sent());
            assertEquals("100", ((TextView) view(labels[n])).getText().toString());
        }
        view(R.id.rb_jazz).performClick();
        assertEquals("55 AA 01 04 05 04 F2", sent());
    }
}
