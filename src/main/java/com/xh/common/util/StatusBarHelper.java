package com.xh.common.util;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * System bars of a window: an activity's content under a transparent status bar or below it, dark
 * or light status bar icons, and a dialog without the navigation bar.
 */
public class StatusBarHelper {
    private final Window mWindow;
    private final boolean mIsActivity;

    public StatusBarHelper(Window window, boolean isActivity) {
        mWindow = window;
        mIsActivity = isActivity;
    }

    /**
     * @param fullScreenWithStatusBar true: the content reaches the top of the screen, under a
     *                                transparent status bar
     * @param statusBarIsDark         true: dark status bar icons
     */
    public void initActivitySystemUi(boolean fullScreenWithStatusBar, boolean statusBarIsDark) {
        if (mWindow == null || !mIsActivity) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(mWindow, !fullScreenWithStatusBar);
        if (fullScreenWithStatusBar) {
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        controller().setAppearanceLightStatusBars(statusBarIsDark);
    }

    public void initFragmentSystemUi(boolean statusBarIsDark) {
        if (mWindow != null) {
            controller().setAppearanceLightStatusBars(statusBarIsDark);
        }
    }

    public void hideDialogBottomNav(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.navigationBars());
    }

    private WindowInsetsControllerCompat controller() {
        return WindowCompat.getInsetsController(mWindow, mWindow.getDecorView());
    }
}
