/*
 * Entry point that returns a new, unconfigured upload builder on each call.
 */
package com.xh.xhcore.common.http.strategy.xh.upload;

/**
 * 上传请求的入口
 */
public class XHUploadProxy {

    public static XHUploadOkHttpProxy createOkHttp() {
        return new XHUploadOkHttpProxy();
    }
}
