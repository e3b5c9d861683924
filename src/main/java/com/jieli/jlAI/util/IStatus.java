package com.jieli.jlAI.util;

/**
 * 语音AI回调中的状态码
 */
public interface IStatus {
}
