package com.prinobex.music.control;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What IMusicService.getMusicData returns: the current track's title.
 */
public class MusicData implements Parcelable {
    private String title;

    public MusicData(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel in) {
            return new MusicData(in.readString());
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };
}
