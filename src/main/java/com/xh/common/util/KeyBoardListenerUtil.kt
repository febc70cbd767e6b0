/*
 * Infers soft keyboard show and hide from height changes of the activity window's visible frame.
 * The constructor registers a layout listener on the decor view. The first layout pass records a
 * baseline height, and later passes compare against it, firing the callback only for shifts above
 * 200 pixels. clearAll detaches the listener and the callback, and setRootViewVisibleHeight(0)
 * makes the next pass record the baseline again.
 */
package com.xh.common.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Explain: 监听键盘高度变化
 */
class KeyBoardListenerUtil(activity: Activity) {
    private var rootView: View?

    /**
     * 获取软件盘的高度
     */
    var mKeyBoardHeight = 0
    private var rootViewVisibleHeight: Int
    private val mOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

        val r = Rect()

        // Visible window height, or 0 when there is no root view.
        val rootFrameLayoutHeight = rootView?.run {
            getWindowVisibleDisplayFrame(r)
            r.height()
        } ?: 0

        // 首次布局，记录初始可见高度
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = rootFrameLayoutHeight
            return@OnGlobalLayoutListener
        }

        // 可见高度未变化则不处理
        if (rootViewVisibleHeight == rootFrameLayoutHeight) return@OnGlobalLayoutListener

        // 可见高度减少超过200，认为软键盘弹出
        val isReduce = rootViewVisibleHeight - rootFrameLayoutHeight > 200
        // E.g. baseline 2000 and now 1200: the drop of 800 is stored and passed to keyBoardShow,
        // while a drop of 150 fires nothing.
        if (isReduce) {// 软键盘可见
            mKeyBoardHeight = rootViewVisibleHeight - rootFrameLayoutHeight
            onSoftKeyBoardChangeListener?.keyBoardShow(mKeyBoardHeight)
            rootViewVisibleHeight = rootFrameLayoutHeight
        } else {
            //软键盘不可见
            val isExpand = rootFrameLayoutHeight - rootViewVisibleHeight > 200
            if (isExpand) {
                mKeyBoardHeight = 0
                // Passes how much the frame grew, e.g. 1200 back to 2000 gives 800.
                onSoftKeyBoardChangeListener?.keyBoardHide(rootFrameLayoutHeight - rootViewVisibleHeight)
            }
        }

        // Changes under 200 pixels still move the baseline, so the next comparison starts from
        // this pass.
        rootViewVisibleHeight = rootFrameLayoutHeight
    }

    /**
     * 键盘弹出回调接口
     */
    var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null


    fun clearAll() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        onSoftKeyBoardChangeListener = null
    }

    fun setRootViewVisibleHeight(rootViewVisibleHeight: Int) {
        this.rootViewVisibleHeight = rootViewVisibleHeight
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    companion object {

        private const val TAG = "KeyBoardListenerUtil"

        @JvmStatic
        fun setListener(
            activity: Activity,
            onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener?
        ): KeyBoardListenerUtil {
            val keyBoardListenerUtil = KeyBoardListenerUtil(activity)
            keyBoardListenerUtil.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
            return keyBoardListenerUtil
        }
    }

    /**
     * Initialisers run in declaration order, so the listener property already exists when it is
     * registered here.
     */
    init {
        rootView = activity.window.decorView

        rootViewVisibleHeight = 0
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
    }
}
