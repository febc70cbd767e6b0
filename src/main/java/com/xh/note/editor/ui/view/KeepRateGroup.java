/*
 * A gesture frame layout that holds a single NoteHandWritingView and re-lays every child into a
 * centered box with a fixed width-to-height ratio. The box keeps either the group's full width or
 * its full height.
 */
package com.xh.note.editor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.xh.common.log.LLog;
import com.xh.common.widget.XhGestureFrameLayout;

public class KeepRateGroup extends XhGestureFrameLayout {
    /**
     * Width divided by height; 0.75 is a 3:4 box.
     */
    private float rate = 0.75f;

    // 默认保持宽度
    // true ： 保持宽度，
    // false : 保持高度
    private boolean keepWidthOrHeight = true;

    private NoteHandWritingView mNoteHandWritingView;

    public KeepRateGroup(Context context) {
        super(context);
    }

    public KeepRateGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeepRateGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Replaces any existing children, so the handwriting view becomes the only child.
     */
    public void setNoteHandWritingView(NoteHandWritingView noteHandWritingView) {
        this.mNoteHandWritingView = noteHandWritingView;

        this.removeAllViews();
        this.addView(mNoteHandWritingView);

    }

    public NoteHandWritingView getNoteHandWritingView() {
        return mNoteHandWritingView;
    }

    /**
     * Requires setNoteHandWritingView to have been called first.
     */
    public void clearAll() {
        mNoteHandWritingView.saveWithExit();
    }


    /**
     * Setting the rate or the mode only stores the value; it takes effect on the next layout pass.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setKeepWidthOrHeight(boolean keepWidthOrHeight) {
        this.keepWidthOrHeight = keepWidthOrHeight;
    }


    /**
     * Keeping width with a 600x1000 group gives a 600x800 child at top (1000-800)/2=100. If the
     * computed side exceeds the group, the offset goes negative and the child overflows equally on
     * both sides.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;

        int childWidth, childHeight;
        int childCount = this.getChildCount();
        if (keepWidthOrHeight) {
            childWidth = width;
            childHeight = (int) (width / rate);

        } else {
            childWidth = (int) (height * rate);
            childHeight = height;

        }

        LLog.d("KeepRateGroup", "onLayout: childWidth = " + childWidth + " childHeight = " + childHeight + " keepWidthOrHeight = "
                + keepWidthOrHeight + " rate = " + rate);
        int childLeft = (width - childWidth) / 2, childRight = childLeft + childWidth, childTop = (height - childHeight) / 2,
                childBottom = childTop + childHeight;
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            childAt.layout(childLeft, childTop, childRight, childBottom);
        }
    }
}
