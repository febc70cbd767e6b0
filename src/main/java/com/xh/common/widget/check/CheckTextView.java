package com.xh.common.widget.check;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with a checked state, shown as the selected state of its drawables and colours.
 */
public class CheckTextView extends AppCompatTextView {
    private boolean mChecked;

    public CheckTextView(Context context) {
        super(context);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setCheck(boolean checked) {
        mChecked = checked;
        setSelected(checked);
    }
}
