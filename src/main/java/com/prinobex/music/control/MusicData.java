package com.prinobex.music.control;

/**
 * What IMusicService.getMusicData returns: the current track's title.
 */
public class MusicData {
    private String title;

    public MusicData(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
