/*
 * Downloads a file from a box server when one is configured, then falls back to the file's own URL
 * if that attempt fails. The public download works out the box URL. The private download runs one
 * attempt with a new XHDownloadOkHttpProxy and carries the fallback as a Runnable. The callback
 * gets beforeStart on every attempt, with a flag naming the source, so it can tune that proxy.
 * Only a failure of the last attempt reaches failed.
 */
package com.zalnerex.service.box;

import android.text.TextUtils;

import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;

import java.net.URI;

import okhttp3.Response;

/**
 * 学校盒子文件服务：盒子地址（系统属性 xh.box.url，默认没有）在时先向盒子要同一路径的文件，
 * 盒子不应答或失败再走文件网址本身
 */
public class BoxServer {
    public static final String BOX_URL_PROPERTY = "xh.box.url";

    private static final BoxServer INSTANCE = new BoxServer();

    public static BoxServer getInstance() {
        return INSTANCE;
    }

    public void download(FileServiceStatus.DownRequest request, FileServiceCallback.Download callback) {
        String boxUrl = boxUrl(request.getUrl());
        if (boxUrl == null) {
            download(request.getUrl(), false, request, callback, null);
        } else {
            // The fallback writes to the same save path, so the direct download overwrites
            // whatever the box attempt left there.
            download(boxUrl, true, request, callback, () -> download(request.getUrl(), false, request, callback, null));
        }
    }

    private void download(String url, boolean isFromBox, FileServiceStatus.DownRequest request,
                          FileServiceCallback.Download callback, Runnable otherwise) {
        XHDownloadOkHttpProxy proxy = new XHDownloadOkHttpProxy();
        callback.beforeStart(isFromBox, proxy);
        proxy.download(url, request.getSavePath(), new XHDownloadOkHttpProxy.DownloadListener() {
            @Override
            public void onSuccess(Response response, String savePath) {
                callback.successInner(response);
                callback.success(savePath);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A box failure runs the direct download instead of reporting an error.
                if (otherwise != null) {
                    otherwise.run();
                } else {
                    callback.failed(code, msg);
                }
            }
        });
    }

    /**
     * The file's path and query on the school box, or null when there is no box or the URL has no path.
     */
    private static String boxUrl(String url) {
        String box = System.getProperty(BOX_URL_PROPERTY);
        if (TextUtils.isEmpty(box)) {
            return null;
        }
        try {
            URI uri = new URI(url);
            return uri.getRawPath() == null ? null : box + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        } catch (Exception e) {
            // An unparsable or null URL skips the box and goes straight to the direct download.
            return null;
        }
    }
}
