package com.jieli.audio.media_player;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of Music on the phone with a MediaPlayer. The list is set with setData; the phone's
 * own songs come from MediaStore through getPhoneMusicList. Callbacks arrive on the thread that
 * built the player (it needs a Looper).
 * <p>
 * A user's next/prev and the end of a song go on around the list, wrapping at its ends. A song
 * played with play(Music) that is not in the list stops at its end.
 */
public class JL_MediaPlayer {
    private static final String TAG = "JL_MediaPlayer";
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;

    private final Context mContext;
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final List<JL_MediaPlayerCallback> mCallbacks = new ArrayList<>();
    /**
     * Filled from MediaStore on first use, and again while it is empty; always the same instance.
     */
    private final List<Music> mPhoneMusicList = new ArrayList<>();
    private List<Music> mData = new ArrayList<>();
    /**
     * Position of mCurrentMusic in mData, -1 when it is not in the list.
     */
    private int mIndex = -1;
    private Music mCurrentMusic;
    private int mState = STATE_IDLE;
    /**
     * Whether a song being prepared starts once ready; cleared by pause().
     */
    private boolean mPlayWhenPrepared;

    public JL_MediaPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mState = STATE_PREPARED;
                if (mPlayWhenPrepared) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onSongEnd();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "error " + what + "/" + extra + " playing " + (mCurrentMusic != null ? mCurrentMusic.getUrl() : null));
                mMediaPlayer.reset();
                mState = STATE_IDLE;
                mPlayWhenPrepared = false;
                return true;
            }
        });
    }

    public void registerMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    public List<Music> getData() {
        return mData;
    }

    /**
     * Replaces the play list (kept by reference). The current song goes on; its position is looked
     * up in the new list.
     */
    public void setData(List<Music> data) {
        mData = data != null ? data : new ArrayList<Music>();
        mIndex = mCurrentMusic != null ? mData.indexOf(mCurrentMusic) : -1;
    }

    /**
     * The phone's songs (MediaStore audio marked as music), the same list instance on every call.
     * Empty without the storage permission; queried again on a later call while empty.
     */
    public List<Music> getPhoneMusicList() {
        if (mPhoneMusicList.isEmpty()) {
            loadPhoneMusic();
        }
        return mPhoneMusicList;
    }

    private void loadPhoneMusic() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = mContext.getContentResolver().query(uri, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                Music music = new Music();
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                music.setId(id);
                music.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                music.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                music.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                music.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                music.setUrl(ContentUris.withAppendedId(uri, id).toString());
                mPhoneMusicList.add(music);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the phone's music: " + e.getMessage());
        }
    }

    public Music getCurrentPlayMusic() {
        return mCurrentMusic;
    }

    /**
     * The current song's title, "" when there is none.
     */
    public String getCurrentMusicName() {
        return mCurrentMusic != null && mCurrentMusic.getTitle() != null ? mCurrentMusic.getTitle() : "";
    }

    /**
     * True while playing, and while a song is being prepared to play.
     */
    public boolean isPlaying() {
        if (mState == STATE_PREPARING) {
            return mPlayWhenPrepared;
        }
        return mState == STATE_PREPARED && mMediaPlayer.isPlaying();
    }

    /**
     * Plays the song at position in the list; positions outside it are ignored.
     */
    public void play(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mIndex = position;
        load(mData.get(position));
    }

    /**
     * Plays music, which need not be in the list.
     */
    public void play(Music music) {
        if (music == null) {
            return;
        }
        mIndex = mData.indexOf(music);
        load(music);
    }

    /**
     * Resumes the current song, or starts the list from its first song when none was chosen.
     */
    public void play() {
        if (mState == STATE_PREPARED) {
            if (!mMediaPlayer.isPlaying()) {
                start();
            }
        } else if (mState == STATE_PREPARING) {
            mPlayWhenPrepared = true;
        } else if (mCurrentMusic != null) {
            load(mCurrentMusic);
        } else {
            play(0);
        }
    }

    public void pause() {
        if (mState == STATE_PREPARED && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else if (mState == STATE_PREPARING && mPlayWhenPrepared) {
            mPlayWhenPrepared = false;
        }
    }

    public void playOrPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void playNext() {
        int size = mData.size();
        if (size == 0) {
            return;
        }
        play((mIndex + 1) % size);
    }

    public void playPrev() {
        int size = mData.size();
        if (size == 0) {
            return;
        }
        play(mIndex > 0 ? mIndex - 1 : size - 1);
    }

    private void onSongEnd() {
        for (JL_MediaPlayerCallback callback : callbacks()) {
            callback.onMusicCompletion();
        }
        if (mIndex >= 0) {
            play((mIndex + 1) % mData.size());
        }
    }

    private void load(Music music) {
        mCurrentMusic = music;
        mMediaPlayer.reset();
        mState = STATE_IDLE;
        mPlayWhenPrepared = true;
        for (JL_MediaPlayerCallback callback : callbacks()) {
            callback.onMusicChanged(music);
        }
        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(music.getUrl()));
            mMediaPlayer.prepareAsync();
            mState = STATE_PREPARING;
        } catch (Exception e) {
            Log.e(TAG, "can't play " + music.getUrl() + ": " + e);
            mMediaPlayer.reset();
            mPlayWhenPrepared = false;
        }
    }

    private void start() {
        mMediaPlayer.start();
        mPlayWhenPrepared = false;
        for (JL_MediaPlayerCallback callback : callbacks()) {
            callback.onMusicPlay();
        }
    }

    /**
     * A copy, so a callback may unregister itself while being called.
     */
    private List<JL_MediaPlayerCallback> callbacks() {
        return new ArrayList<>(mCallbacks);
    }
}
