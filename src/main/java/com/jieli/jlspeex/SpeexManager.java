/*
 * Wraps a native Speex codec. encodeFile and decodeFile queue jobs on a single-thread executor;
 * each job runs the native file conversion and reports start, end or error states to the listener.
 * decodeVoiceStream toggles stream decoding. A start launches a DecodeStream thread that runs the
 * native stream decoder and, if none is running, an AddAudioStream consumer that passes queued
 * addVoiceStream buffers to native storage; a stop ends the native decode. release shuts the
 * executor down, stops both stream threads and drops the listener.
 */
package com.jieli.jlspeex;

import android.text.TextUtils;
import android.util.Log;

import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.Constants;
import com.jieli.jlspeex.utils.SpeexState;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeexManager implements Constants {
    private OnSpeexListener onSpeexListener;

    /**
     * Has a single thread, so file jobs run one at a time in submission order; once release shuts
     * it down, encodeFile and decodeFile drop requests without any listener event.
     */
    private ExecutorService service;
    private DecodeStream decodeStream;
    private AddAudioStream addAudioStream;

    public static final int STATE_DECODE_STREAM_STOP = 0;
    public static final int STATE_DECODE_STREAM_START = 1;
    /**
     * Volatile so that a state written on one thread is seen by getStreamState on another.
     */
    private volatile int streamState = STATE_DECODE_STREAM_STOP;


    static {
        try {
            System.loadLibrary("jlspeex");
            System.loadLibrary("jnispeex");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpeexManager() {
        // A failure is only logged and construction continues.
        if (initNativeID()) {
            Log.i("SpeexManager", "Initialize native FieldID and MethodID success.");
        } else {
            Log.w("SpeexManager", "Initialize native FieldID and MethodID fail. Native callback will be not working.");
        }
        service = Executors.newSingleThreadExecutor();
    }

    /**
     * 把.pcm文件编码成.spx文件
     *
     * @param filePath 输入的.pcm文件
     * @param outPath  输出的.spx文件
     */
    public void encodeFile(String filePath, String outPath) {
        if (service != null && !service.isShutdown()) {
            service.submit(new EncodeFile(filePath, outPath));
        }
    }

    /**
     * 把.spx文件解码成.pcm文件
     *
     * @param filePath 输入的.spx文件
     * @param outPath  输出的.pcm文件
     */
    public void decodeFile(String filePath, String outPath) {
        if (service != null && !service.isShutdown()) {
            service.submit(new DecodeFile(filePath, outPath));
        }
    }

    /**
     * 获取解码流的状态
     *
     * @return 0 表示未开始 1表示开始.
     */
    public int getStreamState() {
        return streamState;
    }

    /**
     * 解码数据流
     *
     * @param state 解码的状态  0 --停止  1 -- 开始
     * @return 是否成功.
     */
    public boolean decodeVoiceStream(int state) {
        // Only a change of state acts: calling with 1 twice starts threads once, and the second
        // call returns false. Any value other than 1 is handled as a stop.
        if (state != streamState) {
            handleStreamState(state);
            return true;
        }
        return false;
    }

    /**
     * 加入语音数据流
     *
     * @param buf 数据
     */
    public void addVoiceStream(byte[] buf) {
        // Buffers added before the first start, after release, or after the consumer thread ends
        // are dropped, because no AddAudioStream exists then.
        if (addAudioStream != null) {
            addAudioStream.addData(buf);
        }
    }

    /**
     * jni编码文件
     */
    private int encode(String filePath, String outPath) {
        return encodeAudioFile(filePath, outPath);
    }

    /**
     * jni解码文件
     */
    private int decode(String filePath, String outPath) {
        return decodeAudioFile(filePath, outPath);
    }

    /**
     * jni解码流
     */
    private void decodeStream(int state) {
        decodeAudioStream(state);
    }

    /**
     * jni存储语音流
     */
    private void saveStream(byte[] buf) {
        // Null or empty buffers never reach native code.
        if (buf != null && buf.length > 0) {
            saveAudioSteam(buf);
        }
    }

    /**
     * A start stops any running native decode first, reuses the consumer if it is still running
     * and always starts a fresh DecodeStream. A stop ends only the decoder; the consumer keeps
     * running and addVoiceStream keeps feeding it.
     */
    private void handleStreamState(int state) {
        streamState = state;
        if (streamState == STATE_DECODE_STREAM_START) {
            if (decodeStream != null) {
                decodeStream.stopDecode();
            }
            if (addAudioStream == null || !addAudioStream.isRunning) {
                addAudioStream = new AddAudioStream();
                addAudioStream.start();
            }
            decodeStream = new DecodeStream();
            decodeStream.start();
        } else {
            if (decodeStream != null) {
                decodeStream.stopDecode();
                decodeStream = null;
            }
        }
    }

    /**
     * Not called from the Java code of this class; the constructor's log ties it to the native
     * callbacks that initNativeID prepares.
     */
    protected void onDecodeStreamReceive(int dataLen, byte[] data) {
        if (onSpeexListener != null) {
            onSpeexListener.onStream(dataLen, data);
        }
    }

    public void registerOnSpeexListener(OnSpeexListener listener) {
        onSpeexListener = listener;
    }

    /**
     * shutdownNow discards queued file jobs and attempts to interrupt a running one; the stream
     * threads are stopped through their own methods.
     */
    public void release() {
        if (service != null) {
            service.shutdownNow();
        }
        if (addAudioStream != null) {
            addAudioStream.stopThread();
            addAudioStream = null;
        }
        if (decodeStream != null) {
            decodeStream.stopDecode();
            decodeStream = null;
        }
        onSpeexListener = null;
    }

    /**
     * Submitted to the executor as a Runnable, so run executes on the executor thread and this
     * Thread is never started itself. It reports state 1 before the work, then either 2 with the
     * native return value and output path, or -1 with an error code that differs between an empty
     * path and a missing input file.
     */
    private class EncodeFile extends Thread {
        private String inPath;
        private String outPath;

        EncodeFile(String inPath, String outPath) {
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            if (!TextUtils.isEmpty(inPath) && !TextUtils.isEmpty(outPath)) {
                if (onSpeexListener != null) {
                    SpeexState state = new SpeexState(1, 0, 0, null);
                    onSpeexListener.onEncodeFileStateChange(state);
                }
                File inFile = new File(inPath);
                if (inFile.exists()) {
                    int encodeSize = encode(inPath, outPath);
                    if (onSpeexListener != null) {
                        SpeexState state = new SpeexState(2, encodeSize, 0, outPath);
                        onSpeexListener.onEncodeFileStateChange(state);
                    }
                } else {
                    if (onSpeexListener != null) {
                        SpeexState state = new SpeexState(-1, 0, 60930, null);
                        onSpeexListener.onEncodeFileStateChange(state);
                    }
                }
            } else {
                if (onSpeexListener != null) {
                    SpeexState state = new SpeexState(-1, 0, 60929, null);
                    onSpeexListener.onEncodeFileStateChange(state);
                }
            }
        }
    }

    /**
     * Follows EncodeFile in its checks and states, but calls the native decoder and reports
     * through onDecodeFileStateChange.
     */
    private class DecodeFile extends Thread {
        private String inPath;
        private String outPath;

        DecodeFile(String inPath, String outPath) {
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            if (!TextUtils.isEmpty(inPath) && !TextUtils.isEmpty(outPath)) {
                if (onSpeexListener != null) {
                    SpeexState state = new SpeexState(1, 0, 0, null);
                    onSpeexListener.onDecodeFileStateChange(state);
                }
                File inFile = new File(inPath);
                if (inFile.exists()) {
                    int decodeSize = decode(inPath, outPath);
                    if (onSpeexListener != null) {
                        SpeexState state = new SpeexState(2, decodeSize, 0, outPath);
                        onSpeexListener.onDecodeFileStateChange(state);
                    }
                } else {
                    if (onSpeexListener != null) {
                        SpeexState state = new SpeexState(-1, 0, 60930, null);
                        onSpeexListener.onDecodeFileStateChange(state);
                    }
                }
            } else {
                if (onSpeexListener != null) {
                    SpeexState state = new SpeexState(-1, 0, 60929, null);
                    onSpeexListener.onDecodeFileStateChange(state);
                }
            }
        }
    }

    private class DecodeStream extends Thread {
        /**
         * Set in start before the thread runs, so run passes STATE_DECODE_STREAM_START to native
         * code.
         */
        private int state;

        /**
         * Stops the decode through native code with the STOP state rather than by interrupting
         * this thread.
         */
        public synchronized void stopDecode() {
            decodeStream(STATE_DECODE_STREAM_STOP);
        }

        @Override
        public synchronized void start() {
            state = STATE_DECODE_STREAM_START;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            if (onSpeexListener != null) {
                SpeexState state = new SpeexState(1, 0, 0, null);
                onSpeexListener.onDecodeStreamStateChange(state);
            }
            // Uses the int field; the SpeexState locals named state shadow it only inside the
            // listener blocks. The second event is sent only after decodeAudioStream returns.
            decodeStream(state);
            if (onSpeexListener != null) {
                SpeexState state = new SpeexState(2, STATE_DECODE_STREAM_START, 0, null);
                onSpeexListener.onDecodeStreamStateChange(state);
            }
        }
    }

    private class AddAudioStream extends Thread {
        /**
         * An unbounded hand-off from addData callers to the consumer; its monitor also guards the
         * wait and notify calls.
         */
        private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<>();
        private volatile boolean isWaiting;
        /**
         * Set in start before the thread begins, so handleStreamState sees a just-started consumer
         * as running and does not create a second one.
         */
        private volatile boolean isRunning;

        AddAudioStream() {
        }

        /**
         * The queue is unbounded, so put never blocks. A null buffer makes put throw
         * NullPointerException, which reaches the caller. A notify is always sent, under the
         * monitor the consumer holds between its empty check and wait(), so no buffer is missed.
         */
        public void addData(byte[] data) {
            try {
                mBufList.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (mBufList) {
                mBufList.notify();
            }
        }

        @Override
        public synchronized void start() {
            isRunning = true;
            super.start();
        }

        /**
         * Clears the flag and wakes a consumer parked in wait(), so it exits.
         */
        public synchronized void stopThread() {
            // While the consumer is inside saveStream it holds the mBufList monitor, so this call
            // waits until that buffer is saved.
            isRunning = false;
            synchronized (mBufList) {
                mBufList.notify();
            }
        }

        @Override
        public void run() {
            // The monitor is held for the whole loop and released only inside wait(), so each
            // saveStream delays addData's notify; the put itself sits outside the lock and still
            // queues.
            synchronized (mBufList) {
                while (isRunning) {
                    try {
                        if (mBufList.isEmpty()) {
                            isWaiting = true;
                            mBufList.wait();
                            // Re-checks isRunning, so a wake from stopThread ends the loop even
                            // when buffers are still queued.
                            continue;
                        } else {
                            isWaiting = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                    byte[] buf;
                    try {
                        buf = mBufList.poll();
                        if (buf == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    try {
                        saveStream(buf);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure in saveStream ends the consumer.
                        isRunning = false;
                        break;
                    }
                }
            }
            // Unsaved buffers are discarded and the outer field is cleared, so addVoiceStream
            // drops data until the next start creates a new consumer.
            mBufList.clear();
            addAudioStream = null;
        }
    }

    /*jni side way */

    /**
     * 把.pcm文件转成.spx文件
     */
    private native int encodeAudioFile(String inPath, String outPath);

    /**
     * 把.spx文件转成.pcm文件
     */
    private native int decodeAudioFile(String inPath, String outPath);

    /**
     * 解码数据流
     */
    private native void decodeAudioStream(int state);

    /**
     * Prepares the field and method lookups that native callbacks use, as the constructor's log
     * describes; returns false on failure.
     */
    private native boolean initNativeID();

    /**
     * 保存语音流
     */
    private native void saveAudioSteam(byte[] buf);
}
