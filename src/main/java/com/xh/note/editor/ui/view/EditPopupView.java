/*
 * A RelativeLayout that offers every touch event to an outside listener before its children see
 * it, and reports attach and detach to a second listener as shown and hidden.
 */
package com.xh.note.editor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EditPopupView extends RelativeLayout {

    private OnDispatchListener onDispatchListener;
    private OnShowListener onShowListener;

    public EditPopupView(Context context) {
        super(context);
    }

    public EditPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If the dispatch listener returns true, super is skipped: the children get nothing and
        // the event counts as consumed.
        return (onDispatchListener != null && onDispatchListener.onDispatch(event)) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports shown only after the view is attached, and only when a listener was set
        // beforehand.
        if (onShowListener != null) {
            onShowListener.onShow(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (onShowListener != null) {
            onShowListener.onShow(false);
        }
    }

    public void setOnDispatchListener(OnDispatchListener onDispatchListener) {
        // A null argument is ignored rather than clearing the listener; use
        // clearOnDispatchListener to remove it.
        if (onDispatchListener != null) {
            this.onDispatchListener = onDispatchListener;
        }
    }

    public void clearOnDispatchListener() {
        this.onDispatchListener = null;
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    public void clearOnShowListener() {
        this.onShowListener = null;
    }


    public interface OnDispatchListener {
        boolean onDispatch(MotionEvent motionEvent);
    }

    public interface OnShowListener {
        void onShow(boolean isShow);
    }
}
