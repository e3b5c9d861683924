/*
 * Builds the launcher activity under Robolectric and checks its third tab, which is the scene tab
 * until the privacy prompt is accepted and the music tab after. setUp empties the shared PlayList,
 * and start builds the activity and drains the looper. startWithMusic first stores an accepted
 * privacy state and a last device address, grants the music permissions, fills the fake media
 * store with two playable songs and starts a MusicService for the activity to bind to. Tabs are
 * switched through the TabHost, and the shown tab fragment is looked up inside the root fragment's
 * child manager.
 */
package com.prinobex.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jieli.audio.media_player.FakeMediaStore;
import com.lorvomex.smartbt.ActivityMainmenu1;
import com.lorvomex.smartbt.R;
import com.lorvomex.smartbt.SmartBT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The music tab in the launcher as the app opens it: privacy prompt, permissions, phone songs, web sites */
@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {

    private SmartBT app;
    private ActivityMainmenu1 activity;
    private MusicService service;

    @Before
    public void setUp() {
        app = (SmartBT) RuntimeEnvironment.getApplication();
        // PlayList.instance is shared across tests, so files left by an earlier test are cleared.
        PlayList.instance.files.clear();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void start() {
        activity = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
        idle(0);
    }

    /** A later start: privacy accepted before, storage granted, the store's songs playable, the service running */
    private void startWithMusic(String lastAddress) {
        // commit writes synchronously, so loadParameters on the next line reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("privacyState", 1)
                .putString("lastAddress", lastAddress).commit();
        app.loadParameters();
        shadowOf(app).grantPermissions(FragmentMusic.mPermissions1);
        // the phone's two songs
        FakeMediaStore.install(new Object[]{21L, "Morning", "Ann", "Dawn", 3L, 1, 10000L},
                new Object[]{22L, "Evening", "Bob", "Dusk", 4L, 2, 10000L});
        // Registers a 10000 ms entry with no preparation delay for store ids 21 and 22; a
        // throwaway AudioFile with only its id set builds the URI to register.
        for (long id = 21; id <= 22; id++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, new AudioFile(id, "", "", 0, 0, "", 0).getUri()),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
        // This must happen before start, so that the activity's bindService reaches this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        start();
    }

    private TabHost tabs() {
        return activity.findViewById(android.R.id.tabhost);
    }

    /** Shows the tab as a click on its indicator does; returns the tab's id. */
    private String openTab(int index) {
        tabs().setCurrentTab(index);
        idle(0);
        // The tag shows which tab now sits at index 2: Scene before privacy is accepted, Music
        // after.
        return tabs().getCurrentTabTag();
    }

    private Fragment shownTab() {
        // The tabs live in a fragment that fills the content view, so the tab fragment is found in
        // that fragment's child manager under realtabcontent.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private void answerPrivacy(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    @Test
    public void privacyAccepted_addsTheMusicTab_getsItsPermissions_andIsKept() {
        start();
        // Before the prompt is answered, the third tab is still the scene tab.
        assertEquals("Scene", openTab(2));
        answerPrivacy(DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FragmentMusic.RC_MUSIC, request.requestCode);
        assertArrayEquals(FragmentMusic.mPermissions1, request.requestedPermissions);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        assertEquals("Music", openTab(2));
        assertTrue(shownTab() instanceof FragmentMusic);
        // granted, the tab builds its song list instead of the permission hint
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fileListView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.permission).getVisibility());

        // Resetting the field and reloading proves the accepted state was saved to preferences.
        app.privacyState = 0;
        app.loadParameters();
        assertEquals(1, app.privacyState);
        Robolectric.buildActivity(ActivityMainmenu1.class).setup();
        // Only the first launch's dialog has been shown, so the second launch did not prompt
        // again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyDeclined_keepsTheTabAway_andIsNotAskedAgain() {
        start();
        answerPrivacy(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Scene", openTab(2));
        // Once privacy is declined, the activity never asks for the music permissions.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        app.loadParameters();
        activity = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Scene", openTab(2));
    }

    @Test
    public void phoneSongs_listedFromTheStore_andATapPlaysAndOpensThePlayer() {
        startWithMusic("");
        openTab(2);
        ListView list = activity.findViewById(R.id.fileListView);
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        assertEquals("Evening", name.getText().toString());

        // A null view is accepted; position 1 is the second song, Evening.
        list.performItemClick(null, 1, 1);
        idle(0);
        assertEquals(MusicService.State.Playing, service.mState);
        assertEquals("Evening", PlayList.instance.getCurrent().getTitle());
        // The tap starts the player activity; building it from that intent checks that the screen
        // shows the song now playing.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMusicPlay.class.getName(), opened.getComponent().getClassName());
        ActivityMusicPlay player = Robolectric.buildActivity(ActivityMusicPlay.class, opened).setup().get();
        idle(100);
        assertEquals("Evening", ((TextView) player.findViewById(R.id.playingName)).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void webSite_tappedLoadsItsPage_stopsPlayback_andBackReturnsToTheSites() throws Exception {
        // in China, with a lamp known, the tab shows the web sites instead of the phone's songs
        startWithMusic("00:11:22:33:44:55");
        openTab(2);
        // Playback starts first, so the test can see that opening a site stops it.
        PlayList.instance.setNextItem(0);
        app.mService.processPlayNowRequest();
        idle(0);
        assertEquals(MusicService.State.Playing, service.mState);

        GridView sites = activity.findViewById(R.id.gv_web);
        assertEquals(View.VISIBLE, sites.getVisibility());
        // Position 1 picks the second site in the grid.
        sites.performItemClick(sites.getChildAt(1), 1, 1);
        idle(0);
        WebView page = activity.findViewById(R.id.webView);
        assertEquals("http://music.baidu.com/", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(MusicService.State.Stopped, service.mState);

        // onKeyDown returns true because the open page takes the back key, hiding itself and
        // showing the site grid again.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, sites.getVisibility());
    }
}
