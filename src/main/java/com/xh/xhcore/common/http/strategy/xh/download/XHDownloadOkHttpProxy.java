/*
 * Downloads a URL with an HTTP GET into a local file and reports the outcome to a listener.
 * Timeouts and the delivery thread are set through chained setters before download is called. Each
 * download builds its own OkHttp client from the values current at that moment. The call runs
 * asynchronously, the body is streamed to disk on OkHttp's callback thread, and each outcome goes
 * through deliver.
 */
package com.xh.xhcore.common.http.strategy.xh.download;

import com.xh.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 以 GET 把网址下载到本地文件
 */
public class XHDownloadOkHttpProxy {

    private int mConnectTimeout = 10000;
    private int mReadTimeout = 10000;
    private int mWriteTimeout = 10000;
    private boolean mExchangeToMainThread;

    public XHDownloadOkHttpProxy setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
        return this;
    }

    public XHDownloadOkHttpProxy setReadTimeout(int timeout) {
        mReadTimeout = timeout;
        return this;
    }

    public XHDownloadOkHttpProxy setWriteTimeout(int timeout) {
        mWriteTimeout = timeout;
        return this;
    }

    public XHDownloadOkHttpProxy setExchangeToMainThread(boolean exchangeToMainThread) {
        mExchangeToMainThread = exchangeToMainThread;
        return this;
    }

    public void download(String url, String savePath, DownloadListener listener) {
        Request request;
        try {
            // OkHttp's builder throws IllegalArgumentException on a malformed or null URL. It is
            // reported as code -1 with the exception message and is not thrown to the caller.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            deliver(() -> listener.onFailed(-1, e.getMessage()));
            return;
        }
        new OkHttpClient.Builder()
                .connectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(mReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(mWriteTimeout, TimeUnit.MILLISECONDS)
                .build().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(() -> listener.onFailed(-1, e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // HTTP errors report the status code and reason phrase. The body is closed
                        // first so that the connection is released.
                        if (!response.isSuccessful() || response.body() == null) {
                            if (response.body() != null) {
                                response.body().close();
                            }
                            deliver(() -> listener.onFailed(response.code(), response.message()));
                            return;
                        }
                        File file = new File(savePath);
                        // Missing parent folders are created. A bare file name has no parent and
                        // is resolved against the working directory.
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        // Copies in 8 KB chunks. Try-with-resources closes both streams before any
                        // result is delivered.
                        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } catch (IOException e) {
                            // The partly written file is deleted before the I/O failure is
                            // reported with code -1.
                            file.delete();
                            deliver(() -> listener.onFailed(-1, e.getMessage()));
                            return;
                        }
                        // Runs only after the streams are closed, so the file is complete when
                        // onSuccess sees it. The Response handed over has already had its body
                        // read.
                        deliver(() -> listener.onSuccess(response, savePath));
                    }
                });
    }

    /**
     * When mExchangeToMainThread is false, the listener runs on the current thread: OkHttp's
     * callback thread, or the caller's thread for a bad URL.
     */
    private void deliver(Runnable runnable) {
        if (mExchangeToMainThread) {
            Utils.sHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public interface DownloadListener {
        void onSuccess(Response response, String savePath);

        void onFailed(int code, String msg);
    }
}
