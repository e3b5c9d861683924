/*
 * Starts the launcher with the app's SPP service already connected through SppLink, then works
 * each home-tab control and compares the hex frame read from link.sent with the expected string.
 * start calls link.sent once after the launch, so frames sent while starting are not compared in
 * the tests. The helpers imitate user input: drag sets a bar and ends tracking, click performs a
 * grid item click, and tapRow sends a down/up touch at a row's height on the LoopView wheel. Some
 * tests set app fields or the module mask before start, so the screens are built with those values
 * in place.
 */
package com.lorvomex.smartbt;

import static com.lorvomex.smartbt.SppLink.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lorvomex.widget.button.MyRadioButton;
import com.weigan.loopview.LoopView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher and the home tabs: each control sends its frame over an SPP link.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
    private final SppLink link = new SppLink(app);
    private ActivityMainmenu1 activity;

    /** Connects app.mSPPControlService to a shadow socket, then starts the launcher. */
    private void start() throws Exception {
        link.connect();
        activity = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
        idle();
        link.sent();
    }

    @After
    public void stopLink() throws Exception {
        link.stop();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Fragment shownTab() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Shows tab index as a click on its indicator does; returns the tab's id. */
    private String openTab(int index) {
        TabHost tabs = view(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        idle();
        return tabs.getCurrentTabTag();
    }

    /** Sets a bar as a drag would and ends the drag. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not end a drag, so onStopTrackingTouch is called by hand to
        // complete the imitated one.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // The touch lands at the horizontal centre and the given y, with no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the wheel row that lies rows away from the selected one (rows are two 16sp lines). */
    static void tapRow(LoopView wheel, int rows) {
        // The selected row sits at half the height; each step adds two 16sp lines converted to
        // pixels with the display metrics, and a negative count moves upward.
        float y = wheel.getHeight() / 2f + rows * 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics());
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        touch(wheel, MotionEvent.ACTION_UP, y);
    }

    /** Live java.util.Timer threads (the lamp's colour timer is one). */
    private static long timers() {
        // Counts threads whose names start with Timer-, the default naming of java.util.Timer
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void launcher_showsHomeWithItsTabs_andTabClicksReachTheHost() throws Exception {
        start();
        assertTrue(shownTab() instanceof FragmentLamp);
        // This count is taken while the first lamp view is alive; after switching back to the lamp
        // tab, the count must be the same.
        long timers = timers();
        assertEquals("Warm", openTab(1));
        assertTrue(shownTab() instanceof FragmentWarm);
        assertEquals("Warm", activity.getTitle().toString());
        assertEquals("Scene", openTab(2));
        assertTrue(shownTab() instanceof FragmentScene);
        assertEquals("Scene", activity.getTitle().toString());
        assertEquals("Lamp", openTab(0));
        assertTrue(shownTab() instanceof FragmentLamp);
        assertEquals("Lamp", activity.getTitle().toString());
        // the lamp view made again has its own timer, and the first one's has ended
        for (int n = 0; n < 50 && timers() != timers; n++)
            Thread.sleep(20);
        // Up to 50 waits of 20 ms, about one second, give the old timer thread time to end.
        assertEquals(timers, timers());
    }

    @Test
    public void lamp_powerBrightnessAndPresets_sendTheirFrames() throws Exception {
        // Starting with the lamp off makes the power box begin unchecked.
        app.Lamp_on_off = false;
        start();
        CheckBox power = view(R.id.cb_pwoer);
        assertFalse(power.isChecked());
        power.performClick();
        assertEquals("55 AA 01 08 05 01 F1", link.sent());
        power.performClick();
        assertEquals("55 AA 01 08 05 00 F2", link.sent());
        // brightness turns the lamp on without a power frame
        drag((SeekBar) view(R.id.sb_lumin), 200);
        // Brightness 200 goes out as C8 under command 01, and the checksum is 0x100 - (01+08+01+C8
        // = 0xD2) = 0x2E.
        assertEquals("55 AA 01 08 01 C8 2E", link.sent());
        assertTrue(power.isChecked());
        power.performClick();
        assertEquals("55 AA 01 08 05 00 F2", link.sent());
        // a preset sets the wheel, whose change is sent by the 200 ms timer
        view(R.id.ib_blue).performClick();
        String frame = "";
        // The wheel change is sent from a timer, so sent is polled up to 40 times at 50 ms until a
        // frame appears.
        for (int n = 0; n < 40 && frame.isEmpty(); n++) {
            Thread.sleep(50);
            frame = link.sent();
        }
        // The blue preset sends the colour bytes 00 00 FF, turns the lamp on and sets brightness
        // to 255.
        assertEquals("55 AA 03 08 02 00 00 FF F4", frame);
        assertTrue(power.isChecked());
        assertEquals(255, ((SeekBar) view(R.id.sb_lumin)).getProgress());
    }

    @Test
    public void lampPick_listsTheLampNames_andSendsTheChosenNumber() throws Exception {
        // Set before start so the home tab is built with lamp selection enabled.
        app.Select_Lamp_uiFlags = true;
        start();
        view(R.id.rl_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The dialog offers 21 lamp names, and item 3 is sent as the number 03.
        assertEquals(21, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        assertEquals("55 AA 01 08 0A 03 EA", link.sent());
    }

    @Test
    public void warm_slidersAndPresets_sendTheirFrames() throws Exception {
        start();
        openTab(1);
        SeekBar warm = view(R.id.sb_warm);
        drag(warm, 200);
        assertEquals("55 AA 01 08 07 C8 28", link.sent());
        drag((SeekBar) view(R.id.sb_lumin), 16);
        assertEquals("55 AA 01 08 08 10 DF", link.sent());
        // Item 1 of the first colour-temperature grid sends 02 and moves the warm bar to 85; item
        // 1 of the second grid sends 05 and moves it to 255.
        click((GridView) view(R.id.gv_color_temp1), 1);
        assertEquals("55 AA 01 08 09 02 EC", link.sent());
        assertEquals(85, warm.getProgress());
        click((GridView) view(R.id.gv_color_temp2), 1);
        assertEquals("55 AA 01 08 09 05 E9", link.sent());
        assertEquals(255, warm.getProgress());
    }

    @Test
    public void scene_gridItem_sendsItsSceneNumber() throws Exception {
        start();
        openTab(2);
        GridView grid = view(R.id.gv_profiles);
        // Grid position 4 sends scene number 05, one more than the position.
        assertEquals(12, grid.getAdapter().getCount());
        click(grid, 4);
        assertEquals("55 AA 01 08 06 05 EC", link.sent());
    }

    @Test
    public void scene2_wheelAndBars_sendTheirFrames() throws Exception {
        // Set before start so the tabs are built without the warm tab.
        AppInfo.getInstance().seton_line_decive(0x2000);
        start();
        // without the warm module the scene tab comes second, and the host still hears "scene"
        assertEquals("Scene", openTab(1));
        assertTrue(shownTab() instanceof FragmentScene2);
        assertEquals("Scene", activity.getTitle().toString());
        LoopView wheel = view(R.id.loopView);
        // the wheel starts on effect 1; the next row down is effect 2, sent at full lumin, speed 50
        tapRow(wheel, 1);
        assertEquals("55 AA 03 0E 20 02 FF 32 9C", link.sent());
        // Two rows up from effect 2 sends a different command, 24, with no payload bytes.
        tapRow(wheel, -2);
        assertEquals("55 AA 00 0E 24 CE", link.sent());
        drag((SeekBar) view(R.id.sb_lumin), 99);
        // Bar value 99 goes out as 64 (100) and speed 9 as 0A (10), one above the progress.
        assertEquals("55 AA 01 0E 21 64 6C", link.sent());
        drag((SeekBar) view(R.id.sb_speed), 9);
        assertEquals("55 AA 01 0E 22 0A C5", link.sent());
        tapRow(wheel, 3);
        // The next effect frame carries the new lumin 64 and speed 0A instead of the defaults.
        assertEquals("55 AA 03 0E 20 03 64 0A 5E", link.sent());
        view(R.id.fwplay).performClick();
        assertEquals("55 AA 01 0E 29 01 C7", link.sent());
    }

    @Test
    public void scene2_slotsKeepTheirValues_andPlaySendsThem() throws Exception {
        AppInfo.getInstance().seton_line_decive(0x2000);
        // Slot 0 holds its values packed in one int; the taps below turn its top byte to 01 and
        // the next byte to 07, while the low bytes 32 32 stay.
        app.profilesAuto.set(0, 0x00053232);
        start();
        openTab(1);
        MyRadioButton slots = view(R.id.mrb);
        slots.getChildAt(0).performClick();
        // the bars show the slot's own speed and lumin, so saving the slot keeps them
        view(R.id.ffplay).performClick();
        assertEquals("55 AA 01 0E 29 00 C8", link.sent());
        // Play leaves the slot's stored value unchanged.
        assertEquals(0x00053232, (int) app.profilesAuto.get(0));
        ((MyRadioButton) view(R.id.mrb2)).getChildAt(0).performClick();
        assertEquals("55 AA 01 0E 26 01 CA", link.sent());
        assertEquals(0x01053232, (int) app.profilesAuto.get(0));
        tapRow((LoopView) view(R.id.loopView), 2);
        assertEquals("55 AA 03 0E 20 07 32 32 64", link.sent());
        assertEquals("7", ((TextView) slots.getChildAt(0)).getText().toString());
        assertEquals(0x01073232, (int) app.profilesAuto.get(0));
        view(R.id.pbv).performClick();
        // The first press sends every slot in one frame with twelve payload bytes (0C); the second
        // press sends a frame with no payload.
        assertEquals("55 AA 0C 0E 25 32 32 07 01 FF 64 02 00 FF 64 03 00 8A", link.sent());
        view(R.id.pbv).performClick();
        assertEquals("55 AA 00 0E 30 C2", link.sent());
    }
}
