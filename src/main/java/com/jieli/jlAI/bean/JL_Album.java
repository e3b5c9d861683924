/*
 * Groups a list of JL_Music under an id and a name; the id is kept as text, so setId(42L) stores
 * "42".
 */
package com.jieli.jlAI.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑：一组音乐
 */
public class JL_Album {
    private String id;
    private String name;
    private ArrayList<JL_Music> musicList;

    public void setId(long id) {
        this.id = String.valueOf(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMusicList(ArrayList<JL_Music> musicList) {
        this.musicList = musicList;
    }

    /**
     * Returns the list given to setMusicList, or null if it was never set.
     */
    public List<JL_Music> getMusicList() {
        return musicList;
    }
}
