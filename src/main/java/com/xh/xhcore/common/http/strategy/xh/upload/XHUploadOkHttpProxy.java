/*
 * Uploads one local file with a multipart POST and reports the resulting network URL through an
 * XHUploadCallBack. Callers chain the setters for file path, URL, timeout, optional folder
 * segments and callback, and then call request. The setters only store fields, and request reads
 * them. The reply body goes through parseUrl. Every outcome goes through deliver, including
 * validation failures, and deliver calls success or failed either inline or posted to
 * Utils.sHandler.
 */
package com.xh.xhcore.common.http.strategy.xh.upload;

import android.text.TextUtils;

import com.xh.common.util.Utils;
import com.xh.xhcore.common.http.XHRequestCallBack;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以 multipart POST 把本地文件传到文件服务器（表单字段 file，自定义目录为字段 path），
 * 回应体中的 url（或 data.url，或整段文本）为文件的网络地址
 */
public class XHUploadOkHttpProxy {

    private String mLocalPath;
    private String mUrl;
    private long mTimeout = 10000L;
    private boolean mExchangeToMainThread;
    private List<String> mAliyunExtraPath;
    private XHRequestCallBack.XHUploadCallBack mCallback;

    public XHUploadOkHttpProxy setLocalPath(String localPath) {
        mLocalPath = localPath;
        return this;
    }

    public XHUploadOkHttpProxy setUrl(String url) {
        mUrl = url;
        return this;
    }

    public XHUploadOkHttpProxy setTimeout(long timeout) {
        mTimeout = timeout;
        return this;
    }

    public XHUploadOkHttpProxy setExchangeToMainThread(boolean exchangeToMainThread) {
        mExchangeToMainThread = exchangeToMainThread;
        return this;
    }

    public XHUploadOkHttpProxy setAliyunExtraPath(List<String> extraPath) {
        mAliyunExtraPath = extraPath;
        return this;
    }

    public XHUploadOkHttpProxy setCallback(XHRequestCallBack.XHUploadCallBack callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        File file = mLocalPath == null ? null : new File(mLocalPath);
        // Checked before anything is built. A null path, a directory, a missing file or an empty
        // URL fails with code -1 and makes no network call.
        if (file == null || !file.isFile() || TextUtils.isEmpty(mUrl)) {
            deliver(false, -1, "文件或上传地址无效");
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
        if (mAliyunExtraPath != null && !mAliyunExtraPath.isEmpty()) {
            // Example: segments ["a", "b"] are sent as the form field path with value a/b. A null
            // or empty list sends no path field.
            body.addFormDataPart("path", TextUtils.join("/", mAliyunExtraPath));
        }
        Request request;
        try {
            // A malformed URL makes OkHttp throw IllegalArgumentException. It is delivered as a
            // failure with code -1.
            request = new Request.Builder().url(mUrl).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            deliver(false, -1, e.getMessage());
            return;
        }
        // callTimeout bounds the whole call, from connecting to reading the reply. A value of 0
        // means no limit in OkHttp.
        new OkHttpClient.Builder().callTimeout(mTimeout, TimeUnit.MILLISECONDS).build()
                .newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(false, -1, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status check, so it is consumed in every
                        // case. On an HTTP error only the status code and reason phrase are
                        // reported, not the body text.
                        String text = response.body() == null ? "" : response.body().string();
                        if (!response.isSuccessful()) {
                            deliver(false, response.code(), response.message());
                            return;
                        }
                        String url = parseUrl(text);
                        // A successful HTTP reply with no usable URL still counts as a failure and
                        // carries the HTTP status code.
                        if (TextUtils.isEmpty(url)) {
                            deliver(false, response.code(), "上传结果无地址");
                        } else {
                            deliver(true, response.code(), url);
                        }
                    }
                });
    }

    /**
     * Tries the top-level url first and then data.url. optString gives "" for a missing key.
     * Example: {"data":{"url":"u"}} yields u.
     */
    private static String parseUrl(String text) {
        try {
            JSONObject root = new JSONObject(text);
            String url = root.optString("url");
            JSONObject data = root.optJSONObject("data");
            if (TextUtils.isEmpty(url) && data != null) {
                url = data.optString("url");
            }
            return url;
        } catch (Exception e) {
            // Text that is not a JSON object, such as a bare URL or a JSON array, is returned
            // trimmed. An empty body yields "", which request reports as a failure.
            return text.trim();
        }
    }

    private void deliver(boolean success, int code, String value) {
        // With no callback set, results are dropped, but the upload itself still runs.
        if (mCallback == null) {
            return;
        }
        Runnable runnable = () -> {
            if (success) {
                mCallback.success(code, value);
            } else {
                mCallback.failed(code, value);
            }
        };
        // When mExchangeToMainThread is false, the callback runs on OkHttp's callback thread, or
        // on the caller's thread for validation failures.
        if (mExchangeToMainThread) {
            Utils.sHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
