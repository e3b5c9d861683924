package com.jieli.audio.media_player;

/**
 * A song for JL_MediaPlayer: from the phone's MediaStore (url is its content:// URI) or from the
 * voice assistant (url is a stream).
 */
public class Music {
    private long id;
    private String title;
    private String artist;
    private String album;
    private String url;
    private String coverUrl;
    /**
     * Milliseconds.
     */
    private long duration;
    /**
     * 0 the phone's music, 1 a list from the assistant, 2 a single song from the assistant.
     */
    private int local;
    private boolean selected;
    private boolean collect;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }
}
