/*
 * One callback that reports whether any image is selected and how many are selected.
 */
package com.xh.image.code.callback;

/**
 * 选择图片数量变化
 */
public interface IMGImageSelectListener {
    void onImageSelect(boolean hasSelect, int count);
}
