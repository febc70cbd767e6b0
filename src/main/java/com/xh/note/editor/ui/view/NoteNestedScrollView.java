/*
 * Vertical note scroller built to sit inside a horizontally paging parent, which its log text
 * names as ViewPager2. onInterceptTouchEvent claims a gesture once its vertical travel passes the
 * touch slop and is larger than the horizontal travel. dispatchNestedPreScroll keeps touch
 * pre-scroll from the nested parent unless the content is already at its edge in the drag
 * direction. As a result, the parent only receives vertical drags that this view can no longer
 * use.
 */
package com.xh.note.editor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.xh.common.log.LLog;

/**
 * 描述: 笔记内容的嵌套滚动容器
 */
public class NoteNestedScrollView extends NestedScrollView {
    private static final String TAG = "NoteNestedScrollView";
    /**
     * Touch slop in pixels, read from ViewConfiguration in init; every constructor calls init, so
     * the value is set before any touch arrives.
     */
    private int mTouchSlop;
    private float mLastY, mLastX;
    private boolean mIsBeingDragged = false;

    public NoteNestedScrollView(Context context) {
        super(context);
        init();
    }

    public NoteNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoteNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setNestedScrollingEnabled(true);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mLastX = ev.getX();
                // The parent's intercept still runs on DOWN so its own drag tracking starts, but
                // its result is discarded, so children still receive the DOWN.
                mIsBeingDragged = false;
                super.onInterceptTouchEvent(ev);
                return false;
                
            case MotionEvent.ACTION_MOVE:
                final float y = ev.getY();
                final float x = ev.getX();
                // Distances are measured from the DOWN point, not from the previous MOVE, because
                // mLastX and mLastY change only on DOWN; a slow drag therefore builds up until it
                // passes the slop.
                final float dy = Math.abs(y - mLastY);
                final float dx = Math.abs(x - mLastX);
                
                /**
                 * 滑动检测逻辑：
                 * 1. 必须满足纵向滑动距离大于TouchSlop
                 * 2. AND 纵向滑动距离必须大于横向滑动距离（角度判断）
                 * 3. 这样可以确保对角线滑动时由ViewPager2处理横向滑动，NestedScrollView处理纵向滑动
                 */
                if (dy > mTouchSlop && dy > dx) {
                    mIsBeingDragged = true;
                    LLog.d(TAG, "检测到竖向滚动手势，拦截事件");
                    return true; // 当判定为竖向滚动时，拦截事件，确保平滑滚动
                }
                break;
                
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
        }
        
        // Every other case, including a MOVE still under the slop, falls back to
        // NestedScrollView's own decision.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        // Fling (non-touch) pre-scroll is reported as nothing consumed and is never passed to the
        // parent.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            if (consumed != null) {
                consumed[0] = 0;
                consumed[1] = 0;
            }
            return false; // fling 状态 不需要拦截
        }

        if (type == ViewCompat.TYPE_TOUCH) {
            // canScrollVertically(1) tells whether content remains below; canScrollVertically(-1)
            // tells whether content remains above.
            boolean canDownScroll = canScrollVertically(1); // 是否还能向下滚动
            boolean canUpScroll = canScrollVertically(-1); // 是否还能向上滚动

            // 已在底部仍向下滑，或已在顶部仍向上滑，交给 parent 处理
            if (dy > 0 && !canDownScroll) {
                LLog.d(TAG, "已滚动到底部，交接给 ViewPager2");
                return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
            }
            if (dy < 0 && !canUpScroll) {
                LLog.d(TAG, "已滚动到顶部，交接给 ViewPager2");
                return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
            }

            // 阻断此方法，使 parent 得不到事件，达到拦截的效果
            if (consumed != null) {
                consumed[0] = 0;
                consumed[1] = 0;
            }
            return false;
        }
        // Any type other than touch and non-touch goes through the default dispatch.
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

}
