/*
 * Records touch strokes in page units (touch position divided by the view scale) and draws them
 * scaled back up. Each stroke's DrawType picks straight, dashed or marker rendering. Strokes turn
 * into text through getStrokes and back through restoreToImage; restoreToImage and clear replace
 * all strokes, and revoke drops the last. A total point limit stops new strokes and new points
 * once reached. Pen colour, size and type apply to strokes begun after they are set.
 */
package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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
 * "宽,高,笔1;笔2;..."，每笔为 "颜色 粗细 绘制方式 x,y x,y ..."
 */
public class HandWritingView extends View {

    /**
     * Kept in drawing order; revoke removes the last one.
     */
    private final List<Stroke> mStrokes = new ArrayList<>();
    /**
     * Non-null only between a down and the end of that gesture, and also held in mStrokes.
     */
    private Stroke mCurrentStroke;
    private int mPenColor = Color.BLACK;
    private float mPenSize = 3;
    private DrawType mDrawType = DrawType.CURVE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * View pixels per page unit; touches are divided by it and drawing is multiplied by it.
     */
    private float mScale = 1f;
    /**
     * Applied only to coordinates read by restoreToImage, never to touches.
     */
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
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down means this view gets no further events of that gesture.
        if (!mTouchEnable || !mCanDraw) {
            return false;
        }
        // Example: scale 2 and a touch at (300, 100) store the point (150, 50).
        float[] point = {event.getX() / mScale, event.getY() / mScale};
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The limit counts the points of all strokes. Example: with a threshold of 100 and
                // 100 points stored, a down is refused.
                if (pointCount() >= mStrokesThreshold) {
                    return false;
                }
                mCurrentStroke = new Stroke(mPenColor, mPenSize, mDrawType);
                mCurrentStroke.points.add(point);
                mStrokes.add(mCurrentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke != null && pointCount() < mStrokesThreshold) {
                    // Straight types keep only the start and the latest point: each move replaces
                    // index 1, so a LINE never holds more than two points.
                    if (mCurrentStroke.type.isStraight() && mCurrentStroke.points.size() > 1) {
                        mCurrentStroke.points.remove(1);
                    }
                    mCurrentStroke.points.add(point);
                }
                break;
            // Up, cancel and any other action end the current stroke, so later moves add nothing.
            default:
                mCurrentStroke = null;
                break;
        }
        // The callback gets every event this view takes, after the redraw is requested.
        invalidate();
        if (mMotionEventCallback != null) {
            mMotionEventCallback.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Walks every stroke on each call, so the cost grows with the total point count.
     */
    private int pointCount() {
        int count = 0;
        for (Stroke stroke : mStrokes) {
            count += stroke.points.size();
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.scale(mScale, mScale);
        for (Stroke stroke : mStrokes) {
            mPath.reset();
            mPaint.setColor(stroke.color);
            // A marker draws three times wider at half alpha. Example: width 3 draws 9 wide at
            // 0x80. setAlpha runs after setColor, so it overrides any alpha in the stroke's
            // colour.
            mPaint.setStrokeWidth(stroke.type == DrawType.MARKER_CURVE ? stroke.width * 3 : stroke.width);
            mPaint.setAlpha(stroke.type == DrawType.MARKER_CURVE ? 0x80 : 0xFF);
            // The dash pattern scales with the width. Example: width 3 gives 12 on and 9 off.
            mPaint.setPathEffect(stroke.type.isDash() ? new DashPathEffect(new float[]{stroke.width * 4, stroke.width * 3}, 0) : null);
            for (int i = 0; i < stroke.points.size(); i++) {
                float[] p = stroke.points.get(i);
                // The first point also gets a lineTo itself, so a one-point stroke (a tap) still
                // has a segment to draw.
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
     * 笔迹文本，以视图尺寸为记录宽高；无笔迹时为空串
     */
    public String getStrokes() {
        if (mStrokes.isEmpty()) {
            return "";
        }
        // The header holds the view size in pixels, while the points are page units. Example:
        // "1080,1920,-16777216 3.0 CURVE 10.0,20.0 11.5,22.0", where the colour is the signed int
        // of opaque black.
        StringBuilder sb = new StringBuilder().append(getWidth()).append(',').append(getHeight()).append(',');
        for (int s = 0; s < mStrokes.size(); s++) {
            Stroke stroke = mStrokes.get(s);
            sb.append(s > 0 ? ";" : "").append(stroke.color).append(' ').append(stroke.width).append(' ').append(stroke.type.name());
            for (float[] p : stroke.points) {
                sb.append(' ').append(p[0]).append(',').append(p[1]);
            }
        }
        return sb.toString();
    }

    /**
     * 用笔迹文本替换当前笔迹，坐标乘以 setStrokesScaleOffset 的比例；无法解析的笔画略过
     */
    public void restoreToImage(String strokes) {
        mStrokes.clear();
        mCurrentStroke = null;
        if (!TextUtils.isEmpty(strokes)) {
            // Skips the width and height, which restoring does not use; scaling comes only from
            // mStrokesScaleOffset.
            int second = strokes.indexOf(',', strokes.indexOf(',') + 1);
            for (String strokeText : strokes.substring(second + 1).split(";")) {
                // A bad number, unknown type name or missing field throws a RuntimeException, and
                // only that stroke is skipped. Example: with an offset of 0.5, "10.0,20.0" becomes
                // (5, 10).
                String[] parts = strokeText.trim().split(" ");
                try {
                    Stroke stroke = new Stroke(Integer.parseInt(parts[0]), Float.parseFloat(parts[1]), DrawType.valueOf(parts[2]));
                    for (int i = 3; i < parts.length; i++) {
                        String[] xy = parts[i].split(",");
                        stroke.points.add(new float[]{Float.parseFloat(xy[0]) * mStrokesScaleOffset,
                                Float.parseFloat(xy[1]) * mStrokesScaleOffset});
                    }
                    // A stroke with a header but no points is not kept.
                    if (!stroke.points.isEmpty()) {
                        mStrokes.add(stroke);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }
        invalidate();
    }

    /**
     * 撤销最后一笔
     *
     * @return 是否有笔画被撤销
     */
    public boolean revoke() {
        if (mStrokes.isEmpty()) {
            return false;
        }
        // This may be the stroke still being drawn; clearing mCurrentStroke stops later moves from
        // adding to it.
        mStrokes.remove(mStrokes.size() - 1);
        mCurrentStroke = null;
        invalidate();
        return true;
    }

    /**
     * Passing null empties the strokes and redraws.
     */
    public void clear() {
        restoreToImage(null);
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setPenSize(float size) {
        mPenSize = size;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public void setDrawType(DrawType drawType) {
        mDrawType = drawType;
    }

    public DrawType getDrawType() {
        return mDrawType;
    }

    public void setStrokesScaleOffset(float scale) {
        mStrokesScaleOffset = scale;
    }

    /**
     * 视图相对逻辑页面的缩放
     */
    public void onScale(float scale) {
        // A zero or negative scale becomes 1, which keeps the touch division in onTouchEvent
        // meaningful.
        mScale = scale <= 0 ? 1f : scale;
        invalidate();
    }

    /**
     * 笔迹点数上限，达到后不再记录新的点
     */
    public void setStrokesThreshold(int threshold) {
        // Zero or a negative value means no limit.
        mStrokesThreshold = threshold <= 0 ? Integer.MAX_VALUE : threshold;
    }

    /**
     * Touches are taken only while both this and the touch-enable flag are true.
     */
    public void setCanDraw(boolean canDraw) {
        mCanDraw = canDraw;
    }

    public void setTouchEnable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }

    /**
     * 结束图形编辑并保存：只在图形编辑中才通知监听保存；本手写板没有图形编辑态，
     * 笔画在抬笔时已交给 MotionEventCallback
     */
    public void saveGeometryView() {
        if (isGeometryEditable() && mGeometryViewListener != null) {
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

    /**
     * Colour, width and type are fixed when the stroke is created; only its point list grows.
     */
    private static class Stroke {
        final int color;
        final float width;
        final DrawType type;
        final List<float[]> points = new ArrayList<>();

        Stroke(int color, float width, DrawType type) {
            this.color = color;
            this.width = width;
            this.type = type;
        }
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
