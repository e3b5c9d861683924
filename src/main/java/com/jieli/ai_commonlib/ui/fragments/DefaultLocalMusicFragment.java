/*
 * Lists the phone's music from a JL_MediaPlayer and keeps the highlighted row in step with the
 * player. The player has to be supplied through newInstance before the view is built. onCreateView
 * registers a track-change callback, and onDestroy removes it. Tapping a row points the player at
 * the phone list if it isn't already, plays that index and highlights it. When the player reports
 * a new track, reflesheSelectedMusic finds the matching entry and highlights it.
 */
package com.jieli.ai_commonlib.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.adapters.DefaultMusicAdapter;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.ui.CommonDecoration;
import com.lorvomex.smartbt.SmartBT;

/**
 * 默认本地音乐
 */

public class DefaultLocalMusicFragment extends Jl_BaseFragment {

    private RecyclerView mRecyclerView;
    private DefaultMusicAdapter mMusicAdapter;
    private SmartBT mApplication;
    private JL_MediaPlayer mJL_MediaPlayer;
    /**
     * Runs on every track change, including ones not started from this list, so the highlight
     * follows the player.
     */
    private JL_MediaPlayerCallback jl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            // The adapter is null until onCreateView builds it.
            if (mMusicAdapter != null) {
                reflesheSelectedMusic();
            }
        }
    };

    public static DefaultLocalMusicFragment newInstance(JL_MediaPlayer jl_MediaPlayer) {
        DefaultLocalMusicFragment fragment = new DefaultLocalMusicFragment();
        // The player is stored straight in the field, not in arguments. onCreateView throws if it
        // is null.
        fragment.mJL_MediaPlayer = jl_MediaPlayer;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_local_music, container, false);
        // Checked before the callback is registered or the list is read.
        if (mJL_MediaPlayer == null) {
            throw new IllegalArgumentException("mJL_MediaPlayer 不能为null");
        }

        mJL_MediaPlayer.registerMusicPlayerCallback(jl_mediaPlayerCallback);
        mMusicAdapter = new DefaultMusicAdapter(getContext(), mJL_MediaPlayer.getPhoneMusicList());
        // Runs before setAdapter, so the current track is already highlighted on first layout.
        reflesheSelectedMusic();
        mRecyclerView = view.findViewById(R.id.local_music_rc);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        int rcDecorationHeight = 1;
        int rcDecorationColor = getResources().getColor(R.color.rc_decoration);
        mRecyclerView.addItemDecoration(new CommonDecoration(getContext(), 0, rcDecorationColor, rcDecorationHeight));
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mMusicAdapter);
        mMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mMusicAdapter != null) {
                    // This is a reference comparison. The data is replaced only when the player
                    // holds a different list object, so position indexes the phone list that this
                    // adapter shows.
                    if (mJL_MediaPlayer.getData() != mJL_MediaPlayer.getPhoneMusicList()) {
                        mJL_MediaPlayer.setData(mJL_MediaPlayer.getPhoneMusicList());
                    }
                    mJL_MediaPlayer.play(position);
                    mMusicAdapter.setSelectedMusic(position);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title is changed only inside FragmentContainerActivity.
        if (getActivity() != null && getActivity() instanceof FragmentContainerActivity) {
            getActivity().setTitle(getString(R.string.local_music));
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView. mJL_MediaPlayer must be non-null here.
        mJL_MediaPlayer.unregisterMusicPlayerCallback(jl_mediaPlayerCallback);
        super.onDestroy();
    }

    /**
     * 刷新选中本地音乐列表
     */
    public void reflesheSelectedMusic() {
        if (mJL_MediaPlayer != null && mMusicAdapter != null) {
            Music currentMusic = mJL_MediaPlayer.getCurrentPlayMusic();
            if (currentMusic != null && mMusicAdapter.getData() != null) {
                for (Music localMusicInfo : mMusicAdapter.getData()) {
                    // Both title and id must match, and the first match wins. For example, current
                    // {5, "A"} selects the entry {5, "A"}, not {5, "B"}. If nothing matches, the
                    // previous highlight stays.
                    if (localMusicInfo.getTitle().equals(currentMusic.getTitle()) && localMusicInfo.getId() == currentMusic.getId()) {
                        mMusicAdapter.setSelectedMusic(localMusicInfo);
                        break;
                    }
                }
            }
        }
    }
}
