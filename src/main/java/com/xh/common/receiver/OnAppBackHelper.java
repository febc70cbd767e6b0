package com.xh.common.receiver;

import com.xh.common.log.ZhLog;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.Utils;

/**
 * Tells whether the app went to the background after a home or recent-apps key or a screen
 * change, and notes it in the operation log.
 */
public class OnAppBackHelper {
    /**
     * Time for the activities to stop after the key or screen change.
     */
    private static final long CHECK_DELAY_MS = 500;
    private static final OnAppBackHelper INSTANCE = new OnAppBackHelper();

    public static OnAppBackHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param delay true to check once the activities had time to stop, false to check now
     */
    public void doAppBack(boolean delay) {
        Utils.sHandler.postDelayed(() -> {
            if (!ContextMessage.isAppOnForeground()) {
                ZhLog.log("app切到后台");
            }
        }, delay ? CHECK_DELAY_MS : 0);
    }
}
