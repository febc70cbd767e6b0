package com.zalnerex.service.box;

import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;

import okhttp3.Response;

/**
 * 学校盒子文件服务。本构建没有登记的学校盒子，下载直接走文件网址本身
 */
public class BoxServer {

    private static final BoxServer INSTANCE = new BoxServer();

    public static BoxServer getInstance() {
        return INSTANCE;
    }

    public void download(FileServiceStatus.DownRequest request, FileServiceCallback.Download callback) {
        XHDownloadOkHttpProxy proxy = new XHDownloadOkHttpProxy();
        callback.beforeStart(false, proxy);
        proxy.download(request.getUrl(), request.getSavePath(), new XHDownloadOkHttpProxy.DownloadListener() {
            @Override
            public void onSuccess(Response response, String savePath) {
                callback.successInner(response);
                callback.success(savePath);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.failed(code, msg);
            }
        });
    }
}
