package com.prinobex.music.control;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of com.prinobex.music.MusicService, in the form aidl generates (Stub and Proxy),
 * written by hand.
 */
public interface IMusicService extends IInterface {

    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "com.prinobex.music.control.IMusicService";
        static final int TRANSACTION_processStopRequest = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_processPlayNowRequest = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_processPlayPauseRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setPosition = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getMusicData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getCurDisplayStr = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getAlbumUri = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_processPlayPrevRequest = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setRepeat = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setShuffle = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getCurTitle = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getCurArtist = IBinder.FIRST_CALL_TRANSACTION + 14;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when in the same process, else a Proxy over the binder. */
        public static IMusicService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMusicService)
                return (IMusicService) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static void writeParcelable(Parcel p, Parcelable value) {
            if (value == null) {
                p.writeInt(0);
            } else {
                p.writeInt(1);
                value.writeToParcel(p, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_processStopRequest || code > TRANSACTION_getCurArtist)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_processStopRequest: processStopRequest(); reply.writeNoException(); break;
                case TRANSACTION_processPlayNowRequest: processPlayNowRequest(); reply.writeNoException(); break;
                case TRANSACTION_processPlayPauseRequest: processPlayPauseRequest(); reply.writeNoException(); break;
                case TRANSACTION_getPosition: { int r = getPosition(); reply.writeNoException(); reply.writeInt(r); break; }
                case TRANSACTION_setPosition: setPosition(data.readInt()); reply.writeNoException(); break;
                case TRANSACTION_getState: { int r = getState(); reply.writeNoException(); reply.writeInt(r); break; }
                case TRANSACTION_getMusicData: { MusicData r = getMusicData(); reply.writeNoException(); writeParcelable(reply, r); break; }
                case TRANSACTION_stop: stop(); reply.writeNoException(); break;
                case TRANSACTION_getCurDisplayStr: { String r = getCurDisplayStr(); reply.writeNoException(); reply.writeString(r); break; }
                case TRANSACTION_getAlbumUri: { Uri r = getAlbumUri(); reply.writeNoException(); writeParcelable(reply, r); break; }
                case TRANSACTION_processPlayPrevRequest: processPlayPrevRequest(); reply.writeNoException(); break;
                case TRANSACTION_setRepeat: setRepeat(data.readInt()); reply.writeNoException(); break;
                case TRANSACTION_setShuffle: setShuffle(data.readInt()); reply.writeNoException(); break;
                case TRANSACTION_getCurTitle: { String r = getCurTitle(); reply.writeNoException(); reply.writeString(r); break; }
                case TRANSACTION_getCurArtist: { String r = getCurArtist(); reply.writeNoException(); reply.writeString(r); break; }
            }
            return true;
        }

        private static class Proxy implements IMusicService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call with an optional int argument; the caller reads and recycles the reply. */
            private Parcel call(int code, Integer arg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null)
                        _data.writeInt(arg);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply;
                } catch (RemoteException | RuntimeException e) {
                    _reply.recycle();
                    throw e;
                } finally {
                    _data.recycle();
                }
            }

            private void callVoid(int code, Integer arg) throws RemoteException {
                call(code, arg).recycle();
            }

            private int callInt(int code) throws RemoteException {
                Parcel _reply = call(code, null);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            private String callString(int code) throws RemoteException {
                Parcel _reply = call(code, null);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            private <T> T callParcelable(int code, Parcelable.Creator<T> creator) throws RemoteException {
                Parcel _reply = call(code, null);
                try {
                    return _reply.readInt() != 0 ? creator.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                }
            }

            @Override public void processStopRequest() throws RemoteException { callVoid(TRANSACTION_processStopRequest, null); }
            @Override public void processPlayNowRequest() throws RemoteException { callVoid(TRANSACTION_processPlayNowRequest, null); }
            @Override public void processPlayPauseRequest() throws RemoteException { callVoid(TRANSACTION_processPlayPauseRequest, null); }
            @Override public int getPosition() throws RemoteException { return callInt(TRANSACTION_getPosition); }
            @Override public void setPosition(int seekTo) throws RemoteException { callVoid(TRANSACTION_setPosition, seekTo); }
            @Override public int getState() throws RemoteException { return callInt(TRANSACTION_getState); }
            @Override public MusicData getMusicData() throws RemoteException { return callParcelable(TRANSACTION_getMusicData, MusicData.CREATOR); }
            @Override public void stop() throws RemoteException { callVoid(TRANSACTION_stop, null); }
            @Override public String getCurDisplayStr() throws RemoteException { return callString(TRANSACTION_getCurDisplayStr); }
            @Override public Uri getAlbumUri() throws RemoteException { return callParcelable(TRANSACTION_getAlbumUri, Uri.CREATOR); }
            @Override public void processPlayPrevRequest() throws RemoteException { callVoid(TRANSACTION_processPlayPrevRequest, null); }
            @Override public void setRepeat(int repeat) throws RemoteException { callVoid(TRANSACTION_setRepeat, repeat); }
            @Override public void setShuffle(int shuffle) throws RemoteException { callVoid(TRANSACTION_setShuffle, shuffle); }
            @Override public String getCurTitle() throws RemoteException { return callString(TRANSACTION_getCurTitle); }
            @Override public String getCurArtist() throws RemoteException { return callString(TRANSACTION_getCurArtist); }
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
