/*
 * Groups three one-method callback interfaces that HandWritingToolView calls for its screenshot,
 * photo and clear buttons.
 */
package com.xh.handwritingtool.listener;

/**
 * 手写工具栏按钮的观察者
 */
public interface HandToolObserver {

    interface IScreenshotObserver {
        void onScreenshot();
    }

    interface ITakePhotoObserver {
        void onTakePhoto();
    }

    interface IClearStrokesObserver {
        void onClearAll();
    }
}
