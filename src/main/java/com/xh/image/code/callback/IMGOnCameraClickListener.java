/*
 * One no-argument callback fired by a tap on the camera cell.
 */
package com.xh.image.code.callback;

/**
 * 点击拍照格
 */
public interface IMGOnCameraClickListener {
    void onCameraClick();
}
