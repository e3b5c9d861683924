/*
 * Pairs each constant with the exact code string found in the semantic service's reply, read back
 * through getCode; constant names and strings differ, as with MUSIC_FACTION and MUSIC_PROGRESS.
 */
package com.jieli.ai.deepbrain.internal;

/**
 * DeepBrain语义返回的命令code，各命令的处理类按此注册
 */
public enum CommandCode {
    VOLUME("VOLUME_CONTROL"),           //音量调节
    MUSIC_FACTION("MUSIC_PROGRESS"),    //快进后退
    STAR_MUSIC("MUSIC_COLLECT"),        //收藏音乐
    MUSIC_CONTROL("PLAY_CONTROL"),      //播放控制
    PHONE_CALL("PHONE_CALL"),           //打电话
    APP_OPEN("APP_CONTROL"),            //打开应用
    ALARM("ALARM_REMIND");              //闹钟日程

    private final String code;

    CommandCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
