/*
 * Controls music playing on a Bluetooth device through JL_BluetoothRcsp and reports its state to
 * one PlayControlCallback. Commands are sent asynchronously. In each response, ret 5 resends the
 * same command, any other nonzero ret reports a localized failure string, and 0 is success. Events
 * pushed by the device arrive through mJl_bluetoothRcspCallback and are forwarded to the callback.
 * The play position is kept locally in milliseconds: device time reports reset it, and
 * mPositionTicker adds 1000 each second while the screen is in the foreground. A static flag stops
 * further volume changes after a successful set until the device reports volume again.
 */
package com.jieli.ai_commonlib.playcontrol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.jieli.ai_commonlib.R;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.component.Logcat;
import com.jieli.component.utils.ToastUtil;

class BluetoothPlayControlImpl implements PlayControl {

    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private PlayControlCallback mPlayControlCallback;
    private Context mContext;
    private boolean inForeground = false;
    private Handler mHandler = new Handler();
    private int currentTime;
    /**
     * Static, so every instance shares it. It is set after a successful setVolume and cleared by
     * refresh, both volume callbacks and onConnection. While it is true, setVolume, volumeUp and
     * volumeDown do nothing.
     */
    private static boolean isSetVolume = false;
    /**
     * The RCSP callback is registered here and unregistered only in release. The application
     * context is kept so that failure strings can be looked up after the caller's context is gone.
     */
    public BluetoothPlayControlImpl(JL_BluetoothRcsp bluetoothRcsp, Context context) {
        this.mJl_bluetoothRcsp = bluetoothRcsp;
        this.mJl_bluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);
        mContext = context.getApplicationContext();
    }

    @Override
    public void playNext() {
        mJl_bluetoothRcsp.deviceMusicPlayNext(new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int data) {
                super.onRespond(ret, data);
                // A response of 5 resends the same command from inside the response, and keeps
                // doing so for as long as 5 comes back.
                if (ret == 5) {
                    playNext();
                } else if (ret != 0) {
                    if (mPlayControlCallback != null)
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                }else {
                    Logcat.e("playNext","--------------------------------------------");
                    // After a successful skip, refresh pushes the new title, mode, volume and
                    // times to the callback.
                    refresh();
                }
            }
        });

    }

    @Override
    public void playOrPause() {
        // The toggle relies on the device's last reported play state, not on any local flag.
        if (mJl_bluetoothRcsp.isDeviceMusicPlay())
            pause();
        else
            play();

    }

    @Override
    public void playPre() {
        mJl_bluetoothRcsp.deviceMusicPlayPrev(new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int data) {
                super.onRespond(ret, data);
                if (ret == 5) {
                    playPre();
                } else if (ret != 0) {
                    if (mPlayControlCallback != null)
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                }else {
                    refresh();
                }
            }
        });
    }

    @Override
    public void play() {
        mJl_bluetoothRcsp.deviceMusicPlay(new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int data) {
                super.onRespond(ret, data);
                if (ret == 5) {
                    play();
                } else if (ret != 0) {
                    if (mPlayControlCallback != null)
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                }
            }
        });

    }
    @Override
    public void pause() {
        mJl_bluetoothRcsp.deviceMusicPause(new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int data) {
                super.onRespond(ret, data);
                if (ret == 5) {
                    pause();
                } else if (ret != 0) {
                    if (mPlayControlCallback != null&&mContext!=null)
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                }
            }
        });

    }

    @Override
    public void setVolume(final int value) {
        // Nothing is sent while no device is connected or while an earlier successful set is still
        // waiting for the device's volume report.
        if (!isSetVolume && mJl_bluetoothRcsp.getConnectedDevice()!=null) {
            mJl_bluetoothRcsp.setVolume(value, new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int ret, int data) {
                    super.onRespond(ret, data);
                    if (ret == 5) {
                        setVolume(value);
                    } else if (ret != 0) {
                        if (mPlayControlCallback != null)
                            mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.set_volume_failed));
                    } else {
                        // Blocks further volume changes until the device reports its volume or
                        // refresh runs.
                        isSetVolume = true;
                        ToastUtil.showToastTop("当前音量：" + value,0);
                    }
                }
            });
        }
    }

    @Override
    public void volumeUp() {
        // Volume keys step by 6 and the manual variants step by 1.
        volumeUp(6);
    }

    @Override
    public void volumeDown() {
        volumeDown(6);
    }

    private void volumeDown(int step){
        Logcat.i("volctl","volumeDown : "+mJl_bluetoothRcsp.getStateInfos().currentVolume);
        if (!isSetVolume && mJl_bluetoothRcsp.getConnectedDevice()!=null) {
            int volume = mJl_bluetoothRcsp.getStateInfos().currentVolume;
            // At volume 0 only a toast with the value is shown. Otherwise the result is clamped,
            // so current 4 with step 6 gives -2, which becomes 0.
            if (volume != 0) {
                int vol = volume - step;
                if (vol < 0) {
                    vol = 0;
                }
                setVolume(vol);
            } else {
                ToastUtil.showToastTop("当前音量：" + volume,0);
            }
        }
    }

    @Override
    public void volumeDownByHand() {
        volumeDown(1);
    }

    @Override
    public void volumeUpByHand() {
        volumeUp(1);
    }

    private void volumeUp(int step){
        Logcat.i("volctl","volumeUp : "+mJl_bluetoothRcsp.getStateInfos().currentVolume);
        if (!isSetVolume && mJl_bluetoothRcsp.getConnectedDevice()!=null) {
            int volume = mJl_bluetoothRcsp.getStateInfos().currentVolume;
            // At maximum only a toast is shown; current 28, step 6 and max 30 give 34, which is
            // clamped to 30.
            if (volume != mJl_bluetoothRcsp.getStateInfos().maxVolume) {
                int vol = volume + step;
                if (vol > mJl_bluetoothRcsp.getStateInfos().maxVolume)
                    vol = mJl_bluetoothRcsp.getStateInfos().maxVolume;
                setVolume(vol);
            }else {
                ToastUtil.showToastTop("当前音量：" + volume,0);
            }
        }
    }

    @Override
    public void setPlaymode(final JL_PlayMode playmode) {
        mJl_bluetoothRcsp.deviceMusicSetPlayMode(playmode.getValue(), new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int data) {
                super.onRespond(ret, data);
                if (ret == 5) {
                    setPlaymode(playmode);
                } else if (ret != 0) {
                    if (mPlayControlCallback != null)
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.set_play_mode_failed));
                }
            }
        });

    }

    @Override
    public void setNextPlaymode() {
        mJl_bluetoothRcsp.deviceMusicSetNextPlayMode(new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int data) {
                super.onRespond(ret, data);
                if (ret == 5) {
                    setNextPlaymode();
                } else if (ret != 0) {
                    if (mPlayControlCallback != null)
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.set_play_mode_failed));
                }
            }
        });

    }

    @Override
    public void setPlayControlCallback(PlayControlCallback callback) {
        this.mPlayControlCallback = callback;
    }

    @Override
    public void refresh() {
        // Needs both the RCSP object and a callback, since every step below reports to the
        // callback.
        if (mJl_bluetoothRcsp == null || mPlayControlCallback == null) return;
        mPlayControlCallback.onDownloadStateChange(false);
        // Sends the request for the current and total time attributes; the values themselves are
        // reported to the callback through the device time callbacks.
        requestMusicStartPosition();
        // The rest is read synchronously from the device state snapshot. The volume lock is
        // cleared last, so the reported volume is taken as current.
        mPlayControlCallback.onPlayStateChange(mJl_bluetoothRcsp.isDeviceMusicPlay());
        mPlayControlCallback.onTitleChange(mJl_bluetoothRcsp.getStateInfos().fileNmae);
        mPlayControlCallback.onPlayModeChange(getPlayMode(mJl_bluetoothRcsp.getStateInfos().currentPlayMode));
        mPlayControlCallback.onValumeChange(mJl_bluetoothRcsp.getStateInfos().currentVolume, mJl_bluetoothRcsp.getStateInfos().maxVolume);
        isSetVolume = false;
    }

    private void requestMusicStartPosition() {
        int[] attrs = {JL_BluetoothRcsp.ATTR_CURRENT_TIME, JL_BluetoothRcsp.ATTR_TOTAL_TIME};
        mJl_bluetoothRcsp.getModeAttributeValue(attrs, mJl_bluetoothRcsp.getDeviceMusicModeIndex(), new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int data) {
                super.onRespond(ret, data);
                // A response of 5 reruns the whole refresh, not only this request. Any other
                // failure stops the local position ticker.
                if (ret == 5) {
                    refresh();
                } else if (ret != 0) {
                    mHandler.removeCallbacks(mPositionTicker);
                }else {
                    Logcat.e("getModeAttributeValue","----------------------------------------------");
                }

            }
        });
    }


    @Override
    public void release() {
        // Stops ticking and unregisters the RCSP callback, so this instance no longer forwards
        // device events.
        mHandler.removeCallbacks(mPositionTicker);
        mJl_bluetoothRcsp.unregisterBluetoothCallback(mJl_bluetoothRcspCallback);
    }

    @Override
    public void seekTo(int position) {

    }



    @Override
    public boolean isPlay() {
        return mJl_bluetoothRcsp.isDeviceMusicPlay();
    }

    @Override
    public void onStart() {
        inForeground = true;
        // Entering the foreground starts ticking at once, and the first tick adds one second.
        mHandler.post(mPositionTicker);
    }

    @Override
    public void onPause() {
        inForeground = false;
        mHandler.removeCallbacks(mPositionTicker);
    }

    /**
     * Maps device mode codes: 1, 2 and 0x10 become ALL_LOOP, 4 becomes ONE_LOOP and 8 becomes
     * ALL_RANDOM. Any other value, such as 3, becomes NONE.
     */
    private JL_PlayMode getPlayMode(int value){
        JL_PlayMode playmode;
        switch (value) {
            case 2:
                playmode = JL_PlayMode.ALL_LOOP;
                break;
            case 1:
                playmode = JL_PlayMode.ALL_LOOP;
                break;
            case 4:
                playmode = JL_PlayMode.ONE_LOOP;
                break;
            case 8:
                playmode = JL_PlayMode.ALL_RANDOM;
                break;
            case 0x10:
                playmode = JL_PlayMode.ALL_LOOP;
                break;
            default:
                playmode = JL_PlayMode.NONE;
                break;
        }
        return playmode;
    }

    // Advances the local play position once per second while in the foreground
    private Runnable mPositionTicker = new Runnable() {
        @Override
        public void run() {
            // Outside the foreground the ticker cancels itself and schedules nothing, so ticking
            // resumes only when something posts it again.
            if (!inForeground){
                mHandler.removeCallbacks(mPositionTicker);
                return;
            }else {
                // currentTime is in milliseconds, and each tick adds 1000.
                currentTime += 1000;
                // Clearing before rescheduling keeps at most one pending tick, even if the ticker
                // is posted from several places.
                mHandler.removeCallbacks(mPositionTicker);
                mHandler.postDelayed(mPositionTicker, 1000);
                if (mPlayControlCallback != null)
                    mPlayControlCallback.onCurrentTimeChange(currentTime);

            }
        }
    };

    /**
     * Forwards events pushed by the device to mPlayControlCallback and keeps the ticker and volume
     * lock in step with them.
     */
    private JL_BluetoothRcspCallback mJl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {


        @Override
        public boolean onDeviceCommand(byte[] command, byte[] value) {
            if (mPlayControlCallback != null) {
                // A command counts as a play-state report when byte 1 equals the music mode index,
                // byte 2 is 3 and the array is longer than 4. Byte 3 equal to 0 means playing,
                // which restarts the ticker; any other value stops it.
                if ((command[1] & 0xFF) == mJl_bluetoothRcsp.getDeviceMusicModeIndex()) {
                    if (command.length > 4 && (command[2] & 0xFF) == 3) {
                        boolean isPlay = (command[3] & 0xFF) == 0;
                        if (isPlay) {
                            mHandler.removeCallbacks(mPositionTicker);
                            mHandler.post(mPositionTicker);
                        } else {
                            mHandler.removeCallbacks(mPositionTicker);
                        }
                        mPlayControlCallback.onPlayStateChange(isPlay);
                    }
                }
                // The superclass result is returned only when a callback is set; otherwise the
                // command is left unhandled by returning false.
                return super.onDeviceCommand(command, value);
            }
            return false;
        }

        @Override
        public void onMaxVolumeCallback(int iMax) {
            // A device volume report ends the volume lock, so later key presses are sent again.
            isSetVolume = false;
            super.onMaxVolumeCallback(iMax);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onValumeChange(mJl_bluetoothRcsp.getStateInfos().currentVolume, iMax);
            }
        }



        @Override
        public void onCurrentVolumeCallback(int iCurrent) {
            isSetVolume = false;
            super.onCurrentVolumeCallback(iCurrent);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onValumeChange(iCurrent, mJl_bluetoothRcsp.getStateInfos().maxVolume);
            }
        }

        @Override
        public void onDeviceMusicPlayFileNameCallback(String fileName) {
            super.onDeviceMusicPlayFileNameCallback(fileName);
            Logcat.e("bletooth impl","------------------------onDeviceMusicPlayFileNameCallback-----------"+fileName);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onTitleChange(fileName);
                // The artist is always reported as a fixed label here, whatever the file is.
                mPlayControlCallback.onArtistChange("tf资源");
            }
        }
        @Override
        public void onDeviceMusicCurrentPlayTimeCallback(int iCurrentTime) {
            super.onDeviceMusicCurrentPlayTimeCallback(iCurrentTime);
            if (mPlayControlCallback != null) {
                // The device reports seconds, so 75 becomes 75000 ms. When the device is playing,
                // the ticker is restarted so that the next local tick comes a full second after
                // this sync.
                currentTime = iCurrentTime * 1000;
                if (mJl_bluetoothRcsp.isDeviceMusicPlay()){
                    mHandler.removeCallbacks(mPositionTicker);
                    mHandler.post(mPositionTicker);
                }
                mPlayControlCallback.onCurrentTimeChange(currentTime);
            }
        }

        @Override
        public void onDeviceMusicStartTimeCallback(int iStartTime) {
            super.onDeviceMusicStartTimeCallback(iStartTime);
        }

        @Override
        public void onDeviceMusicTotalTimeCallback(int iTotalTime) {
            super.onDeviceMusicTotalTimeCallback(iTotalTime);
            // Converted from seconds to milliseconds to match currentTime, so 200 becomes 200000.
            if (mPlayControlCallback != null)
                mPlayControlCallback.onDurationTimeChange(iTotalTime * 1000);
        }

        @Override
        public void onDeviceMusicCurrentPlayModeCallback(int iCurrentPlayMode) {
            super.onDeviceMusicCurrentPlayModeCallback(iCurrentPlayMode);
            if (mPlayControlCallback != null)
                mPlayControlCallback.onPlayModeChange(getPlayMode(iCurrentPlayMode));
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // A connection change also clears the volume lock, so the first volume command for a
            // device is not blocked.
            isSetVolume = false;
        }
    };
}
