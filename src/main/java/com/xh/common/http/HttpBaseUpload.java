/*
 * Uploads local files to a file server, either one at a time through an OkHttp upload proxy or as
 * a batch through BatchUploadIntentService. batchUpload stores the caller's listener in a static
 * map under a unique millisecond key and passes that key to the service. The service later reports
 * back through batchUploadSuc or batchUploadFail, which look the listener up, call it on the
 * handler in Utils and then remove the entry. httpUploadNative builds each single request with a
 * 5-second timeout and an extra storage path made of the app name and the current date, and posts
 * success or failure to the same handler. A static counter and array gather the results when the
 * files of a list are uploaded separately.
 */
package com.xh.common.http;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.service.BatchUploadIntentService;
import com.xh.common.util.Utils;
import com.xh.xhcore.common.http.BaseMicroServer;
import com.xh.xhcore.common.http.XHMicroServerV3;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadProxy;
import com.xh.xhcore.common.util.XHLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBaseUpload {

    private static final String TAG = "HttpBaseUpload";
    /**
     * The pattern yields an eight-digit year, month and day string, used as the date segment of
     * the upload path.
     */
    private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static String APPLICATION_BRANCH = "smartclass";//应用分支参数，默认值为smartclass
    /**
     * Shared across calls; batchUploadForSingle resets it to 0 when a batch starts and after the
     * batch completes or fails.
     */
    private static int sFileUploadCount;//文件上传个数
    /**
     * One slot per input path, filled by index as each upload succeeds; it is set to null after a
     * failure.
     */
    private static String[] uploadFileNetUrls;//上传成功的地址集合
    private static final String HTTP_RESPONSE = "httpResponse";
    private static final String MD5 = "md5";
    private static final String URL = "url";
    /**
     * 以currentTimeMillis为key
     */
    private static Map<Long, RequestCallBack.UploadListener> listenerMap = new HashMap<>();

    public static void uploadToBox(String url, String localPath, RequestCallBack.UploadListener listener) {
    }

    /**
     * 通过BatchUploadIntentService批量上传
     */
    public static void batchUpload(String url, List<String> localPathList, final String reqFlag, String tag, final RequestCallBack.UploadListener listener) {
        // The failure is posted to the handler rather than called directly, so the listener runs
        // on the handler's thread after batchUpload has returned.
        if (TextUtils.isEmpty(url) || null == localPathList || 0 == localPathList.size()) {
            if (listener != null) {
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(reqFlag, -1, "\u6587\u4ef6\u670d\u52a1\u5668url\u6216\u8005\u672c\u5730\u6587\u4ef6\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a!");
                    }
                });
            }
            return;
        }

        /**
         * 以currentTimeMillis为key,回调值至上层应用
         */
        long currentTimeMillis = System.currentTimeMillis();
        // Two batches started in the same millisecond would share a key, so the key is bumped
        // until it is free; for example, a second call at time 1000 gets key 1001.
        while (listenerMap.containsKey(currentTimeMillis)) {
            currentTimeMillis++;
        }
        listenerMap.put(currentTimeMillis, listener);

        // The service receives the URL, a copy of the paths and the key, and must report back with
        // that same key so the right listener is found.
        Intent intent = new Intent(Utils.getContext(), BatchUploadIntentService.class);
        intent.putExtra("url", url);
        // The paths are copied into an ArrayList, so any List type is accepted.
        intent.putStringArrayListExtra("localPathList", new ArrayList<String>(localPathList));
        intent.putExtra("currentTimeMillis", currentTimeMillis);
        Utils.getContext().startService(intent);
    }

    /**
     * @param currentTimeMil 当前调起上传服务的启动时间
     * @param urls           上传成功的地址集合
     */
    public static void batchUploadSuc(final long currentTimeMil, final String[] urls) {
        if (listenerMap != null) {
            // An unknown key, or one whose listener an earlier result has already removed, is
            // ignored and nothing is posted.
            final RequestCallBack.UploadListener listener = listenerMap.get(currentTimeMil);
            if (listener != null) {
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener gets an empty reqFlag rather than the one given to
                        // batchUpload, and the uploaded URLs arrive as the varargs array.
                        listener.onSuccess("", "\u6210\u529f!", null, urls);
                        // The entry is removed inside the runnable, after the listener has run, so
                        // it stays in the map until the handler processes this message.
                        listenerMap.remove(currentTimeMil);
                    }
                });
            }
        }
    }

    public static void batchUploadFail(final long currentTimeMil, int errorCode, String errorMsg) {
        if (listenerMap != null) {
            final RequestCallBack.UploadListener listener = listenerMap.get(currentTimeMil);
            if (listener != null) {
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The service's own code and message are passed through unchanged, with an
                        // empty reqFlag.
                        listener.onFailed("", errorCode, errorMsg);
                        listenerMap.remove(currentTimeMil);
                    }
                });
            }
        }
    }

    /**
     * 批量上传多个文件，每个文件单独异步上传
     *
     * @param url
     * @param localPathList 本地文件路径集合
     * @param listener
     */
    private static void batchUploadForSingle(String url, final List<String> localPathList, final String reqFlag, final RequestCallBack.UploadListener listener) {
        // Unlike batchUpload, this method does not check the url here; empty entries in the list
        // are skipped in the loop below.
        if (null == localPathList || 0 == localPathList.size()) {
            if (listener != null) {
                listener.onFailed(reqFlag, -1, "\u6587\u4ef6\u670d\u52a1\u5668url\u6216\u8005\u672c\u5730\u6587\u4ef6\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a!");
            }
            return;
        }

        // The array is sized to the whole list, so result slots line up with list indexes,
        // including skipped empty paths whose slots stay null.
        sFileUploadCount = 0;
        uploadFileNetUrls = new String[localPathList.size()];
        Log.d(TAG, "batchUploadForSingle: localPathList: " + localPathList);
        // Only non-empty paths are counted, because completion fires when this many uploads have
        // succeeded; for ["a", "", "b"] the array has length 3, expectedCount is 2 and slot 1
        // stays null.
        int validCount = 0;
        for (String path : localPathList) {
            if (!TextUtils.isEmpty(path)) {
                validCount++;
            }
        }
        final int expectedCount = validCount;
        for (int i = 0; i < localPathList.size(); i++) {
            final String localPath = localPathList.get(i);
            final int position = i;
            if (!TextUtils.isEmpty(localPath)) {
                httpUpload(url, localPath, new RequestCallBack.UploadListener() {
                    @Override
                    public void onSuccess(String reqFlag, String extra, String fileNetUrl, String... urls) {
                        XHLog.d("huangyj", "position:" + position);

                        if (uploadFileNetUrls != null) {
                            // Each result is written at its own index, so the output order matches
                            // the input order whatever order the responses arrive in.
                            uploadFileNetUrls[position] = fileNetUrl;
                            sFileUploadCount++;
                            XHLog.d(TAG, "\u4e0a\u4f20\u6210\u529f\uff1a " + "\u6570\u91cf: " + sFileUploadCount);
                            // Once every expected upload has succeeded, the counter is reset and
                            // the whole array is reported; when all paths are empty, expectedCount
                            // is 0, no upload starts and the listener is not called.
                            if (sFileUploadCount == expectedCount) {
                                sFileUploadCount = 0;
                                if (listener != null) {
                                    listener.onSuccess(reqFlag, "\u6210\u529f!", null, uploadFileNetUrls);
                                }
                            }
                        } else {
                            // A null array means an earlier failure has already cleared the batch,
                            // so this success is turned into a batch failure.
                            if (listener != null) {
                                sFileUploadCount = 0;
                                uploadFileNetUrls = null;
                                listener.onFailed(reqFlag, -1, "\u6279\u91cf\u4e0a\u4f20\u76d2\u5b50\u5931\u8d25!");
                            }
                        }
                    }

                    @Override
                    public void onFailed(String reqFlag, int errCode, String errMsg) {
                        XHLog.d(TAG, "\u4e0a\u4f20\u5931\u8d25!");
                        if (listener != null) {
                            // Any single failure clears the shared state and reports code -1 in
                            // place of the real errCode.
                            sFileUploadCount = 0;
                            uploadFileNetUrls = null;
                            listener.onFailed(reqFlag, -1, "\u6279\u91cf\u4e0a\u4f20\u76d2\u5b50\u5931\u8d25!");
                        }
                    }

                    @Override
                    public void onProgress(double uploadProgress) {
                    }
                });
            }
        }
    }

    /*=====================================================================================================================
    * 单文件上传服务器
    * ===================================================================================================================*/

    /**
     * 单文件上传
     *
     * @param url       文件服务器URL
     * @param localPath 本地SD卡路径
     * @param listener  请求监听回调
     * @return 始终返回0
     */
    public static int httpUpload(String url, String localPath, RequestCallBack.UploadListener listener) {
        httpUploadNative(url, localPath, listener);
        return 0;
    }

    /**
     * 通用API上传文件
     *
     * @param url
     * @param localPath
     * @param listener
     */
    public static void httpUploadNative(String url, String localPath, final RequestCallBack.UploadListener listener) {
        Log.d(TAG, "httpUploadNative: url = " + url + " localPath = " + localPath);
        // Only localPath is checked; the url is passed to the proxy as given.
        if (TextUtils.isEmpty(localPath)) {
            if (listener != null) {
                listener.onFailed("", -1, "\u672c\u5730\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            }
            return;
        }

        // The timeout is 5000 ms, and the proxy delivers results on the main thread; the extra
        // path list holds the app name followed by the date string.
        XHUploadOkHttpProxy request = XHUploadProxy.createOkHttp()
                .setLocalPath(localPath)//设置本地路径
                .setUrl(url)//设置文件服务器地址
                .setTimeout(5000L)//设置超时时间为5秒
                .setExchangeToMainThread(true)//切换成主线程
                .setAliyunExtraPath(new ArrayList<String>() {//设置自定义的上传路径
                    {
                        // The app name comes first and the date second, giving segments in the
                        // form XhMarket then the yyyyMMdd date.
                        add(getAppName());
                        add(getTimeStr());
                    }
                });
        // The callback has to be set before request() sends the upload, so that its result has
        // somewhere to go.
        request.setCallback(new XHRequestCallBack.XHUploadCallBack() {
                    @Override
                    public void success(int code, final String filePath) {
                        Log.d(TAG, "IDC\u4e0a\u4f20\u6210\u529f: filePath = " + filePath + " listener = " + listener);
                        // The result is re-posted to the handler so the listener runs on its
                        // thread; filePath becomes the fileNetUrl argument, and reqFlag and extra
                        // are empty.
                        Utils.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess("", "", filePath, "");
                                }
                            }
                        });
                    }

                    @Override
                    public void failed(final int code, final String msg) {
                        Log.e(TAG, "IDC\u4e0a\u4f20\u5931\u8d25: code = " + code + " msg = " + msg);
                        // Failures are re-posted the same way, keeping the proxy's code and
                        // message.
                        Utils.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailed("", code, msg);
                                }
                            }
                        });
                    }
                })
                .request();
    }

    /**
     * 通过微服务获取相应服务的地址
     *
     * @param serviceId
     * @param classId
     * @return
     */
    private static BaseMicroServer.ServerUrlUnify getServerUrl(String serviceId, int classId) {
        return XHMicroServerV3.getInstance().getServerUrl(serviceId, classId);
    }

    /**
     * 获取相应服务的地址（微服务版本）
     *
     * @param serviceId
     * @param classId
     * @return
     */
    protected static String getMicroUrl(String serviceId, int classId, String path) {
        // getUrl is called directly on the looked-up object; an empty result is logged and turned
        // into null, otherwise path is appended exactly as given, so it must carry its own leading
        // separator.
        String serverUrl = getServerUrl(serviceId, classId).getUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            XHLog.e(TAG, "\u83b7\u53d6\u670d\u52a1\u5730\u5740\u4e3a\u7a7a");
            return null;
        }
        return serverUrl + path;
    }

    private static String getNetJsonParam() {
        // Builds the JSON text {"timeout":60}; the timeout is in seconds here, unlike the
        // millisecond values used above.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeout", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Joins the app name and the date with "/", the same two segments that httpUploadNative passes
     * as its extra path.
     */
    private static String getUploadJsonObject() {
        StringBuilder jsonBuilder = new StringBuilder().append(getAppName()).append("/").
                append(getTimeStr());
        return jsonBuilder.toString();
    }

    private static String getTimeStr() {
        return sSimpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String getAppName() {
        return "XhMarket";
    }

}
