/*
 * Builds an album playlist on a worker thread from an earlier AnalysisResult. run reads the album
 * id, looks the album up with queryAlbum, turns its song ids into JL_Music entries and delivers
 * them in a JL_Album. Only the entry that matches the result's own song id gets full details
 * (title, url, cover, duration). The others carry just an id and the album name, the kind of
 * id-only list that RequestMusicMsgList resolves by id. Every failure path reports
 * CODE_EMPTY_RESULT.
 */
package com.jieli.jl_ai_oldtree.task;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.util.ImplUtil;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.valdelix.talk.AlbumResult;
import com.valdelix.talk.Analysis;
import com.valdelix.talk.AnalysisResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetOldTreeMusicList extends Thread {
    private IDataListener<JL_Album> listener;


    private Analysis mAnalysis;
    private List<JL_Music> musicList;
    private AnalysisResult mAnalysisResult;
    private String[] songIdArray;
    private int index = -1;
    /**
     * Set from the album lookup in run and copied into every entry, so the album's name can later
     * be read back from any song.
     */
    private String albumName;


    public GetOldTreeMusicList(Analysis analysis, AnalysisResult analysisResult, IDataListener<JL_Album> listener){
        this.mAnalysis = analysis;
        this.mAnalysisResult = analysisResult;
        this.listener = listener;
    }

    @Override
    public void run() {

        // If either input is null the outcome is an empty-result error, not the parameter error
        // the other tasks use.
        if(null != mAnalysis && mAnalysisResult != null){
            String albumId = mAnalysisResult.getAlbumId();
            Debug.i("zzc","mAlbumId : "+albumId);

            long begin = new Date().getTime();
            // Only an empty or all-zero id is rejected here; a non-numeric id still goes on to the
            // query.
            if(TextUtils.isEmpty(albumId) || albumId.matches("0+")){
                if(listener != null)
                    listener.onError(OldTreeCode.CODE_EMPTY_RESULT, OldTreeCode.translateCode(OldTreeCode.CODE_EMPTY_RESULT));
                return;
            }
            // Blocking network lookup. A null reply ends the task with an empty-result error.
            AlbumResult albumResult = mAnalysis.queryAlbum(albumId,5000,3);
            if(albumResult == null){
                if(listener != null)
                    listener.onError(OldTreeCode.CODE_EMPTY_RESULT, OldTreeCode.translateCode(OldTreeCode.CODE_EMPTY_RESULT));
                return;
            }
            String author = albumResult.getAuthor();
            albumResult.getSmallPicUrl();
            String bigPicUrl = albumResult.getBigPicUrl();
            albumName = albumResult.getName();
            // Used only to pick which album entry gets the full details from the analysis result.
            String playSongId = mAnalysisResult.getSongId();
            Debug.i("zzc","author : "+author+" ,playSongId : "+playSongId+" ,bigPicUrl : "+bigPicUrl+" ,albumName : "+albumName
            +"\ttake time ="+(new Date().getTime()-begin));

            String[] songIds = albumResult.getSongId();
            if(null != songIds){
                musicList = new ArrayList<>();
                for(String songId : songIds){
                    // Null or empty ids are skipped and do not count toward the 15-entry limit.
                    if(null != songId && songId.length() > 0){
                        Debug.i("zzc","songId : "+songId);
                        JL_Music music = new JL_Music();
                        music.setAlbum(albumName);
                        // Plain string comparison. For example, with album ids ["a","b"] and
                        // playSongId "b", only the second entry gets title, url and cover; "a"
                        // keeps only its id.
                        if(songId.equals(playSongId)) {
                            music.setId(mAnalysisResult.getSongId());
                            music.setArtist(mAnalysisResult.getSongAuthor());
                            music.setCoverUrl(ImplUtil.getCoverUrl(mAnalysisResult));
                            music.setTitle(mAnalysisResult.getSongName());
                            music.setUrl(mAnalysisResult.getSongUrl());
                            music.setDuration(mAnalysisResult.getSongTimeLen());
                        }else{
                            music.setId(songId);
                        }

                        // at most 15 songs are taken from the album
                        if(null != musicList && musicList.size() < 15){
                            musicList.add(music);
                        }else{
                            // With 20 valid ids, the first 15 are added and the 16th triggers this
                            // break, so the rest are never examined.
                            break;
                        }

                    }
                }

                // The list can still be empty here if every id in the array was null or empty.
                if (musicList != null && musicList.size() > 0) {
                    Debug.i("zzc", "-send result- size : " + musicList.size());
                    JL_Music music = musicList.get(0);
                    JL_Album album = new JL_Album();
                    // The album id is taken from the first song's id, not from albumId, and the
                    // name from that song's album field.
                    album.setId(music.getId());
                    album.setName(music.getAlbum());
                    // The cast works because musicList was created as an ArrayList above.
                    album.setMusicList((ArrayList<JL_Music>) musicList);
                    if(listener != null)
                        listener.onSuccess(album);
                } else {
                    Debug.i("zzc", "-send error-");
                    if(listener != null)
                        listener.onError(OldTreeCode.CODE_EMPTY_RESULT, OldTreeCode.translateCode(OldTreeCode.CODE_EMPTY_RESULT));
                }

            }else{
                // The album reply had no song id array at all.
                Debug.i("zzc", "-send error-");
                if(listener != null)
                    listener.onError(OldTreeCode.CODE_EMPTY_RESULT, OldTreeCode.translateCode(OldTreeCode.CODE_EMPTY_RESULT));
            }

       }else{
            if(listener != null)
                listener.onError(OldTreeCode.CODE_EMPTY_RESULT, OldTreeCode.translateCode(OldTreeCode.CODE_EMPTY_RESULT));
        }
    }

    private void getOldTreeSongInfo(String songId) {
        if (null != mAnalysis && !TextUtils.isEmpty(songId) ) {
            Debug.i("zzc", "-getOldTreeSongInfo- songId : " + songId);

            AnalysisResult result = null;
            if(result != null){
                JL_Music music = new JL_Music();
                music.setId(result.getSongId());
                music.setAlbum(albumName);
                music.setArtist(result.getSongAuthor());
                music.setCoverUrl(ImplUtil.getCoverUrl(result));
                music.setTitle(result.getSongName());
                music.setUrl(result.getSongUrl());
                music.setDuration(result.getSongTimeLen());

                if(musicList != null)
                    musicList.add(music);
            }

        }

        checkSongIdArray();
    }

    private synchronized void checkSongIdArray() {
        index++;
        if(null == songIdArray || (songIdArray != null && index >= songIdArray.length) ){
            if (musicList != null && musicList.size() > 0) {
                Debug.i("zzc", "-send result- size : " + musicList.size());
                JL_Music music = musicList.get(0);
                JL_Album album = new JL_Album();
                album.setId(music.getId());
                album.setName(music.getAlbum());
                album.setMusicList((ArrayList<JL_Music>) musicList);
                if(listener != null)
                    listener.onSuccess(album);
            } else {
                Debug.i("zzc", "-send error-");
                if(listener != null)
                    listener.onError(OldTreeCode.CODE_EMPTY_RESULT, OldTreeCode.translateCode(OldTreeCode.CODE_EMPTY_RESULT));
            }

        }else{
            getOldTreeSongInfo(songIdArray[index]);
        }

    }

}
