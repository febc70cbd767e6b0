/*
 * Shifts views down by statusBarHeight, by adding it to padding or top margin or by setting a
 * spacer's height. While the height is still 0, each method re-runs itself through
 * ViewHandler.runOnMain instead of applying anything.
 */
package com.xh.common.util

import android.view.View
import android.view.ViewGroup

/**
 * 根据状态栏高度调整view的padding、margin或高度
 */
object StatusBarUtil {
    var statusBarHeight = 0

    /**
     * 给parent view的paddingTop加上状态栏的高度
     */
    fun setPaddingWithStatusBarView(vararg parentViews: View) {
        //状态栏高度的获取在view还没layout的时候，无法获取
        if (statusBarHeight == 0 ){
            // Returns right after scheduling, and the rerun checks the height again and schedules
            // once more if it is still 0.
            ViewHandler.runOnMain() {
                setPaddingWithStatusBarView(*parentViews)
            }
            return
        }
        for (parentView in parentViews) {
            // Adds to the current padding, so a second call on the same view adds the height
            // twice, e.g. paddingTop 10 with height 24 becomes 34, then 58.
            parentView.setPadding(
                parentView.paddingLeft,
                parentView.paddingTop + statusBarHeight,
                parentView.paddingRight,
                parentView.paddingBottom)
        }
    }


    /**
     * 给child view的topMargin加上状态栏的高度
     */
    fun setMarginWithStatusBarView(vararg childViews: View) {
        //状态栏高度的获取在view还没layout的时候，无法获取
        if (statusBarHeight == 0){
            ViewHandler.runOnMain() {
                setMarginWithStatusBarView(*childViews)
            }
            return
        }
        for (childView in childViews) {
            // The cast throws if the view's layoutParams are not MarginLayoutParams, and the
            // margin is added again on every call.
            val params = childView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin += statusBarHeight
            childView.layoutParams = params
        }
    }


    /**
     * 将占位view的高度设置为状态栏的高度
     */
    fun setHeightWithStatusBarView(statusSpaceView: View) {
        //状态栏高度的获取在view还没layout的时候，无法获取
        if (statusBarHeight == 0){
            ViewHandler.runOnMain() {
                setHeightWithStatusBarView(statusSpaceView)
            }
            return
        }
        val params = statusSpaceView.layoutParams
        // Sets rather than adds, so repeated calls leave the same height.
        params.height = statusBarHeight
        statusSpaceView.layoutParams = params
    }
}
