package com.lorvomex.smartbt;

import androidx.appcompat.app.AppCompatActivity;

import com.prinobex.music.FragmentMusic;

public class ActivityMainmenu1 extends AppCompatActivity {

    public static String[] getMusicRequiredPermissions() {
        return FragmentMusic.mPermissions1;
    }
}
