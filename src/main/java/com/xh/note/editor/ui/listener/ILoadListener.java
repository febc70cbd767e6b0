package com.xh.note.editor.ui.listener;

/**
 * @description 加载完成监听
 */
public interface ILoadListener {

    /**
     * 加载完成回调
     *
     * @param loadSuccess 是否加载成功
     */
    void onLoad(boolean loadSuccess);
}
