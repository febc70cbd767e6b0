/*
 * A HandWritingView subclass whose one constructor passes its three arguments straight to the
 * parent; mHandWritingCoreView is protected, so subclasses and this package reach it.
 */
package com.xh.handwritingtool.handwritingview;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnotor.xh_handwriting.HandWritingView;

/**
 * 手写板，mHandWritingCoreView 为可选的内层核心手写视图（未设置时笔迹由本视图记录）
 */
public class SmartHandWritingView extends HandWritingView {

    protected HandWritingView mHandWritingCoreView;

    public SmartHandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
