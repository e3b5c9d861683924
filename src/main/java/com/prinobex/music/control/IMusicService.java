package com.prinobex.music.control;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of com.prinobex.music.MusicService, in the shape aidl gives it. The service is
 * local, so the Stub is the only side.
 */
public interface IMusicService extends IInterface {

    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "com.prinobex.music.control.IMusicService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service runs in the app's process: the binder is the service's own object. */
        public static IMusicService asInterface(IBinder obj) {
            return obj == null ? null : (IMusicService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void processStopRequest() throws RemoteException;

    void processPlayNowRequest() throws RemoteException;

    void processPlayPauseRequest() throws RemoteException;

    int getPosition() throws RemoteException;

    void setPosition(int seekTo) throws RemoteException;

    /** MusicService.State ordinal: 0 stopped, 1 preparing, 2 playing, 3 paused. */
    int getState() throws RemoteException;

    MusicData getMusicData() throws RemoteException;

    void stop() throws RemoteException;

    String getCurDisplayStr() throws RemoteException;

    Uri getAlbumUri() throws RemoteException;

    void processPlayPrevRequest() throws RemoteException;

    void setRepeat(int repeat) throws RemoteException;

    void setShuffle(int shuffle) throws RemoteException;

    String getCurTitle() throws RemoteException;

    String getCurArtist() throws RemoteException;
}
