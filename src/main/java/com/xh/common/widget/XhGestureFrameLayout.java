/*
 * A plain FrameLayout with the three standard constructors, so it can be built in code or from
 * XML, with or without a default style attribute; it adds no behaviour of its own.
 */
package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout base of the editor's gesture-handling groups.
 */
public class XhGestureFrameLayout extends FrameLayout {
    public XhGestureFrameLayout(Context context) {
        super(context);
    }

    public XhGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XhGestureFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
