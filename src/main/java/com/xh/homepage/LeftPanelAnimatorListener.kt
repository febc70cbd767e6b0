/*
 * After a left-panel animation ends, hides the second drawer toggle only when expanding;
 * collapsing leaves it as it was.
 */
package com.xh.homepage

import android.animation.Animator
import android.view.View

/**
 * Animator.AnimatorListener 实现：动画结束后控制箭头显隐。
 */
internal class LeftPanelAnimatorListener(
    private val expand: Boolean,
    private val activity: HomePageActivity
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        // 展开时隐藏额外箭头
        if (expand) activity.drawerToggleBtn2.visibility = View.GONE
    }
    override fun onAnimationStart(animation: Animator) {}
    /**
     * Android also calls onAnimationEnd after a cancel, so a cancelled expansion still hides the
     * button.
     */
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
