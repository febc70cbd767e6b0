/*
 * Overlay that shows a picture loaded from a file path, scaled to fit an area of given width and
 * height. The user can move it by dragging its body or resize it by dragging one of eight corner
 * and edge handles, and the confirm and cancel buttons report to a FloatImageObserver. A handle's
 * OnTouchListener only switches to scale mode on DOWN and returns false, so the same gesture then
 * reaches this view's onTouchEvent, which sends single-finger moves to eventDrag or eventScale.
 * Size and offsets live in layoutParams, which the setLayoutParams override keeps current. On
 * release or save, scaleBitmap redraws the image view into a new bitmap that the observer reads
 * through getBitmap.
 */
package com.xh.note.editor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.xh.common.base.BaseActivity;
import com.xh.common.log.HLog;
import com.xh.common.util.OneDrawableUnits;
import com.xh.common.util.SimpleImageUtils;
import com.xh.common.util.ToastUtils;
import com.xh.note.editor.R;

/**
 * 可拖拽缩放的浮动图片视图
 * 
 * 该视图支持以下功能：
 * 1. 拖动移动图片位置
 * 2. 通过拖拽8个控制点缩放图片大小
 * 3. 支持保存和取消操作
 *
 * 描述: 悬浮-图片视图
 */
public class FloatingImageView extends FrameLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * Lower bound in pixels for the resized width and height and for each side of the regenerated
     * bitmap.
     */
    private static final int MIN_SCALE_WIDTH = 80;
    private static final int MOVE_PADDING = 4;

    /**
     * 拖动类触摸事件
     */
    private static final int EVENT_DRAG = 0;
    /**
     * 缩放类触摸事件
     */
    private static final int EVENT_SCALE = 1;
    private static final String TAG = "FloatingPicView";
    /**
     * 屏幕宽高限制
     */
    private int screenWidth;
    /**
     * Lower bound for the bottom edge in eventDrag; updateAreaHeight can replace it after
     * construction.
     */
    private int screenHeight;
    /**
     * 拖点的宽度 Border size
     */
    private int dragPointWidth;

    /**
     * Read in computeScroll, which scrolls the parent view to the scroller's current position
     * while an animation runs.
     */
    private Scroller mScroller;

    /**
     * 上一个拖动点的x值
     */
    private int lastDragX;
    /**
     * 上一个拖动点的y值
     */
    private int lastDragY;

    /**
     * 上一次拖拽的宽度
     */
    private int lastWidth;
    /**
     * 上一次拖拽的高度
     */
    private int lastHeight;
    /**
     * 上一次的leftMargin
     */
    private int lastDragLeftMargin;
    /**
     * 上一次的TopMargin
     */
    private int lastDragTopMargin;

    /**
     * 距触摸点最远的拖拽点坐标值
     */
    private float[] maxDistanceDragPoint;
    /**
     * 按下时触摸点到最远拖拽点的距离
     */
    private double lastDistance;

    /**
     * Time of the last DOWN; isTapTimeOut compares against it to ignore MOVE events that arrive
     * within half the tap timeout.
     */
    private long timeDragActionDown;

    /**
     * 可缩放点的集合
     */
    private int dragPointViews[] = {
            R.id.left_top_drag_point, R.id.center_top_drag_point, R.id.right_top_drag_point,
            R.id.right_center_drag_point,
            R.id.center_left_drag_point, R.id.bottom_left_drag_point,
            R.id.bottom_center_drag_point, R.id.bottom_right_drag_point};
    /**
     * x轴可缩放点集合，操作时x方向改变宽度
     */
    private int scaleXDragPointViews[] = {
            R.id.left_top_drag_point, R.id.right_top_drag_point,
            R.id.bottom_left_drag_point, R.id.bottom_right_drag_point,
            R.id.center_left_drag_point, R.id.right_center_drag_point
    };
    /**
     * y轴可缩放点集合，操作时y方向改变高度
     */
    private int scaleYDragPointViews[] = {
            R.id.left_top_drag_point, R.id.right_top_drag_point,
            R.id.bottom_left_drag_point, R.id.bottom_right_drag_point,
            R.id.center_top_drag_point, R.id.bottom_center_drag_point
    };
    /**
     * x轴需要触摸反转的点
     */
    private int needReverseXDragPoints[] = {
            R.id.left_top_drag_point, R.id.center_left_drag_point,
            R.id.bottom_left_drag_point
    };
    /**
     * y轴需要触摸反转的点
     */
    private int needReverseYDragPoints[] = {
            R.id.left_top_drag_point, R.id.center_top_drag_point,
            R.id.right_top_drag_point
    };

    /**
     * 当前触摸事件类型
     */
    private int currentEventType = EVENT_DRAG;

    /**
     * 当前触摸拖拽点
     */
    private View currentDragPoint = null;
    /**
     * 操作的图片view
     */
    private ImageView mFloatingAdImage;
    /**
     * 当前视图的布局参数
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * 当前显示的图片
     */
    private Bitmap mBitmap;
    /**
     * One drawable instance shared by all eight handles.
     */
    private Drawable mDrawableDragPoint;
    /**
     * 缩放确认按钮
     */
    private ImageView mBtnConfirmAdd;
    /**
     * 缩放取消按钮
     */
    private ImageView mBtnCancelAdd;

    /**
     * 悬浮-图片缩放操作成功后返回view
     */
    private FloatImageObserver mFloatImageObserver;
    /**
     * Kept unchanged and returned by getImageLocalPath.
     */
    private String mImageLocalPath;

    /**
     * Order matters here: the bitmap is loaded and scaled to the area before initView, because
     * initView puts it on the image view and initLayoutParams sizes the layout from it.
     * setScreenArea runs last because it reads the layoutParams captured by the setLayoutParams
     * override.
     */
    public FloatingImageView(Context context, String imagePath, FloatImageObserver floatImageObserver, int areaWidth, int areaHeight) {
        super(context);
        maxDistanceDragPoint = new float[2];
        mImageLocalPath = imagePath;
        mFloatImageObserver = floatImageObserver;
        screenWidth = areaWidth;
        screenHeight = areaHeight;
        mDrawableDragPoint = OneDrawableUnits.getInstance().createDrawable(R.drawable.drag_point_shape);
        mBitmap = SimpleImageUtils.scaleBitmapByLimit(imagePath, areaWidth, areaHeight);
        initView(context);
        setScreenArea();
        HLog.d(TAG, "FloatingImageView: imagePath=" + imagePath + " areaWidth=" + areaWidth + " areaHeight=" + areaHeight);
    }

    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_floating_image_add_view, this);
        // inflate with a root returns that root, so this call sets this view's own params through
        // the override below; initLayoutParams then replaces them.
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFloatingAdImage = view.findViewById(R.id.iv_floating_image);
        mBtnConfirmAdd = view.findViewById(R.id.btn_floating_confirm);
        mBtnCancelAdd = view.findViewById(R.id.btn_floating_cancel);
        // Handle size, 8dp converted to pixels. The code treats the layout as the image plus one
        // handle width on each side: scaleBitmap subtracts 2 * dragPointWidth, and the starting
        // margins and drag clamps use -dragPointWidth.
        dragPointWidth = (int) (context.getResources().getDimension(R.dimen.dp_8));
        mFloatingAdImage.setImageBitmap(mBitmap);
        mBtnCancelAdd.setOnClickListener(this);
        mBtnConfirmAdd.setOnClickListener(this);
        mScroller = new Scroller(context);
        initDragPoints();
        initLayoutParams();
    }

    /**
     * 设置图片大小为屏幕大小限制
     */
    public void setScreenArea() {
        // Only the width is cut to the area, and a tall image keeps its height; for example, an
        // 800-wide bitmap in a 600-wide area gets width 600, and the bitmap is regenerated from
        // what the image view draws.
        if (screenWidth < layoutParams.width) {
            layoutParams.width = screenWidth;
            setLayoutParams(layoutParams);//更新当前view的宽度 宽度超出屏幕部分直接切割
            scaleBitmap();//更新bitmap 屏幕范围内显示部分
        }
    }

    /**
     * 初始化拖拽点
     */
    private void initDragPoints() {

        // Each handle first gets all four tags set to false, and initDragPointsState then switches
        // the matching ones to true, so every tag holds a Boolean when eventScale casts it.
        for (int id : dragPointViews) {
            ImageView imageView = findViewById(id);
            imageView.setImageDrawable(mDrawableDragPoint);
            imageView.setTag(R.id.needScaleX, false);
            imageView.setTag(R.id.needScaleY, false);
            imageView.setTag(R.id.needReverseX, false);
            imageView.setTag(R.id.needReverseY, false);
            imageView.setOnTouchListener(this);
            initDragPointsState(imageView);
        }
    }

    /**
     * 初始化布局，大小与图片一致，并向左上偏移一个拖拽点宽度
     */
    private void initLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        try {
            // The layout starts at the bitmap's exact pixel size; if no bitmap was loaded,
            // getWidth throws, a message is shown and the hosting BaseActivity is finished.
            params.width = (mBitmap.getWidth());
            params.height = (mBitmap.getHeight());
        } catch (NullPointerException e) {
            HLog.e(TAG, "Picture does not exist!");
            ToastUtils.showShort("Picture does not exist!");
            ((BaseActivity) getContext()).finish();
        }
        // Negative margins shift the view up and left by one handle width, the same limit
        // eventDrag clamps to.
        params.leftMargin = -dragPointWidth;
        params.topMargin = -dragPointWidth;
        setLayoutParams(params);
    }

    /**
     * 按当前布局大小重新生成bitmap，宽高不小于最小缩放尺寸
     */
    public void scaleBitmap() {
        // Size without the handle border, raised to at least MIN_SCALE_WIDTH; for example, a
        // 300x200 layout with 8 px handles gives 284x184, and a 90x90 layout gives 74, raised to
        // 80.
        int width = layoutParams.width - 2 * dragPointWidth;
        int height = layoutParams.height - 2 * dragPointWidth;
        width = Math.max(width, MIN_SCALE_WIDTH);
        height = Math.max(height, MIN_SCALE_WIDTH);
        // The new bitmap holds what the image view currently draws at that size, in ARGB_4444, and
        // replaces mBitmap for getBitmap; the image view's own drawable is not replaced.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        mFloatingAdImage.draw(new Canvas(bitmap));
        mBitmap = bitmap;
    }


    /**
     * 初始化拖拽点状态
     *
     * @param dragPoint
     */
    private void initDragPointsState(View dragPoint) {
        // Sets the flags by membership in the four id arrays; for example, left_top is in all
        // four, so it resizes and reverses on both axes, while bottom_center only scales height
        // with no reversal.
        int id = dragPoint.getId();
        for (int needScaleXDragPointView : scaleXDragPointViews) {
            if (needScaleXDragPointView == id) {
                dragPoint.setTag(R.id.needScaleX, true);
                break;
            }
        }
        for (int needScaleYDragPointView : scaleYDragPointViews) {
            if (needScaleYDragPointView == id) {
                dragPoint.setTag(R.id.needScaleY, true);
                break;
            }
        }
        for (int needReverseXDragPoint : needReverseXDragPoints) {
            if (needReverseXDragPoint == id) {
                dragPoint.setTag(R.id.needReverseX, true);
                break;
            }
        }
        for (int needReverseYDragPoint : needReverseYDragPoints) {
            if (needReverseYDragPoint == id) {
                dragPoint.setTag(R.id.needReverseY, true);
                break;
            }
        }
    }

    public int getDragPointWidth() {
        return dragPointWidth;
    }

    /**
     * 请求保存当前图片
     */
    public void requestImageSaved() {
        // Same effect as tapping confirm: regenerate the bitmap, then notify the observer.
        scaleBitmap();
        if (mFloatImageObserver != null) {
            mFloatImageObserver.onImageSaved(this);
        }
    }

    /**
     * 保存已操作好的view
     */
    public void saveFloatImageView() {
        // Goes through performClick so the confirm branch in onClick runs, bitmap regeneration
        // included.
        if (mBtnConfirmAdd != null) {
            mBtnConfirmAdd.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_floating_confirm) {//点击保存，保存并退出
            scaleBitmap();
            if (mFloatImageObserver != null) {
                mFloatImageObserver.onImageSaved(this);
            }
        } else if (id == R.id.btn_floating_cancel) {//点击取消,退出并不保存临时操作
            if (mFloatImageObserver != null) {
                mFloatImageObserver.onImageCancel(this);
            }
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN switches to scale mode and records the handle; returning false leaves the
        // event unconsumed by the handle so it can go on to this view's onTouchEvent, which
        // snapshots the starting state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentEventType = EVENT_SCALE;
            currentDragPoint = v;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Re-read on every event, so any change made to the params from outside is picked up
        // before the math runs.
        layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Asks ancestors not to intercept, so a scrolling parent cannot take over a drag or resize
        // already in progress.
        requestDisallowInterceptTouchEvent(true);
        // Multi-finger events are ignored but still reported as consumed, which keeps the rest of
        // the gesture coming to this view.
        if (event.getPointerCount() == 1) {
            singlePointTouch(event);
        }
        return true;
    }

    /**
     * setLayoutParams入参变为ViewGroup.LayoutParams，所以这里需要进行强制转换
     *
     * @param params the new layout parameters of this view
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The incoming params must be FrameLayout.LayoutParams or the cast throws; keeping the
        // reference lets drag and resize code change it in place.
        layoutParams = (LayoutParams) params;
        super.setLayoutParams(layoutParams);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            ((View) getParent()).scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    private int lastX, lastY;

    /**
     * 单指触摸情况下，拖动移动、缩放功能
     *
     * @param event
     */
    private void singlePointTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN records raw screen coordinates. In scale mode it also saves size and
                // margins, so each MOVE computes from the gesture's start instead of adding up
                // small steps.
                timeDragActionDown = System.currentTimeMillis();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                if (currentEventType == EVENT_SCALE) {//缩放操作记录数据
                    lastDragX = lastX;
                    lastDragY = lastY;
                    lastWidth = layoutParams.width;
                    lastHeight = layoutParams.height;
                    maxDistanceDragPoint = getMaxDistanceDragPoint(event.getRawX(), event.getRawY());
                    lastDistance = distanceScaleEnLarge(event.getRawX(), event.getRawY(), maxDistanceDragPoint);
                    lastDragLeftMargin = layoutParams.leftMargin;
                    lastDragTopMargin = layoutParams.topMargin;
                    HLog.d(TAG, "eventScale down: left=" + lastDragLeftMargin + " top=" + lastDragTopMargin);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While still inside half the tap timeout the MOVE is dropped and lastX and lastY
                // stay unchanged, so the first drag step that is handled includes that early
                // travel.
                if (isTapTimeOut()) {//按下后时间过短，不处理移动
                    return;
                }
                if (currentEventType == EVENT_DRAG) {
                    eventDrag(event);
                } else if (currentEventType == EVENT_SCALE) {
                    eventScale(event);
                }
                // Drag uses per-event deltas, so the reference point moves forward after each
                // MOVE; scale instead measures from lastDragX and lastDragY, which are fixed at
                // DOWN.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The touch mode is reset only on up or cancel.
                resetEventType();
                break;
        }

    }

    /**
     * 获取距离触摸点最远的拖拽点
     *
     * @param x 触摸点x坐标
     * @param y 触摸点y坐标
     * @return 最远的拖拽点
     */
    private float[] getMaxDistanceDragPoint(float x, float y) {
        double maxDistance = 0;
        int[] maxDistanceDragPoint = new int[2];
        // Compares the top-left window position of each handle with the raw touch point and keeps
        // the farthest one; the result starts at {0,0}.
        for (int id : dragPointViews) {
            View dragPoint = findViewById(id);
            int[] locate = new int[2];
            dragPoint.getLocationInWindow(locate);
            int dragPointX = locate[0];
            int dragPointY = locate[1];

            double distance = Math.sqrt(((dragPointX - x) * (dragPointX - x) + (dragPointY - y) * (dragPointY - y)));
            if (maxDistance < distance) {
                maxDistance = distance;
                // locate is a new array on each pass, so holding its reference keeps that handle's
                // position.
                maxDistanceDragPoint = locate;
            }
        }
        return new float[]{maxDistanceDragPoint[0], maxDistanceDragPoint[1]};
    }


    /**
     * 获取触摸点到拖拽点的距离
     *
     * @param x                     触摸点x坐标
     * @param y                     触摸点y坐标
     * @param maxDistanceDragPoint  最远的拖拽点
     * @return 两点距离
     */
    private double distanceScaleEnLarge(float x, float y, float[] maxDistanceDragPoint) {
        float fingerX = x;
        float fingerY = y;
        float dragPointX = maxDistanceDragPoint[0];
        float dragPointY = maxDistanceDragPoint[1];
        float distance_width = dragPointX - fingerX;
        float distance_height = dragPointY - fingerY;
        // Plain Euclidean distance; for example, from (0,0) to (3,4) it gives 5.
        return Math.sqrt((distance_width * distance_width + distance_height * distance_height));
    }

    /**
     * 是否仍在按下后的半个点击超时时间内
     *
     * @return 没有超过点击延迟事件
     */
    private boolean isTapTimeOut() {
        // Integer division halves the tap timeout; for example, 100 ms becomes a 50 ms window.
        return System.currentTimeMillis() - timeDragActionDown < ViewConfiguration.getTapTimeout() / 2;
    }

    /**
     * 根据单次移动距离，修改拖拽后整体x,y坐标
     *
     * @param event
     */
    private void eventDrag(MotionEvent event) {
        int dragPointWidth = getDragPointWidth();
        int viewLeft = getLeft();
        int viewRight = getRight();
        // Moves the box by this event's delta and clamps it with width fixed: left stays at or
        // above -dragPointWidth and right at or below screenWidth + dragPointWidth. For example,
        // with 8 px handles, width 200 and a 600 area, left ranges from -8 to 408.
        int dx = (int) event.getRawX() - lastX;
        viewLeft = viewLeft + dx;
        viewRight = viewRight + dx;
        if (viewLeft < -dragPointWidth) {
            viewLeft = -dragPointWidth;
            viewRight = viewLeft + layoutParams.width;
        }
        if (viewRight > dragPointWidth + screenWidth) {
            viewRight = dragPointWidth + screenWidth;
            viewLeft = viewRight - layoutParams.width;
        }
        int viewTop = getTop();
        int viewBottom = getBottom();
        int dy = (int) event.getRawY() - lastY;
        viewTop = viewTop + dy;
        viewBottom = viewBottom + dy;
        if (viewTop < -dragPointWidth) {
            viewTop = -dragPointWidth;
            viewBottom = viewTop + layoutParams.height;
        }
        if (viewBottom > dragPointWidth + screenHeight) {
            viewBottom = dragPointWidth + screenHeight;
            viewTop = viewBottom - layoutParams.height;
        }
        // layout() moves the view at once without a layout pass; copying the new position into the
        // margins lets the next layout pass keep it there.
        layout(viewLeft, viewTop, viewRight, viewBottom);
        layoutParams.leftMargin = getLeft();
        layoutParams.topMargin = getTop();
    }

    /**
     * 根据单次移动距离，修改缩放后x,y长度
     *
     * @param event
     */
    private void eventScale(MotionEvent event) {
        /**
         * 外边缘越界，禁止再进行编辑缩放父布局
         */
        if (outOfEdgeState(event)) {
            return;
        }
        boolean needScaleX = (boolean) currentDragPoint.getTag(R.id.needScaleX);
        boolean needScaleY = (boolean) currentDragPoint.getTag(R.id.needScaleY);
        boolean needReverseX = (boolean) currentDragPoint.getTag(R.id.needReverseX);
        boolean needReverseY = (boolean) currentDragPoint.getTag(R.id.needReverseY);
        int newWidth = lastWidth;
        int newHeight = lastHeight;
        // The deltas are measured from the DOWN point and applied to the DOWN size. Reversal makes
        // a leftward or upward drag on a left or top handle grow the box.
        float dx = event.getRawX() - lastDragX;
        float dy = event.getRawY() - lastDragY;
        if (needReverseX) {
            dx *= -1;
        }
        if (needReverseY) {
            dy *= -1;
        }
        if (needScaleX) {
            newWidth = (int) (lastWidth + dx);
        }
        if (needScaleY) {
            newHeight = (int) (lastHeight + dy);
        }
        //缩放限制,图片缩放,不超过父容器大小
        View parent = (View) getParent();
        // Width may exceed the parent by two handle widths so the image itself can fill the
        // parent; height is capped at the parent's height without that allowance.
        float maxX = parent.getWidth() + 2 * dragPointWidth;
        float maxY = parent.getHeight();
        // For example, with a 500-wide parent and 8 px handles, the width stays between 80 and
        // 516.
        newWidth = newWidth < MIN_SCALE_WIDTH ? MIN_SCALE_WIDTH : newWidth;
        newWidth = newWidth > maxX ? (int) maxX : newWidth;
        newHeight = newHeight < MIN_SCALE_WIDTH ? MIN_SCALE_WIDTH : newHeight;
        newHeight = newHeight > maxY ? (int) maxY : newHeight;
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        if (needReverseX) {
            // Left and top handles grow the box toward the start edge by moving the margin by the
            // size change; for example, margin 100 and width 200 becoming 250 gives margin 50, so
            // the right edge stays put.
            layoutParams.leftMargin = (int) (lastDragLeftMargin - (newWidth - lastWidth));
        }
        if (needReverseY) {
            layoutParams.topMargin = (int) (lastDragTopMargin - (newHeight - lastHeight));
        }
        // Passing the params back requests a layout, which applies the new size and margins
        // together.
        setLayoutParams(layoutParams);
    }

    /**
     * 重置触摸状态，并调整大小
     */
    private void resetEventType() {
        // Only a resize needs cleanup here; after a drag, nothing else changes.
        if (currentEventType != EVENT_SCALE) {
            return;
        }
        currentEventType = EVENT_DRAG;
        lastDistance = 0;
        /**
         * 布局尺寸与当前bitmap不一致时重新生成bitmap
         */
        if (layoutParams != null) {
            if (layoutParams.width != mBitmap.getWidth() || layoutParams.height != mBitmap.getHeight()) {
                scaleBitmap();
            }
        }
    }

    /**
     * 触摸点是否超出父容器范围
     *
     * @param event
     */
    private boolean outOfEdgeState(MotionEvent event) {
        // A touch outside the parent's window rectangle freezes resizing until the finger comes
        // back inside. Because the comparisons are strict, a touch exactly on an edge counts as
        // outside.
        View parent = (View) getParent();
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        if (event.getRawX() > location[0] && event.getRawX() < (parent.getWidth() + location[0])
                && event.getRawY() > location[1] && event.getRawY() < (parent.getHeight() + location[1])) {
            return false;
        }
        return true;
    }

    /**
     * 返回需要保存的图片
     */
    public interface FloatImageObserver {
        /**
         * 保存图片操作完成
         *
         * @param floatingImageView
         */
        void onImageSaved(FloatingImageView floatingImageView);

        /**
         * 取消操作不接受本次缩放操作
         * @param floatingImageView
         */
        void onImageCancel(FloatingImageView floatingImageView);
    }

    public String getImageLocalPath() {
        return mImageLocalPath;
    }

    /**
     * Affects only the bottom clamp in later eventDrag calls.
     */
    public void updateAreaHeight(int height) {
        this.screenHeight = height;
    }
}
