/*
 * Full-screen overlay added to the current activity's content view. setImagePath decodes the
 * image, show attaches the overlay, and the inner CropView draws the scaled image with a movable
 * crop frame. On confirm, the frame is mapped back to bitmap pixels, that region is cut out and
 * written as a png into the cache directory, and its path is reported. Cancel, a failed save, or a
 * bitmap that show rejects reports onCancel instead. setImagePath must therefore come before show.
 */
package com.xh.common.imagecrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xh.common.base.AppManager;
import com.xh.common.util.BitmapUtil;
import com.xh.common.util.ToastUtils;

import java.io.File;

/**
 * 截图裁剪层：盖在当前界面上显示图片和裁剪框，拖动框内移动、拖动四角缩放，
 * 确定后把框内区域存为 png 交给观察者
 */
public class ScreenshotCropLayout extends FrameLayout {

    /**
     * One fixed name, so each confirmed crop overwrites the previous file in the cache directory.
     */
    private static final String CROP_FILE_NAME = "screenshot_crop.png";

    private final CropView mCropView;
    private Bitmap mBitmap;
    private IScreenshotCropObserver mObserver;
    private boolean isShow;

    public ScreenshotCropLayout(Context context) {
        super(context);
        // A semi-transparent black backdrop; being clickable also keeps taps from reaching the
        // views underneath.
        setBackgroundColor(0xCC000000);
        setClickable(true);
        mCropView = new CropView(context);
        LayoutParams cropParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The button bar sits below the image.
        cropParams.bottomMargin = (int) (56 * context.getResources().getDisplayMetrics().density);
        addView(mCropView, cropParams);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(newButton(context, "取消", v -> cancel()));
        bar.addView(newButton(context, "确定", v -> confirm()));
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    private static Button newButton(Context context, String text, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setImagePath(String imagePath) {
        mBitmap = BitmapFactory.decodeFile(imagePath);
        // Resetting empties the crop frame, so the next draw or touch fits it to the whole new
        // image.
        mCropView.reset();
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * 加到当前 Activity 的内容区最上层
     */
    public void show(IScreenshotCropObserver observer) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // A missing activity or an unusable bitmap ends here with a toast and onCancel; the
        // overlay is never attached.
        if (activity == null || !BitmapUtil.isCanUse(mBitmap)) {
            ToastUtils.showShort("图片加载失败");
            if (observer != null) {
                observer.onCancel();
            }
            return;
        }
        mObserver = observer;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        isShow = true;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        isShow = false;
    }

    private void cancel() {
        dismiss();
        if (mObserver != null) {
            mObserver.onCancel();
        }
    }

    private void confirm() {
        Rect rect = mCropView.getCropRectInBitmap();
        // A frame that rounds to zero width or height leaves the overlay open and reports nothing.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        Bitmap crop = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        File dir = getContext().getCacheDir();
        boolean saved = BitmapUtil.saveBitmapFile(crop, dir.getAbsolutePath(), CROP_FILE_NAME, 100);
        // The overlay closes before the observer hears anything, whether or not the save
        // succeeded; a failed save is reported as onCancel.
        dismiss();
        if (mObserver != null) {
            if (saved) {
                mObserver.onCropSuccess(new File(dir, CROP_FILE_NAME).getAbsolutePath());
            } else {
                mObserver.onCancel();
            }
        }
    }

    public interface IScreenshotCropObserver {
        void onCropSuccess(String imagePath);

        void onCancel();
    }

    /**
     * 画图片和裁剪框；框以视图坐标记录，确定时换算回图片像素
     */
    private class CropView extends View {
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mShadePaint = new Paint();
        /**
         * mImageRect is where the whole bitmap is drawn, centred and scaled to fit. mCropRect is
         * the frame in the same view coordinates, and drag keeps it inside mImageRect.
         */
        private final RectF mImageRect = new RectF();
        private final RectF mCropRect = new RectF();
        private final float mTouchSlop;
        /**
         * The part of the frame the current touch drags, using hitMode's codes; 0 means the touch
         * moves nothing.
         */
        private int mDragMode;
        private float mLastX;
        private float mLastY;

        CropView(Context context) {
            super(context);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStrokeWidth(4);
            mShadePaint.setColor(0x99000000);
            // 40dp of touch tolerance around each edge; twice this value is also the smallest
            // frame side that drag allows.
            mTouchSlop = 40 * context.getResources().getDisplayMetrics().density;
        }

        void reset() {
            mCropRect.setEmpty();
            requestLayout();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new view size makes the frame's view coordinates stale, so the frame is emptied
            // and refitted to the whole image by the next ensureRects.
            mCropRect.setEmpty();
        }

        private void ensureRects() {
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // The fit scale keeps the aspect ratio. For example, a 2000x1000 bitmap in a 1000x800
            // view gives min(0.5, 0.8) = 0.5, so the image is 1000x500 with its top at 150.
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            float w = mBitmap.getWidth() * scale;
            float h = mBitmap.getHeight() * scale;
            mImageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
            // The frame is set only while empty, so a frame the user has dragged survives later
            // redraws.
            if (mCropRect.isEmpty()) {
                mCropRect.set(mImageRect);
            }
        }

        Rect getCropRectInBitmap() {
            ensureRects();
            if (mImageRect.isEmpty()) {
                return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            }
            // One scale serves both axes because the aspect ratio is kept. In the example above it
            // is 2000 / 1000 = 2, so a frame from x 100 to 600 becomes bitmap columns 200 to 1200.
            float scale = mBitmap.getWidth() / mImageRect.width();
            Rect rect = new Rect(Math.round((mCropRect.left - mImageRect.left) * scale),
                    Math.round((mCropRect.top - mImageRect.top) * scale),
                    Math.round((mCropRect.right - mImageRect.left) * scale),
                    Math.round((mCropRect.bottom - mImageRect.top) * scale));
            rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            return rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            ensureRects();
            if (mBitmap == null || mImageRect.isEmpty()) {
                return;
            }
            canvas.drawBitmap(mBitmap, null, mImageRect, null);
            // Four bands darken the image outside the frame: above it, below it, then left and
            // right between the frame's top and bottom, so no area is shaded twice.
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect, mBorderPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            ensureRects();
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragMode = hitMode(x, y);
                    mLastX = x;
                    mLastY = y;
                    // Returning false for a touch outside the frame stops the rest of that gesture
                    // from reaching this view.
                    return mDragMode != 0;
                case MotionEvent.ACTION_MOVE:
                    drag(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                    return true;
                default:
                    mDragMode = 0;
                    return true;
            }
        }

        /**
         * 1 左上，2 右上，3 左下，4 右下，5 框内移动，0 框外
         */
        private int hitMode(float x, float y) {
            // Edges are tested with the slop on both sides, so a touch just inside a corner
            // resizes rather than moves the frame. When a small frame puts a touch near several
            // corners, the order picks top-left first.
            boolean left = Math.abs(x - mCropRect.left) < mTouchSlop;
            boolean right = Math.abs(x - mCropRect.right) < mTouchSlop;
            boolean top = Math.abs(y - mCropRect.top) < mTouchSlop;
            boolean bottom = Math.abs(y - mCropRect.bottom) < mTouchSlop;
            if (left && top) return 1;
            if (right && top) return 2;
            if (left && bottom) return 3;
            if (right && bottom) return 4;
            return mCropRect.contains(x, y) ? 5 : 0;
        }

        private void drag(float dx, float dy) {
            float min = mTouchSlop * 2;
            RectF r = mCropRect;
            if (mDragMode == 5) {
                // A move is clamped so the frame stops at the image edges instead of shrinking.
                // For example, with the frame 20 pixels from the right edge, a dx of 50 becomes
                // 20.
                dx = Math.max(mImageRect.left - r.left, Math.min(dx, mImageRect.right - r.right));
                dy = Math.max(mImageRect.top - r.top, Math.min(dy, mImageRect.bottom - r.bottom));
                r.offset(dx, dy);
                return;
            }
            // Each corner moves two edges. Each edge is clamped between the image edge and a side
            // of at least twice the slop, so a left edge dragged past right minus min stops there.
            if (mDragMode == 1 || mDragMode == 3) r.left = Math.max(mImageRect.left, Math.min(r.left + dx, r.right - min));
            if (mDragMode == 2 || mDragMode == 4) r.right = Math.min(mImageRect.right, Math.max(r.right + dx, r.left + min));
            if (mDragMode == 1 || mDragMode == 2) r.top = Math.max(mImageRect.top, Math.min(r.top + dy, r.bottom - min));
            if (mDragMode == 3 || mDragMode == 4) r.bottom = Math.min(mImageRect.bottom, Math.max(r.bottom + dy, r.top + min));
        }
    }
}
