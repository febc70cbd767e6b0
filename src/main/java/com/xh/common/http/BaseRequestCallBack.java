package com.xh.common.http;

/**
 * Answer of a service request, on the main thread: the response parsed into T (the raw text when
 * T is String), or the failure's code and message.
 */
public abstract class BaseRequestCallBack<T> {
    public abstract void successCallBack(T t);

    public abstract void failedCallBack(int code, String msg);
}
