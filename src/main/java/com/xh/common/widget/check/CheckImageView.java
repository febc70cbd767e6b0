/*
 * Keeps a checked flag and mirrors it into the view's selected state, so selector drawables using
 * state_selected show it; isChecked reads the flag back.
 */
package com.xh.common.widget.check;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a checked state, shown as the selected state of its drawables.
 */
public class CheckImageView extends AppCompatImageView {
    private boolean mChecked;

    public CheckImageView(Context context) {
        super(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setCheck(boolean checked) {
        // The flag is kept apart from isSelected, so a setSelected call made elsewhere changes the
        // look without changing isChecked.
        mChecked = checked;
        setSelected(checked);
    }
}
