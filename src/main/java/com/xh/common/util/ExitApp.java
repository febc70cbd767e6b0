package com.xh.common.util;

import com.xh.common.base.AppManager;

/**
 * Leaves the app: every open activity is finished.
 */
public class ExitApp {
    public static void exitApp() {
        AppManager.getAppManager().finishAllActivity();
    }
}
