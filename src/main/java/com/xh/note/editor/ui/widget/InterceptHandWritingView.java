/*
 * Handwriting view that can drop all touch input through setTouchEnable and treats any exception
 * thrown during touch dispatch as a consumed event. getStrokes prefers the core view's strokes
 * when mHandWritingCoreView is set. getStrokesSaveGeometry always returns the parent class's own
 * result.
 */
package com.xh.note.editor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.xh.handwritingtool.handwritingview.SmartHandWritingView;

/**
 * 描述: 手写控件
 */
public class InterceptHandWritingView extends SmartHandWritingView {
    private boolean mTouchEnable=true;
    public InterceptHandWritingView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptHandWritingView(Context context) {
        this(context, null);
    }

    public InterceptHandWritingView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try{
            // When touch is disabled, the parent dispatch is skipped entirely and false is
            // returned, so the event goes back up to ancestors.
            if(mTouchEnable&&super.dispatchTouchEvent(ev)){
                return true;
            }
            return false;
        }catch (Exception e){
            e.printStackTrace();
            // The exception is swallowed and the event reported as consumed, so ancestors do not
            // handle the event that failed.
            return true;
        }
    }

    /**
     * 获取笔迹数据，优先取核心视图中的笔迹
     *
     * @return 字符串
     */
    @Override
    public String getStrokes(){
        if (mHandWritingCoreView!=null){
            return mHandWritingCoreView.getStrokes();
        }
        return super.getStrokes();
    }
    /**
     * 获取父类的笔迹数据
     *
     * @return 字符串
     */
    public String getStrokesSaveGeometry(){
        return super.getStrokes();
    }
    /**
     * 触摸拦截
     * @param touchEnable 是否可触摸
     */
    @Override
    public void setTouchEnable(boolean touchEnable) {
        super.setTouchEnable(touchEnable);
        // Updates both the parent's setting and the local gate checked in dispatchTouchEvent.
        this.mTouchEnable=touchEnable;
    }
}
