/*
 * Resolves a list of JL_Music entries into playable tracks on a worker thread. Only the entries'
 * ids are read. All ids go to a single batched Analysis.playSong call, results with a non-empty
 * url are kept, and they are delivered as a new list. stopRun may be called from another thread,
 * but the flag is checked only after the blocking call returns. So stopping does not cut the
 * request short; it turns the outcome into a parameter error.
 */
package com.jieli.jl_ai_oldtree.task;

import android.text.TextUtils;
import android.util.Log;

import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jl_ai_oldtree.SpeechAiManager;
import com.jieli.jl_ai_oldtree.util.ImplUtil;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.valdelix.talk.Analysis;
import com.valdelix.talk.AnalysisResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequestMusicMsgList extends Thread {
    private String tag = this.getClass().getSimpleName();
    private List<JL_Music> musicList;
    /**
     * Read once, when the task is constructed. A later change to the static field is not seen, and
     * a null there leads to a parameter error in run.
     */
    private Analysis mAnalysis = SpeechAiManager.mAnalysis;
    private IDataListener<List<JL_Music> > mMusicIDataListener;
    /**
     * Volatile, so a stopRun call from another thread is seen by the worker when it checks the
     * flag.
     */
    private volatile boolean isStop;
    public RequestMusicMsgList(List<JL_Music> musicList, IDataListener<List<JL_Music> > listener) {
        this.musicList = musicList;
        mMusicIDataListener = listener;
    }

    @Override
    public synchronized void start() {
        // Clears any earlier stop request before the thread begins. A Thread can be started only
        // once, so this runs at most once per task.
        isStop = false;
        super.start();
    }

    @Override
    public void run() {
        if(null != mAnalysis && null != musicList && musicList.size() > 0) {
            getOldTreeSongInfo(musicList);
        }else{
            if(null != mMusicIDataListener )
                mMusicIDataListener.onError(OldTreeCode.CODE_PARAMS_ERROR, OldTreeCode.translateCode(OldTreeCode.CODE_PARAMS_ERROR));
            return;
        }
    }

    public synchronized void  stopRun(){
        isStop = true;
    }

    private void getOldTreeSongInfo(List<JL_Music> musics) {

        Log.e(tag, "------------------------------getOldTreeSongInfo-------------------------- music : " + musics.size());
        long begin = new Date().getTime();
        if (null != mAnalysis && null != musics && musics.size() > 0 ) {

            // Ids keep the input order. A null id is passed on to playSong as it is.
            String[] songIds = new String[musics.size()];

            for (int i = 0; i < songIds.length; i++) {
                songIds[i] = musics.get(i).getId();
            }
            AnalysisResult[] results = mAnalysis.playSong(songIds,5000,3);

            Log.e(tag, "-getOldTreeSongInfo- music  size: \talbumId=" + musics.get(0).getAlbum()+"\t"
                    +(results == null ? " result is null" :"result len="+results.length)
                    + " \ttake time="+(new Date().getTime()-begin)+"\tisStop="+isStop);

            // Stop is honoured only here. A stopped task, a null result and an empty result all
            // become the same parameter error.
            if (results != null && results.length >= 1 && !isStop) {

                List<JL_Music> playableList = new ArrayList<>();
                for (AnalysisResult result : results) {
                    // Results without a url are dropped, so the delivered list can be shorter than
                    // the input and no longer matches its positions.
                    if (result != null && !TextUtils.isEmpty(result.getSongUrl())) {
                        JL_Music music = new JL_Music();
                        // A digit-only id is parsed to a long; any other id falls back to the
                        // result's hash code. For example "123" becomes 123, while "a12" gets the
                        // hash code.
                        if(!TextUtils.isEmpty(result.getSongId()) && android.text.TextUtils.isDigitsOnly(result.getSongId())){
                            music.setId(Long.valueOf(result.getSongId()));
                        }else{
                            music.setId(result.hashCode());
                        }

                        music.setArtist(result.getSongAuthor());
                        music.setCoverUrl(ImplUtil.getCoverUrl(result));
                        music.setTitle(result.getSongName());
                        music.setUrl(result.getSongUrl());
                        music.setDuration(result.getSongTimeLen());
                        playableList.add(music);
                    }
                }

                // A batch in which nothing is playable reports the same parameter error as bad
                // input, so callers cannot tell the two apart.
                if(mMusicIDataListener != null && playableList.size() < 1){
                    mMusicIDataListener.onError(OldTreeCode.CODE_PARAMS_ERROR, OldTreeCode.translateCode(OldTreeCode.CODE_PARAMS_ERROR));
                }else if(mMusicIDataListener != null){
                    mMusicIDataListener.onSuccess(playableList);
                }

            }else{
                if(null != mMusicIDataListener )
                    mMusicIDataListener.onError(OldTreeCode.CODE_PARAMS_ERROR, OldTreeCode.translateCode(OldTreeCode.CODE_PARAMS_ERROR));
                return;
            }
        }
    }

}
