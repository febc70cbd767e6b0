/*
 * Detaches a view from its current parent and attaches it to another, ignoring null arguments.
 */
package com.xh.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 视图挂载工具
 */
public class ViewUtil2 {

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void addView(View view, ViewGroup parent) {
        if (view != null && parent != null) {
            // ViewGroup.addView throws if the child already has a parent, so the view is detached
            // first.
            removeFromParent(view);
            parent.addView(view);
        }
    }
}
