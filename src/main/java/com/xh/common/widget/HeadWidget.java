/*
 * Inflates the head-bar layout, then the caller's layout into its content frame; callers take the
 * combined view from getContentView and handle the back button through setLeftImgOnClickListener.
 */
package com.xh.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xh.ainotebook.R;

/**
 * A page with a head bar (a back button) above the given layout.
 */
public class HeadWidget {
    private final View mContentView;
    private final TextView mLeft;

    public HeadWidget(Context context, int layoutRes) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's XML layout parameters are dropped until the
        // view is added to a container.
        mContentView = inflater.inflate(R.layout.layout_head_widget, null, false);
        mLeft = mContentView.findViewById(R.id.tv_head_left);
        // attachToRoot true adds the page layout as a child of fl_content.
        inflater.inflate(layoutRes, mContentView.findViewById(R.id.fl_content), true);
    }

    public View getContentView() {
        return mContentView;
    }

    public void setLeftImgOnClickListener(View.OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }
}
