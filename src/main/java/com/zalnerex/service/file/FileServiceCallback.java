/*
 * Callback types for file-service downloads: subclasses of Download must handle success, given the
 * saved path, and failure, given a code and a message, while the before-start, raw-response and
 * progress hooks do nothing unless overridden.
 */
package com.zalnerex.service.file;

import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;

import okhttp3.Response;

/**
 * 文件服务的回调
 */
public class FileServiceCallback {

    public abstract static class Download {
        /**
         * 开始前回调，可配置下载请求
         *
         * @param isFromBox 是否经学校盒子下载
         */
        public void beforeStart(boolean isFromBox, XHDownloadOkHttpProxy downloadProxy) {
        }

        public abstract void success(String savePath);

        public void successInner(Response response) {
        }

        public abstract void failed(int errorCode, String msg);

        public void onProgress(int from, double progress, double countTotalSize, String string) {
        }
    }
}
