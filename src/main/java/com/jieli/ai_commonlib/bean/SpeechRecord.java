/*
 * One row of the conversation list, built through setters: the type, the speaker's name, the text,
 * a timestamp, whether to show the logo and, for a song card, the songs.
 */
package com.jieli.ai_commonlib.bean;

import com.jieli.audio.media_player.Music;

import java.util.List;

/**
 * One entry of the conversation records. type: 0 the user, 1 the robot, 2 a card of songs
 * (musicList).
 */
public class SpeechRecord {
    private int type;
    private String userName;
    private String text;
    private long time;
    private boolean showLogo;
    /**
     * Kept by reference, so later changes to the passed list show in the record.
     */
    private List<Music> musicList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
    }
}
