/*
 * Wraps native voice-activity detection as a process-wide singleton. initVadManager creates a
 * native detector and keeps its handle in nativeID, vadCheckData passes byte blocks to it and
 * returns one of the VAD_STATUS values, and release frees the handle and resets it to 0 so that
 * init can run again.
 */
package com.jieli.jl_vad;

public class VadManager {
    private volatile boolean isInit;
    public static final int VAD_STATUS_NO_SPEECH = 0;   //未检测到语音
    public static final int VAD_STATUS_SPEAKING = 1;    //语音中.
    public static final int VAD_STATUS_STOP_SPEAK = 2;  //语音停止说话
    private static VadManager instance;
    private long nativeID = 0;

    static {
        try {
            System.loadLibrary("vad");
            System.loadLibrary("jl_vad");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static VadManager getInstance() {
        if (instance == null) {
            synchronized (VadManager.class) {
                if (instance == null) {
                    instance = new VadManager();
                }
            }
        }
        return instance;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * 初始化vad
     *
     * @param sensitivity        灵敏度
     * @param silenceTimeMs 静音阈值
     * @return true 成功, false 失败.
     */
    public boolean initVadManager(int sensitivity, int silenceTimeMs) {
        if (isInit) {
            throw new RuntimeException("vad is exist,you must call release method before init vad.");
        }
        nativeID = initVad(sensitivity, silenceTimeMs);
        // Only a positive handle counts as success; 0 or a negative value leaves isInit false.
        if (nativeID > 0) {
            isInit = true;
            return true;
        }
        return false;
    }

    /**
     * 检测语音数据
     *
     * @param data 数据块
     * @return 当前语音状态
     */
    public int vadCheckData(byte[] data) {
        // Returns -1, outside the VAD_STATUS range, when not initialized or given null.
        return isInit && data != null ? vadCheck(nativeID, data) : -1;
    }

    /**
     * 释放资源
     *
     * @return true 成功, false 失败.
     */
    public boolean release() {
        // Clearing the flag first stops vadCheckData from reaching native code before the handle
        // is freed.
        isInit = false;
        boolean ret = freeVad(nativeID);
        nativeID = 0;
        return ret;
    }

    private native long initVad(int sensitivity, int silenceTimeMs);

    private native int vadCheck(long id, byte[] data);

    private native boolean freeVad(long id);
}
