/*
 * Turns a list of search-result songs into a JL_Album of playable tracks by fetching each song's
 * details one at a time. run resets the state and calls checkSongList, which advances songIndex
 * and issues one getSongInfo request. That request's success or error callback calls checkSongList
 * again, so requests run in sequence. When the index passes the end, the collected tracks are
 * shuffled and reported through the listener.
 */
package com.jieli.jlAI.util;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.bdmusic.BdTrackInfo;
import com.jieli.jlAI.bean.bdmusic.BitrateBean;
import com.jieli.jlAI.bean.bdmusic.SongBean;
import com.jieli.jlAI.bean.bdmusic.SonginfoBean;
import com.jieli.jlAI.interfaces.IDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取音乐列表
 *
 */

public class GetBaiduMusicList extends Thread {
    private IDataListener<JL_Album> listener;
    private List<SongBean> songList;
    private List<JL_Music> musicList;
    /**
     * Starts at -1 so the first increment in checkSongList points at element 0.
     */
    private int songIndex = -1;
    private String TAG = "GetBaiduMusicList";

    public GetBaiduMusicList(List<SongBean> songList, IDataListener<JL_Album> listener) {
        this.songList = songList;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        // musicList has to be created before checkSongList runs, because that method reads its
        // size.
        songIndex = -1;
        musicList = new ArrayList<>();

        checkSongList();
    }

    private void getTracksForBaiDu(SongBean bean) {     //百度音乐
        if (bean != null) {
            BaiduMusicUtil.getSongInfo(bean.getSongid(), new IDataListener<BdTrackInfo>() {
                @Override
                public void onSuccess(BdTrackInfo info) {
                    // Only replies whose error_code is 22000 and that carry both song info and
                    // bitrate data become tracks; anything else is dropped without a report and
                    // the chain moves on.
                    if (info != null && info.getError_code() == 22000) {
                        SonginfoBean songInfo = info.getSonginfo();
                        BitrateBean bitrate = info.getBitrate();
                        if (songInfo != null && bitrate != null) {
                            JL_Music music = new JL_Music();
                            long id = 0;
                            try {
                                // song_id is parsed as a long; if parsing fails or the value is 0,
                                // the id is left unset on the track.
                                id = Long.valueOf(songInfo.getSong_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (id != 0) {
                                music.setId(id);
                            }
                            // pic_radio is preferred for the cover, and pic_big is used when
                            // pic_radio is null or empty.
                            String coverUrl = songInfo.getPic_radio();
                            if (TextUtils.isEmpty(coverUrl)) {
                                coverUrl = songInfo.getPic_big();
                            }
                            music.setCoverUrl(coverUrl);
                            music.setTitle(songInfo.getTitle());
                            music.setAlbum(songInfo.getAlbum_title());
                            music.setArtist(songInfo.getAuthor());
                            music.setSize(bitrate.getFile_size());
                            music.setDuration(bitrate.getFile_duration());
                            music.setUrl(bitrate.getFile_link());
                            if (musicList != null) {
                                musicList.add(music);
                            }
                        }
                    }
                    // Advancing from inside the callback is what triggers the next request.
                    // Success and error both continue, so one failing song does not stop the rest
                    // of the list.
                    checkSongList();
                }

                @Override
                public void onError(int code, String msg) {
                    Debug.w(TAG, "-getTrackForBaiDu- failed, code : " + code + " ,message : " + msg);
                    checkSongList();
                }
            });
        }
    }

    private void checkSongList() {     //百度音乐
        songIndex++;
        // A null songList finishes at once with the empty-result error.
        if (songList == null || songIndex >= songList.size()) {
            if (musicList.size() > 0) {
                // The album takes its id and name from the first track after shuffling, so both
                // can vary between runs when tracks come from different albums.
                Collections.shuffle(musicList);
                JL_Music music = musicList.get(0);
                JL_Album album = new JL_Album();
                album.setId(music.getId());
                album.setName(music.getAlbum());
                album.setMusicList((ArrayList) musicList);
                if (listener != null) {
                    listener.onSuccess(album);
                }
            } else {
                if (listener != null) {
                    listener.onError(CodeUtil.CODE_EMPTY_RESULT, CodeUtil.translateCode(CodeUtil.CODE_EMPTY_RESULT));
                }
            }
            return;
        }
        getTracksForBaiDu(songList.get(songIndex));
    }


}
