/*
 * Drives the launcher's timer and sound screens through their widgets and checks the bytes each
 * control writes to the SPP link, plus the values it stores on the application. Each test calls
 * open first. open connects a new SPP service to the shadow socket before the launcher starts,
 * drains the frames written at start-up, and opens the screen from its action bar item. The link
 * is stopped after every test.
 */
package com.lorvomex.smartbt;

import static com.lorvomex.smartbt.SppLink.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The timer and sound screens, opened from the launcher's action bar: each control sends its
 * frame over an SPP link.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerSoundScreenTest {
    private final SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
    /**
     * Built per test instance; its constructor grants the Bluetooth permissions and picks the
     * remote device before anything connects.
     */
    private final SppLink link = new SppLink(app);
    private ActivityMainmenu1 activity;

    /** Connects app.mSPPControlService to a shadow socket, starts the launcher, opens a screen. */
    private void open(int menuItem) throws Exception {
        link.connect();
        activity = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
        // Reading the sink here discards the start-up frames, so each later sent() holds only what
        // the test's own action wrote.
        link.sent();
        assertTrue(activity.findViewById(menuItem).performClick());
        idle();
    }

    @After
    public void stopLink() throws Exception {
        link.stop();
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
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition; the setSelection above makes sure the row has a child view to
        // return.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Presses at (x, y) and lets go there. */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one timestamp and point, so the view sees a press and release at
            // the same spot.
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
        // Row 7 is an alarm row whose time is stored at alarmTimeStr index 7.
        list.performItemClick(alarm1, 7, 7);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The frame carries the picked hour and minute as 07 05, just before its final byte.
        assertEquals("55 AA 02 05 03 07 05 EA", link.sent());
        assertEquals("07:05", app.alarmTimeStr.get(7));
        assertEquals("07:05", ((TextView) row(list, 7).findViewById(R.id.tv_text2)).getText().toString());
        // a title row opens no picker
        list.performItemClick(row(list, 6), 6, 6);
        // No new dialog was shown, so the latest one is still the time picker.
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
        assertEquals("55 AA 00 05 09 F2", link.sent());
        // Nulling alarmOn and then reloading proves the switch state was persisted, not just held
        // in memory.
        app.alarmOn = null;
        app.loadParameters();
        assertTrue(app.alarmOn.get(8));
        assertFalse(app.alarmOn.get(7));
        row(list, 0).findViewById(R.id.sw_on).performClick();
        assertEquals("55 AA 00 05 16 E5", link.sent());
        row(list, 8).findViewById(R.id.sw_on).performClick();
        assertEquals("55 AA 00 05 0A F1", link.sent());
        app.loadParameters();
        assertFalse(app.alarmOn.get(8));
        assertTrue(app.alarmOn.get(0));
    }

    @Test
    public void sound_volumeAndEachBandSendOnce_andPresetSendsEq() throws Exception {
        open(R.id.menu_sound_effect);
        assertTrue(shownScreen() instanceof FragmentSoundEffect);
        View vol = view(R.id.sb_vol);
        // x = 0 is the bar's start, so the volume goes to its lowest value and the frame carries
        // 00.
        tap(vol, 0, vol.getHeight() / 2f);
        assertEquals("55 AA 01 04 03 00 F8", link.sent());
        int[] bars = {R.id.sb_eq1, R.id.sb_eq2, R.id.sb_eq3, R.id.sb_eq4, R.id.sb_eq5};
        int[] labels = {R.id.tv_eq1, R.id.tv_eq2, R.id.tv_eq3, R.id.tv_eq4, R.id.tv_eq5};
        // The five band frames differ in their fifth byte, and each carries 0x64, which is 100,
        // matching the label asserted in the loop.
        String[] frames = {"55 AA 01 04 0C 64 8B", "55 AA 01 04 0D 64 8A", "55 AA 01 04 0E 64 89",
                "55 AA 01 04 0F 64 88", "55 AA 01 04 10 64 87"};
        for (int n = 0; n < bars.length; n++) {
            View bar = view(bars[n]);
            // the top of an upright bar is its maximum
            tap(bar, bar.getWidth() / 2f, 0);
            assertEquals(frames[n], link.sent());
            assertEquals("100", ((TextView) view(labels[n])).getText().toString());
        }
        view(R.id.rb_jazz).performClick();
        assertEquals("55 AA 01 04 05 04 F2", link.sent());
    }
}
