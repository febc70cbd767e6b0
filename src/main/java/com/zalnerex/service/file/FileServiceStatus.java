/*
 * Holds one file-service download request: the URL to fetch and the path to save it to, both fixed
 * at construction and read back through getters.
 */
package com.zalnerex.service.file;

/**
 * 文件服务的请求
 */
public class FileServiceStatus {

    public static class DownRequest {
        private final String url;
        private final String savePath;

        public DownRequest(String url, String savePath) {
            this.url = url;
            this.savePath = savePath;
        }

        public String getUrl() {
            return url;
        }

        public String getSavePath() {
            return savePath;
        }
    }
}
