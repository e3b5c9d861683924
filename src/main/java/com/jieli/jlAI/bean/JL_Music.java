/*
 * Holds one song's text details, its url, its cover url and its duration, each with a getter and
 * setter; toString prints all seven fields for logs.
 */
package com.jieli.jlAI.bean;

/**
 * 音乐信息
 */
public class JL_Music {
    /**
     * Kept as text: setId(123L) stores "123", the same value as setId("123").
     */
    private String id;
    private String title;
    private String artist;
    private String album;
    private String url;
    private String coverUrl;
    /**
     * An int with no unit fixed in this class, while Music keeps its duration as a long in
     * milliseconds.
     */
    private int duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId(long id) {
        this.id = String.valueOf(id);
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

    public String getAlbum() {
        return album;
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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * String fields print inside single quotes, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "JL_Music{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", url='" + url + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", duration=" + duration +
                '}';
    }
}
