package com.jieli.ai_commonlib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jieli.component.utils.FileUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlspeex.SpeexManager;
import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The device's speech as a file. Between startFileThread and stopSaveFile, saveFile queues the
 * Speex frames and a writer thread stores them in audio/device_voice_N.spx. When the input ends the
 * file is decoded with SpeexManager to audio/device_voice_N.pcm, which goes to onAsrStart; an input
 * with no speech data, or a failed decoding, gives onAsrError. cancelSaveFile drops the input.
 * Listener calls arrive on the main thread.
 */
public class SpeexHandler {
    private static final String TAG = "SpeexHandler";
    private static final byte[] END = new byte[0];
    private static final byte[] CANCEL = new byte[0];

    private final SpeexManager mSpeexManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnSeexHandlerListener onSeexHandlerListener;
    private BlockingQueue<byte[]> queue;
    private volatile boolean saveFile;
    // N cycles through 1..8, so a new input's files are not those of an earlier input still being
    // written, decoded or recognised.
    private int inputNumber;

    private final OnSpeexListener mOnSpeexListener = new OnSpeexListener() {
        @Override
        public void onEncodeFileStateChange(SpeexState state) {
        }

        @Override
        public void onDecodeFileStateChange(final SpeexState state) {
            Log.i(TAG, "decode " + state);
            if (state.getState() == 2 && state.getLength() > 0) {
                notifyListener(state.getContent());
            } else if (state.getState() != 1) {
                notifyListener(null);
            }
        }

        @Override
        public void onDecodeStreamStateChange(SpeexState state) {
        }

        @Override
        public void onStream(int length, byte[] buffer) {
        }
    };

    public SpeexHandler() {
        mSpeexManager = new SpeexManager();
        mSpeexManager.registerOnSpeexListener(mOnSpeexListener);
    }

    public void setOnSeexHandlerListener(OnSeexHandlerListener onSeexHandlerListener) {
        this.onSeexHandlerListener = onSeexHandlerListener;
    }

    public boolean isSaveFile() {
        return saveFile;
    }

    /**
     * Starts saving a new input; one still being saved is dropped.
     */
    public synchronized void startFileThread() {
        cancelSaveFile();
        String dir = FileUtil.splicingFilePath(CommonUtil.getContext().getPackageName(), "audio", null, null);
        queue = new LinkedBlockingQueue<>();
        saveFile = true;
        String name = dir + "/device_voice_" + (inputNumber = inputNumber % 8 + 1);
        new FileThread(queue, name + ".spx", name + ".pcm").start();
    }

    public synchronized void saveFile(byte[] data) {
        if (saveFile && data != null && data.length > 0) {
            queue.offer(data.clone());
        }
    }

    public synchronized void stopSaveFile() {
        if (saveFile) {
            saveFile = false;
            queue.offer(END);
        }
    }

    public synchronized void cancelSaveFile() {
        if (saveFile) {
            saveFile = false;
            queue.offer(CANCEL);
        }
    }

    /**
     * Drops any input being saved and stops the decoder's thread.
     */
    public void release() {
        cancelSaveFile();
        mSpeexManager.release();
    }

    /**
     * A PCM path starts recognition; null reports the error.
     */
    private void notifyListener(final String pcmPath) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeexHandlerListener == null) {
                    return;
                }
                if (pcmPath != null) {
                    onSeexHandlerListener.onAsrStart(pcmPath);
                } else {
                    onSeexHandlerListener.onAsrError();
                }
            }
        });
    }

    private class FileThread extends Thread {
        private final BlockingQueue<byte[]> input;
        private final String spxPath;
        private final String pcmPath;

        FileThread(BlockingQueue<byte[]> input, String spxPath, String pcmPath) {
            super("SpeexHandler-file");
            this.input = input;
            this.spxPath = spxPath;
            this.pcmPath = pcmPath;
        }

        @Override
        public void run() {
            long written = 0;
            boolean failed = false;
            byte[] data;
            try (OutputStream os = new FileOutputStream(spxPath)) {
                while ((data = input.take()) != END && data != CANCEL) {
                    try {
                        os.write(data);
                        written += data.length;
                    } catch (IOException e) {
                        failed = true;
                    }
                }
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "saving the speech failed: " + e);
                notifyListener(null);
                return;
            }
            if (data == CANCEL) {
                new File(spxPath).delete();
            } else if (failed || written == 0) {
                notifyListener(null);
            } else {
                mSpeexManager.decodeFile(spxPath, pcmPath);
            }
        }
    }

    public interface OnSeexHandlerListener {
        void onAsrStart(String path);

        void onAsrError();
    }
}
