package com.jieli.jlAI.interfaces;

/**
 * 数据请求回调
 */
public interface IDataListener<T> {

    void onSuccess(T t);

    void onError(int code, String message);
}
