/*
 * Adds a full-screen layer with a centered spinner to the current activity's content view and
 * removes it again; mProgressLayout holds one layer at a time.
 */
package com.xh.note.editor.ui.assist;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.xh.common.base.AppManager;

/**
 * 加载进度层：盖在当前 Activity 内容区上，显示时拦截触摸
 */
public class NoteProcessAssist {

    private FrameLayout mProgressLayout;

    public void showProgress() {
        // A layer that still has a parent counts as shown, so repeated calls add only one layer.
        if (mProgressLayout != null && mProgressLayout.getParent() != null) {
            return;
        }
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null) {
            return;
        }
        mProgressLayout = new FrameLayout(activity);
        mProgressLayout.setClickable(true);
        mProgressLayout.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(mProgressLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideProgress() {
        if (mProgressLayout != null && mProgressLayout.getParent() != null) {
            ((ViewGroup) mProgressLayout.getParent()).removeView(mProgressLayout);
        }
        // Cleared even when it was not attached, so the next showProgress builds a fresh layer,
        // possibly in a different activity.
        mProgressLayout = null;
    }
}
