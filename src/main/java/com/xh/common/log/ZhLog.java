package com.xh.common.log;

/**
 * Operation log: log also appends the line to the operation log file; logNoToSave only prints it
 * (the operation log's own errors use it, so they cannot loop back into the file).
 */
public class ZhLog {
    private static final String TAG = "ZhLog";

    public static void log(String msg) {
        HLog.d(TAG, msg);
        OperationFileHelper.getInstance().saveLogToQueue(msg);
    }

    public static void logNoToSave(String msg) {
        HLog.d(TAG, msg);
    }
}
