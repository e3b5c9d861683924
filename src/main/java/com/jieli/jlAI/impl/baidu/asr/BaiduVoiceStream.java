/*
 * Buffers pushed audio in memory so the engine can pull it as an InputStream. write appends under
 * the object lock and grows the buffer when it would overflow; read drains bytes from the front,
 * and reset empties it. When nothing is buffered, read sleeps 50 ms and returns 0 instead of
 * blocking or reporting end of stream.
 */
package com.jieli.jlAI.impl.baidu.asr;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 *音频数据流
 */
public class BaiduVoiceStream extends InputStream {
    private final static int SIZE = 10240;
    private byte[] buf = new byte[SIZE];
    private int index = 0;
    private static String tag = "BaiduVoiceStream";

    @Override
    public int read() throws IOException {
        // Only the array form of read is supported; the single-byte form always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        int ret = 0;
        if (index == 0) {
            try {
                // 没有语音输入时等待输入.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            synchronized (BaiduVoiceStream.this) {
                // Example: index 3000 and len 1024 copy 1024 bytes out, shift the remaining 1976
                // bytes to the front and leave index at 1976.
                if (len < index) {
                    ret = len;
                    System.arraycopy(buf, 0, b, off, len);
                    System.arraycopy(buf, len, buf, 0, index - len);
                    index -= len;
                } else {
                    ret = index;
                    System.arraycopy(buf, 0, b, off, index);
                    System.arraycopy(buf, 0, buf, 0, index);
                    index = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public synchronized void reset() {
        index = 0;
        buf = new byte[SIZE];
    }

    public synchronized void write(byte[] data) {
        if (index + data.length <= buf.length) {
            System.arraycopy(data, 0, buf, index, data.length);
            index += data.length;
        } else { // data数组的大小超过约定长度
            // Grows to at least double: a 10240-byte buffer holding 10000 bytes plus 640 new ones
            // becomes 20480.
            byte[] grown = new byte[Math.max(buf.length * 2, index + data.length)];
            System.arraycopy(buf, 0, grown, 0, index);
            System.arraycopy(data, 0, grown, index, data.length);
            index += data.length;
            buf = grown;
        }
    }

    @Override
    public int available() throws IOException {
        return index;
    }

}
