/*
 * Runs on the IntentService worker thread and uploads the files one at a time, blocking on a latch
 * until each upload's callback arrives. The network URLs are collected in file order and passed to
 * HttpBaseUpload.batchUploadSuc under the caller's key. The first failure or interruption calls
 * batchUploadFail and skips the remaining files. An empty or missing list reports success with no
 * URLs straight away.
 */
package com.xh.common.service;

import android.app.IntentService;
import android.content.Intent;

import com.xh.common.http.HttpBaseUpload;
import com.xh.common.http.RequestCallBack;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 依次上传 localPathList 的文件到 url，全部成功后以 currentTimeMillis 为键回报地址，任一失败即回报失败
 */
public class BatchUploadIntentService extends IntentService {

    public BatchUploadIntentService() {
        super("BatchUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("url");
        ArrayList<String> localPathList = intent.getStringArrayListExtra("localPathList");
        long key = intent.getLongExtra("currentTimeMillis", 0L);
        int size = localPathList == null ? 0 : localPathList.size();
        String[] urls = new String[size];
        for (int i = 0; i < size; i++) {
            // One-element arrays let the callback hand its results back to this loop. The latch's
            // countDown and await make those writes visible here even when the callback runs on
            // another thread.
            String[] result = new String[1];
            int[] error = {0};
            String[] errorMsg = new String[1];
            CountDownLatch latch = new CountDownLatch(1);
            HttpBaseUpload.httpUpload(url, localPathList.get(i), new RequestCallBack.UploadListener() {
                @Override
                public void onSuccess(String reqFlag, String extra, String fileNetUrl, String... netUrls) {
                    result[0] = fileNetUrl;
                    latch.countDown();
                }

                @Override
                public void onFailed(String reqFlag, int errCode, String errMsg) {
                    // A zero error code is turned into -1 before it is reported.
                    error[0] = errCode == 0 ? -1 : errCode;
                    errorMsg[0] = errMsg;
                    latch.countDown();
                }

                @Override
                public void onProgress(double uploadProgress) {
                }
            });
            try {
                // Waits with no time limit until one of the two callbacks has run.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                HttpBaseUpload.batchUploadFail(key, -1, e.getMessage());
                return;
            }
            // A missing URL counts as a failure and ends the batch.
            if (result[0] == null) {
                HttpBaseUpload.batchUploadFail(key, error[0], errorMsg[0]);
                return;
            }
            urls[i] = result[0];
        }
        HttpBaseUpload.batchUploadSuc(key, urls);
    }
}
