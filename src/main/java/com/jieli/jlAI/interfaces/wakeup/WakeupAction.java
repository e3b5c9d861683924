/*
 * Controls a wake-up engine that has no callback or configuration of its own here.
 */
package com.jieli.jlAI.interfaces.wakeup;

/**
 * 语音唤醒引擎
 */
public interface WakeupAction {

    void cancel();

    void release();

    void enableWakeup();

    void disableWakeup();
}
