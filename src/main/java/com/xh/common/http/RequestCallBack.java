package com.xh.common.http;

/**
 * Callbacks of file transfers.
 */
public interface RequestCallBack {
    interface UploadListener {
        /**
         * @param fileNetUrl the uploaded file's URL
         * @param urls       the URLs of a batch, in the order of its files
         */
        void onSuccess(String reqFlag, String extra, String fileNetUrl, String... urls);

        void onFailed(String reqFlag, int errCode, String errMsg);

        void onProgress(double uploadProgress);
    }
}
