/*
 * Two callback contracts: HttpCallBack receives a typed result, XHUploadCallBack a code and a
 * string, and both report failure as a code and message.
 */
package com.xh.xhcore.common.http;

/**
 * Callbacks of the core's requests.
 */
public interface XHRequestCallBack {
    interface HttpCallBack<T> {
        void success(T t);

        void failed(int code, String msg);
    }

    interface XHUploadCallBack {
        void success(int code, String filePath);

        void failed(int code, String msg);
    }
}
