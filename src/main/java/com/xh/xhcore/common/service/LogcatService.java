package com.xh.xhcore.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the app's logcat in a file while it runs: a logcat process writes getLogFile(), rotated
 * by logcat itself at 1 MB with 3 old files kept.
 */
public class LogcatService extends Service {
    private static final String TAG = "LogcatService";
    private static volatile boolean sRunning;
    private Process mProcess;

    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * The file the log goes to: logcat/logcat.txt in the app's files folder.
     */
    protected File getLogFile() {
        return new File(getFilesDir(), "logcat" + File.separator + "logcat.txt");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        File file = getLogFile();
        file.getParentFile().mkdirs();
        try {
            mProcess = new ProcessBuilder("logcat", "-v", "time", "-f", file.getAbsolutePath(), "-r", "1024", "-n", "3")
                    .redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "logcat not started: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProcess != null) {
            mProcess.destroy();
        }
        sRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
