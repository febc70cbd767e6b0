/*
 * Starts file downloads by handing a URL and destination path to the school box server's shared
 * download, then relays that service's events to a caller-supplied BaseDownloadCallBack. download
 * rejects an empty URL and otherwise delegates to downloadFromBox, which builds a download request
 * and registers an anonymous callback with BoxServer. Before the transfer begins, that callback
 * sets 5-second timeouts and the main-thread switch on the proxy, and reports whether the box or
 * the cloud path was chosen. Success, raw response, failure and progress events are logged and
 * passed on unchanged whenever a callback was given.
 */
package com.xh.common.http;

import android.text.TextUtils;
import android.util.Log;

import com.xh.common.constants.CommonConstant;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.zalnerex.service.box.BoxServer;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;

import okhttp3.Response;

public class HttpBaseDownload {

    private static final String TAG = "HttpBaseDownload";
    private static final int CONNECT_TIME_OUT = 5000;
    private static final int WRITE_TIME_OUT = 5000;
    private static final int READ_TIME_OUT = 5000;
    /**
     * 通过基选直接下载
     */
    public static final int DOWNLOAD_TYPE_BASKET = 1;
    /**
     * 通过学校盒子proxy服务器下载
     */
    public static final int DOWNLOAD_TYPE_BOX = 2;
    /**
     * 通过云平台idc下载
     */
    public static final int DOWNLOAD_TYPE_IDC = 3;

    /**
     * @param url：下载的URL链接
     * @param savePath：保存到本地的路径
     * @param isToMainThread：是否将数据回调到主线程
     */
    public static void download(String url, String savePath, boolean isToMainThread, BaseDownloadCallBack callBack) {
        // An empty or null URL fails at once with code -1 and no request is made; with a null
        // callback the call simply returns.
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.onFailed(-1, "\u4e0b\u8f7d\u6587\u4ef6\u5730\u5740\u4e3anull");
            }
            return;
        }

        int classId = CommonConstant.CLASS_ID;
        //通过学校盒子proxy服务器下载
        downloadFromBox(url, savePath, isToMainThread, callBack);
    }

    /**
     * 通过学校盒子下载
     */
    public static void downloadFromBox(String url, String savePath, final boolean isToMainThread, final BaseDownloadCallBack callBack) {
        Log.d(TAG, "downloadFromBox: \u4f18\u5148\u901a\u8fc7\u5b66\u6821\u76d2\u5b50\u4e0b\u8f7d\u6587\u4ef6\uff08\u5171\u4eab\u4e0b\u8f7d\uff09");
        //盒子共享下载
        FileServiceStatus.DownRequest downRequest = new FileServiceStatus.DownRequest(url, savePath);
        // The result arrives later through the callback below; this method returns as soon as the
        // request has been handed to the box server.
        BoxServer.getInstance().download(downRequest, new FileServiceCallback.Download() {
            @Override
            public void beforeStart(boolean isFromBox, XHDownloadOkHttpProxy downloadProxy) {
                super.beforeStart(isFromBox, downloadProxy);
                // The proxy is set up here, before the transfer starts, so these timeouts and the
                // thread switch apply to this download; isToMainThread is captured from the outer
                // call.
                downloadProxy
                        .setConnectTimeout(CONNECT_TIME_OUT)//设置连接超时时间为5秒
                        .setReadTimeout(READ_TIME_OUT)//设置读取超时时间为5秒
                        .setWriteTimeout(WRITE_TIME_OUT)//设置写入超时时间为5秒
                        .setExchangeToMainThread(isToMainThread);
                Log.d(TAG, "beforeStart: isFromBox: " + isFromBox);
                if (callBack != null) {
                    // The boolean is mapped to DOWNLOAD_TYPE_BOX (2) when the box serves the file
                    // and to DOWNLOAD_TYPE_IDC (3) otherwise; this path never reports
                    // DOWNLOAD_TYPE_BASKET.
                    callBack.beforeStart(isFromBox ? DOWNLOAD_TYPE_BOX : DOWNLOAD_TYPE_IDC, downloadProxy);
                }
            }

            @Override
            public void success(String savePath) {
                Log.d(TAG, "success: savePath: " + savePath);
                if (callBack != null) {
                    callBack.onSuccess(savePath);
                }
            }

            @Override
            public void successInner(Response response) {
                super.successInner(response);
                Log.d(TAG, "successInner: response: " + response);
                if (callBack != null) {
                    callBack.successInner(response);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                Log.d(TAG, "failed: code\uff1a" + errorCode + " msg: " + msg);
                if (callBack != null) {
                    callBack.onFailed(errorCode, msg);
                }
            }

            @Override
            public void onProgress(int from, double progress, double countTotalSize, String string) {
                super.onProgress(from, progress, countTotalSize, string);
                if (callBack != null) {
                    callBack.onProgress(from, progress, countTotalSize, string);
                }
            }
        });
    }

    /**
     * Callers must implement onFailed and onSuccess; beforeStart, onProgress and successInner do
     * nothing by default, so overriding them is optional.
     */
    public static abstract class BaseDownloadCallBack {

        public void beforeStart(final int from, final XHDownloadOkHttpProxy downloadProxy) {
        }

        public abstract void onFailed(int code, String errMsg);

        public abstract void onSuccess(String savePath);

        public void onProgress(final int from, final double progress, final double countTotalSize, final String filePath) {

        }

        public void successInner(Response response) {

        }
    }
}
