package com.lorvomex.smartbt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prinobex.music.FragmentMusic;

/**
 * Launcher: shows FragmentHome and answers its tabs' calls to the host.
 */
public class ActivityMainmenu1 extends AppCompatActivity implements FragmentHome.OnTabClickListener,
        FragmentLamp.LightNameOnClickListener, FragmentMusic.webOnItemClickListener {

    /** Tab names by the number FragmentHome reports: 0 lamp, 1 warm, 2 music, 3 scene. */
    private static final int[] TAB_NAMES = {R.string.lamp, R.string.color_temp, R.string.music, R.string.scene};
    private SmartBT app;
    /** True while the music tab shows a web page instead of its grid. */
    private boolean webPageShown;

    public static String[] getMusicRequiredPermissions() {
        return FragmentMusic.mPermissions1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SmartBT) getApplicationContext();
        // FragmentHome shows the music tab only when this is 1.
        app.privacyState = PreferenceManager.getDefaultSharedPreferences(this).getInt("privacyState", 0);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentHome()).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.saveParameters();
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
            if (music instanceof FragmentMusic) {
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
