/*
 * One static helper that renders a laid-out ViewGroup into a new ARGB_8888 bitmap of its size,
 * hiding one child view during the draw.
 */
package com.xh.note.editor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * 手写截图工具
 */
public class HandWritingUtil {

    /**
     * 截取 parent 的画面，不含 exclude（笔记窗口本身）；parent 未布局时返回 null
     */
    public static Bitmap getBitmapByView(ViewGroup parent, View exclude) {
        if (parent == null || parent.getWidth() <= 0 || parent.getHeight() <= 0) {
            return null;
        }
        // Saves the visibility so it can be restored afterwards; INVISIBLE rather than GONE keeps
        // the layout unchanged while drawing.
        int visibility = exclude == null ? View.GONE : exclude.getVisibility();
        if (exclude != null) {
            exclude.setVisibility(View.INVISIBLE);
        }
        Bitmap bitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        if (exclude != null) {
            exclude.setVisibility(visibility);
        }
        return bitmap;
    }
}
