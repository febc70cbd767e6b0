package com.xh.common.util;

import android.os.SystemClock;

/**
 * Drops a click that comes within INTERVAL_MS of the last one let through.
 */
public class QuickClickCheckHelper {
    private static final long INTERVAL_MS = 500;
    private static final QuickClickCheckHelper INSTANCE = new QuickClickCheckHelper();
    private long mLastClickTime = -INTERVAL_MS;

    public static QuickClickCheckHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return true when this click is too quick and must be ignored
     */
    public synchronized boolean interceptQuickClickEvent() {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < INTERVAL_MS) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }
}
