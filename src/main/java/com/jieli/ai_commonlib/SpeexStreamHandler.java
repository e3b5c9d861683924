/*
 * Decodes a stream of Speex data through a SpeexManager and hands each decoded chunk to one
 * listener. startDecodeVoice ends any earlier session, opens an output file if saving is on, and
 * signals stream start. Only after that does decodeVoiceStream pass chunks on. Decoded output
 * comes back through mOnSpeexListener.onStream, is copied to its exact length, forwarded, and
 * optionally appended to the file. stopDecodeVoice closes the file and signals stream stop, and
 * release frees the manager when the handler is no longer needed.
 */
package com.jieli.ai_commonlib;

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

public class SpeexStreamHandler {

    private String tag = "SpeexStreamHandler";
    private SpeexManager mSpeexManager;
    private OnSeexStreamHandlerListener onSeexStreamHandlerListener;

    private boolean running = false;

    private OutputStream os;

    private boolean saveOut = false;
    /**
     * Registered with the manager in the constructor; state changes are only logged, and decoded
     * data arrives in onStream.
     */
    private OnSpeexListener mOnSpeexListener = new OnSpeexListener() {
        @Override
        public void onEncodeFileStateChange(SpeexState state) {
            Log.i(tag,"----------------------onEncodeFileStateChange---------------"+state.toString());
        }

        @Override
        public void onDecodeFileStateChange(SpeexState state) {
            Log.i(tag,"----------------------onDecodeFileStateChange---------------"+state.toString());
        }



        @Override
        public void onDecodeStreamStateChange(SpeexState state) {
            Log.i(tag,"----------------------onDecodeStreamStateChange---------------"+state.getContent());

        }

        @Override
        public void onStream(int length, byte[] buffer) {
            // Without a listener the decoded chunk is dropped and is not written to the file
            // either.
            if (onSeexStreamHandlerListener!=null) {
                // Only the first length bytes are valid, so they are copied into a new array; for
                // example length 320 from a 640-byte buffer yields a 320-byte array.
                byte[] bytes = new byte[length];
                System.arraycopy(buffer, 0, bytes, 0, length);
                onSeexStreamHandlerListener.onStream(bytes);
                try {
                    if (saveOut&&os!=null)
                        os.write(buffer,0,length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    public SpeexStreamHandler() {
        mSpeexManager = new SpeexManager();
        mSpeexManager.registerOnSpeexListener(mOnSpeexListener);
    }

    /**
     * Read when startDecodeVoice decides whether to open a file, and again on every chunk before
     * writing.
     */
    public void setSaveOut(boolean saveOut) {
        this.saveOut = saveOut;
    }

    /**
     * Chunks passed before startDecodeVoice or after stopDecodeVoice are ignored, because running
     * is false then.
     */
    public void decodeVoiceStream(byte[] speexData){
        if (running)
            mSpeexManager.addVoiceStream(speexData);
    }


    public void startDecodeVoice() {
        // Stopping first closes the previous session's file and stream before the same file is
        // deleted and recreated.
        stopDecodeVoice();
        startSaveOut();
        mSpeexManager.decodeVoiceStream(SpeexManager.STATE_DECODE_STREAM_START);
        running = true;
    }

    private void stopSaveOut(){
        // An open stream is closed even when saving was turned off after it was opened.
        if (saveOut || os != null) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startSaveOut(){
        if(saveOut) {

            // The name is fixed, so each session overwrites the previous recording; on IOException
            // only the trace is printed and this call opens no stream.
            String path = FileUtil.splicingFilePath(CommonUtil.getContext().getPackageName(),"audio",null,null)+"/stream_data.pcm";

            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            try {
                file.createNewFile();
                os = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopDecodeVoice() {
        stopSaveOut();
        mSpeexManager.decodeVoiceStream(SpeexManager.STATE_DECODE_STREAM_STOP);
        running = false;
    }

    public void release() {
        mSpeexManager.release();
    }

    public void setOnSeexStreamHandlerListener(OnSeexStreamHandlerListener onSeexStreamHandlerListener) {
        this.onSeexStreamHandlerListener = onSeexStreamHandlerListener;
    }

    public interface OnSeexStreamHandlerListener{
        void onStream(byte[] bytes);
        void onAsrError();
    }
}
