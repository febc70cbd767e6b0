/*
 * Reports soft keyboard height changes for one activity and can close the keyboard. The
 * constructor switches the window to adjust-resize and registers a global layout listener on the
 * content view. On each layout pass, that listener measures how far the visible frame falls short
 * of the decor view and passes the result to whatever OnKeyBoardChangeListener is set at that
 * moment. destroy hides the keyboard and unregisters the layout listener; the activity is held
 * only through a weak reference.
 */
package com.xh.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * 软键盘监听辅助类
 */
public class KeyBoardListenerHelper {

    private static final String TAG = "KeyBoardListenerHelper";
    /**
     * Stays null when the constructor got no activity, which makes every later instance call
     * return early.
     */
    private WeakReference<Activity> weakActivity = null;
    private OnKeyBoardChangeListener onKeyBoardChangeListener;

    /**
     * 软键盘监听辅助类的构造方法
     *
     * @param activity 需要监听的activity
     */
    public KeyBoardListenerHelper(Activity activity) {
        // With a null activity nothing is registered and the helper stays inert.
        if (activity == null) {
            return;
        }
        weakActivity = new WeakReference<>(activity);
        try {
            // Adjust-resize makes the window shrink when the keyboard opens, which triggers layout
            // passes and changes the visible frame measured below.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            weakActivity.get()
                    .findViewById(android.R.id.content)
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(onGlobalLayoutListener);
        } catch (Exception e) {
            // Failures are only logged, leaving a helper that never reports.
            Log.e(TAG, "KeyBoardListenerHelper error:" + e.getMessage());
        }
    }


    /**
     * 收起软键盘并销毁软键盘监听
     */
    public void destroy() {
        Log.i(TAG, "destroy");
        // Returns early when there is no activity or it has been collected; the check method
        // yields true in that case.
        if (isActivityValid()) {
            return;
        }
        try {
            Activity activity = weakActivity.get();
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Removing the same listener instance the constructor added stops further reports;
            // this runs only after the keyboard was asked to hide.
            activity.findViewById(android.R.id.content)
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(onGlobalLayoutListener);
        } catch (Exception e) {
            Log.e(TAG, "destroy error:" + e.getMessage());
        }
    }

    /**
     * 设置键盘变化监听器，传null为取消监听
     *
     * @param listener 键盘变化回调
     */
    public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        Log.i(TAG, "setOnKeyBoardChangeListener");
        // Can be called before or after layout passes start, because the listener field is read
        // anew on every pass.
        this.onKeyBoardChangeListener = listener;
    }

    /**
     * 判断Activity是否已销毁
     *
     * @return true：已销毁（无效）、false：有效
     */
    private boolean isActivityValid() {
        return weakActivity == null || weakActivity.get() == null;
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isActivityValid()) {
                return;
            }
            // Without a listener the frame is not measured at all.
            if (onKeyBoardChangeListener != null) {
                try {
                    Rect r = new Rect();
                    weakActivity.get().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    View decorView = weakActivity.get().getWindow().getDecorView();
                    int screenHeight = decorView.getHeight();
                    int navigationBarHeight = 0;
                    // Below Android 6.0 the root insets are not read, so the navigation bar height
                    // counts as 0 there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WindowInsets insets = decorView.getRootWindowInsets();
                        if (insets != null) {
                            navigationBarHeight = insets.getStableInsetBottom();
                        }
                    }
                    // This is the decor height hidden below the visible frame, less the bottom
                    // navigation bar. Example: decor 2000, no navigation bar and bottom 1200 report
                    // shown with 800; bottom 2000 reports hidden with 0.
                    final int keyHeight = screenHeight - r.bottom - navigationBarHeight;
                    // Fires on every layout pass, so the same state may be reported repeatedly.
                    onKeyBoardChangeListener.OnKeyBoardChange(keyHeight > 0, keyHeight);
                } catch (Exception e) {
                    Log.e(TAG, "onGlobalLayout error:" + e.getMessage());
                }
            }
        }
    };

    /**
     * 键盘高度变换回调
     */
    public interface OnKeyBoardChangeListener {
        /**
         * 键盘监听回掉
         *
         * @param show   是否显示键盘
         * @param height 键盘高度
         */
        void OnKeyBoardChange(boolean show, int height);
    }

    /**
     * 收起键盘
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Static and independent of any helper instance; it takes the decor view's window
            // token, so no focused view is needed.
            imm.hideSoftInputFromWindow(activity.getWindow()
                    .getDecorView().getWindowToken(), 0);
        }
    }
}
