/*
 * Converts tracks and radio entries from the Ximalaya open SDK into lists of URLs or JL_Music
 * beans. It also fetches an album's tracks asynchronously to fill a SpeechAiResult. getAlbumTrack
 * feeds the fetched tracks through trackToMusic and then reports to the listener from one of the
 * two SDK callbacks. For track playback URLs, the 64 variant is preferred over the 32 one.
 */
package com.jieli.jlAI.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiMaLaYaUtil {
    /**
     * Tracks with neither URL are skipped, so the result can be shorter than the input. Unlike
     * trackToMusic, there is no null check on the list here, so the caller must pass a non-null
     * list.
     */
    public static List<URL> trackToUrl(List<Track> tracks) {
        List<URL> urls = new ArrayList<>();
        for (Track track : tracks) {
            try {
                if (!TextUtils.isEmpty(track.getPlayUrl64())) {
                    urls.add(new URL(track.getPlayUrl64()));
                } else if (!TextUtils.isEmpty(track.getPlayUrl32())) {
                    urls.add(new URL(track.getPlayUrl32()));
                }
            } catch (MalformedURLException e) {
                // A malformed URL drops only that track, and the loop continues with the next one.
                e.printStackTrace();
            }
        }
        return urls;
    }

    public static List<JL_Music> trackToMusic(List<Track> tracks) {
        List<JL_Music> musicBeans = new ArrayList<>();
        // A null list yields an empty list rather than null.
        if (tracks != null) {
            for (Track track : tracks) {
                JL_Music musicBean = new JL_Music();
                musicBean.setId(track.getDataId());
                if (track.getAlbum() != null) {
                    musicBean.setAlbum(track.getAlbum().getAlbumTitle());
                }
                if (track.getAnnouncer() != null) {
                    musicBean.setArtist(track.getAnnouncer().getNickname());
                }
                musicBean.setCoverUrl(track.getCoverUrlLarge());
                // The duration is scaled by 1000, so a track reporting 180 gets 180000 in the
                // bean.
                musicBean.setDuration(track.getDuration() * 1000);
                musicBean.setTitle(track.getTrackTitle());
                if (!TextUtils.isEmpty(track.getPlayUrl64())) {
                    musicBean.setUrl(track.getPlayUrl64());
                } else {
                    // Unlike trackToUrl, the track is kept even when both URLs are empty, and the
                    // bean then gets the possibly empty 32 URL.
                    musicBean.setUrl(track.getPlayUrl32());
                }
                musicBeans.add(musicBean);
            }
        }
        return musicBeans;
    }

    /**
     * Each radio maps to a bean with the radio name as title, the program name as artist and the
     * 64 TS stream as URL, and no duration is set. A null list yields an empty list.
     */
    public static List<JL_Music> RadioToMusic(List<Radio> radios) {
        List<JL_Music> musicBeans = new ArrayList<>();
        if (radios != null) {
            for (Radio radio : radios) {
                JL_Music music = new JL_Music();
                music.setId(radio.getDataId());
                music.setTitle(radio.getRadioName());
                music.setArtist(radio.getProgramName());
                music.setCoverUrl(radio.getCoverUrlLarge());
                music.setUrl(radio.getRate64TsUrl());
                music.setId(radio.getDataId());
                musicBeans.add(music);
            }
        }
        return musicBeans;
    }

    /**
     * 获取专辑中的曲目
     *
     * @param album    专辑信息
     */
    public static void getAlbumTrack(Album album, SpeechAiResult result, StringBuilder msg, INluHandler.HandlerResultListener listener) {
        Map<String, String> map = new HashMap<>();
        // The album id is sent as a string under album_id, which is the only request parameter.
        map.put("album_id", album.getId() + "");
        // The request completes asynchronously, so the listener is called later from the SDK
        // callback, not before this method returns.
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                // An empty track list is treated as a failure and routed to onError with code 0
                // and an empty message.
                if (trackList != null && trackList.getTracks().size() > 0) {
                    // On success the result code is set to 1, and the album title is appended to
                    // the caller's msg, so any text already in msg stays in front of it.
                    result.setObject(CommonUtil.covertFromJLMusicList(album.getId(), trackToMusic(trackList.getTracks())));
                    result.setResult(1);
                    msg.append("为你找到:").append(album.getAlbumTitle());
                    result.setMessage(msg.toString());
                    listener.onResult(result);
                } else {
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String message) {
                result.setResult(0);
                result.setCode(code);
                // Only the secret-key error code gets its own message. Every other code, including
                // the 0 passed for an empty list, reports an empty search result.
                if (code == CodeUtil.CODE_XMLY_SECRET_KEY_ERROR) {
                    msg.append("获取密钥出错");
                } else {
                    msg.append("搜索结果为空");
                }
                result.setMessage(msg.toString());
                listener.onResult(result);
            }
        });
    }


}
