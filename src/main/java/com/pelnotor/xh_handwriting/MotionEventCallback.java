/*
 * Lets a caller see each touch event the handwriting view has taken.
 */
package com.pelnotor.xh_handwriting;

import android.view.MotionEvent;

/**
 * 手写板处理完每个触摸事件后的回调
 */
public interface MotionEventCallback {
    void onTouchEvent(MotionEvent event);
}
