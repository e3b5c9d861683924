/*
 * Counts slow requests inside a three-minute window to flag a sluggish network. Callers wrap each
 * request with startRequest and endRequest, then ask isNotSmooth, which returns true once the slow
 * count exceeds tryTime and then clears the count.
 */
package com.jieli.jlAI.util;

import java.util.Date;

/**
 * 用来计算网络的流畅度
 */
public class NetWorkSmoothCheckUtil {
    private static NetWorkSmoothCheckUtil mInstance;
    private static final int DEFAULT_BAD_SMOOTH_TIME = 2000;
    private static final int DEFAULT_VERY_BAD_SMOOTH_TIME = 4000;
    private String tag = getClass().getSimpleName();
    private int tryTime = 3;
    private static final int SPACE_TIME = 3 * 60 * 1000;
    private int badSmoothTime = DEFAULT_BAD_SMOOTH_TIME;

    public void setBadSmoothTime(int badSmoothTime) {
        this.badSmoothTime = badSmoothTime;
    }

    public void setTryTime(int tryTime) {
        this.tryTime = tryTime;
    }

    private long startTime;
    private long beginTime;
    private int count;

    private NetWorkSmoothCheckUtil() {
    }

    public static NetWorkSmoothCheckUtil getInstance() {
        if (null == mInstance) {
            mInstance = new NetWorkSmoothCheckUtil();
        }

        return mInstance;
    }

    /**
     * 结束请求
     */
    public void endRequest() {
        long endTime = new Date().getTime();
        long spaceTime = (endTime - startTime);
        // With the defaults, a 2500 ms request adds 1, and a request over 4000 ms sets the count
        // to tryTime (3), so one more slow request makes isNotSmooth true.
        if (spaceTime > badSmoothTime) {
            count++;
            if (spaceTime > DEFAULT_VERY_BAD_SMOOTH_TIME) {
                count = tryTime;
            }
        }

        Debug.i(tag, " ----------------take time-------------" + (endTime - startTime));
    }

    /**
     * 开始请求
     */
    public void startRequest() {
        long checkTime = new Date().getTime();
        // beginTime starts at 0 and is set back to 0 by reset and isNotSmooth, so the next
        // startRequest always opens a new window.
        if (checkTime - beginTime > SPACE_TIME) { //超过三分钟则重新开始计数
            beginTime = checkTime;
            count = 0;
        }
        startTime = new Date().getTime();
    }

    public boolean isNotSmooth() {
        boolean isNotSmooth = false;

        if (count > tryTime) {
            isNotSmooth = true;
        }

        if (isNotSmooth) {
            count = 0;
            beginTime = 0;
        }

        return isNotSmooth;
    }

    public void reset() {
        count = 0;
        beginTime = 0;
    }
}
