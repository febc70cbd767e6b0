package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写板：记录触摸笔迹并绘制。笔迹以页面逻辑坐标保存，文本格式为
 * "x,y x,y ...;x,y ..."（每笔以分号分隔）
 */
public class HandWritingView extends View {

    private final List<List<float[]>> mStrokes = new ArrayList<>();
    private List<float[]> mCurrentStroke;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mScale = 1f;
    private float mStrokesScaleOffset = 1f;
    private int mStrokesThreshold = Integer.MAX_VALUE;
    private boolean mCanDraw = true;
    private boolean mTouchEnable = true;
    private MotionEventCallback mMotionEventCallback;
    private IGeometryViewListener mGeometryViewListener;
    private IAreaActionListener mAreaActionListener;

    public HandWritingView(Context context) {
        this(context, null);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnable || !mCanDraw) {
            return false;
        }
        float[] point = {event.getX() / mScale, event.getY() / mScale};
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (pointCount() >= mStrokesThreshold) {
                    return false;
                }
                mCurrentStroke = new ArrayList<>();
                mCurrentStroke.add(point);
                mStrokes.add(mCurrentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke != null && pointCount() < mStrokesThreshold) {
                    mCurrentStroke.add(point);
                }
                break;
            default:
                mCurrentStroke = null;
                break;
        }
        invalidate();
        if (mMotionEventCallback != null) {
            mMotionEventCallback.onTouchEvent(event);
        }
        return true;
    }

    private int pointCount() {
        int count = 0;
        for (List<float[]> stroke : mStrokes) {
            count += stroke.size();
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.scale(mScale, mScale);
        for (List<float[]> stroke : mStrokes) {
            mPath.reset();
            for (int i = 0; i < stroke.size(); i++) {
                float[] p = stroke.get(i);
                if (i == 0) {
                    mPath.moveTo(p[0], p[1]);
                    mPath.lineTo(p[0], p[1]);
                } else {
                    mPath.lineTo(p[0], p[1]);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
        canvas.restore();
    }

    /**
     * 笔迹文本，无笔迹时为空串
     */
    public String getStrokes() {
        StringBuilder sb = new StringBuilder();
        for (List<float[]> stroke : mStrokes) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            for (int i = 0; i < stroke.size(); i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(stroke.get(i)[0]).append(',').append(stroke.get(i)[1]);
            }
        }
        return sb.toString();
    }

    /**
     * 用笔迹文本替换当前笔迹，坐标乘以 setStrokesScaleOffset 的比例
     */
    public void restoreToImage(String strokes) {
        mStrokes.clear();
        mCurrentStroke = null;
        if (!TextUtils.isEmpty(strokes)) {
            for (String strokeText : strokes.split(";")) {
                List<float[]> stroke = new ArrayList<>();
                for (String pointText : strokeText.trim().split(" ")) {
                    String[] xy = pointText.split(",");
                    if (xy.length == 2) {
                        try {
                            stroke.add(new float[]{Float.parseFloat(xy[0]) * mStrokesScaleOffset,
                                    Float.parseFloat(xy[1]) * mStrokesScaleOffset});
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                if (!stroke.isEmpty()) {
                    mStrokes.add(stroke);
                }
            }
        }
        invalidate();
    }

    /**
     * 清空笔迹
     */
    public void clear() {
        restoreToImage("");
    }

    public void setStrokesScaleOffset(float scale) {
        mStrokesScaleOffset = scale;
    }

    /**
     * 视图相对逻辑页面的缩放
     */
    public void onScale(float scale) {
        mScale = scale <= 0 ? 1f : scale;
        invalidate();
    }

    /**
     * 笔迹点数上限，达到后不再记录新的点
     */
    public void setStrokesThreshold(int threshold) {
        mStrokesThreshold = threshold <= 0 ? Integer.MAX_VALUE : threshold;
    }

    public void setCanDraw(boolean canDraw) {
        mCanDraw = canDraw;
    }

    public void setTouchEnable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }

    /**
     * 结束图形编辑并保存：本手写板直接记录笔迹，无待保存的图形，通知监听保存当前笔迹
     */
    public void saveGeometryView() {
        if (mGeometryViewListener != null) {
            mGeometryViewListener.onSaveGeometry(this);
        }
    }

    /**
     * 是否处于图形编辑中（本手写板无图形编辑态）
     */
    public boolean isGeometryEditable() {
        return false;
    }

    /**
     * 是否处于区域编辑中（本手写板无区域编辑态）
     */
    public boolean isEditable() {
        return false;
    }

    public void setMotionEventCallback(MotionEventCallback callback) {
        mMotionEventCallback = callback;
    }

    public void setGeometryViewListener(IGeometryViewListener listener) {
        mGeometryViewListener = listener;
    }

    public void setAreaOperationListener(IAreaActionListener listener) {
        mAreaActionListener = listener;
    }

    public interface IGeometryViewListener {
        void onSaveGeometry(HandWritingView view);

        void onCancelGeometry(HandWritingView view);
    }

    public interface IAreaActionListener {
        void onSave(RectF rect, int type, float x, float y);

        void onCancel(int type);
    }
}
