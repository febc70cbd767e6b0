/*
 * Slides a header or footer view out of place and back along translationY. Two static flags are
 * shared by every call and every view: one drops calls while an animation runs, and the other
 * records whether the view is currently shown. writingShowOrTitle sets the offset directly, with
 * no animation, and leaves both flags untouched. setViewAlpha is a separate 700 ms fade.
 */
package com.xh.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.xh.xhcore.common.http.strategy.LogUtils;

public class AnimHelper {
    /**
     * Set when an animation starts and cleared in onAnimationEnd; while it is true,
     * showOrHideTitle does nothing.
     */
    private static boolean isDoingAnim;
    /**
     * Starts true and flips only when an animation finishes, so it describes the state before any
     * animation that is still running.
     */
    private static boolean isHeadAndBottomShow = true;
    public static void showOrHideTitle(View view, int layerY) {
        if (isDoingAnim) {
            return;
        }
        ObjectAnimator animator;
        // Moves the view fully off its edge, e.g. height 120 and layerY 40 give a 160 px upward
        // slide.
        int slide=view.getHeight()+layerY;
        if (isHeadAndBottomShow){
            animator = ObjectAnimator.ofFloat(view, "translationY", 0, -slide);
        }else {
            animator = ObjectAnimator.ofFloat(view, "translationY", -slide, 0);
        }
        animator.setDuration(300);
        // Set before start so that taps during the 300 ms are dropped instead of starting a
        // reversed animation mid-way.
        isDoingAnim = true;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isHeadAndBottomShow=!isHeadAndBottomShow;
                isDoingAnim = false;
            }
        });
        animator.start();
    }

    public static void setViewAlpha(View view,float start, float end) {
        if (view==null){
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        animator.setDuration(700);
        animator.start();
    }

    public static void writingShowOrTitle(View view, int layerY, boolean isOpen) {
        LogUtils.e("cb","isOpen:"+isOpen+"isHeadHeight:"+isHeadAndBottomShow);
        int slide=view.getHeight()+layerY;
        if(isOpen){
            view.setTranslationY(-slide);
        }else {
            // When closing, resets the view only if the flags say it should be shown; a hidden
            // header keeps its offset.
            if(isHeadAndBottomShow){
                view.setTranslationY(0f);
            }
        }
    }
}
