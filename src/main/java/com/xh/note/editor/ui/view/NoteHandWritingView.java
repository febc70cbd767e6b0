/*
 * Builds one note page as stacked layers for a single NoteBean: a tip text at the bottom, a bottom
 * image, a group holding placed images and the image being edited, the handwriting board, and a
 * divider line on top. init loads the bean's strokes from its paint file and its images, then
 * registers with NoteSaveViewModel so image-paint updates re-run setInfo on the main handler.
 * Board callbacks (touch up, geometry save, area save) save the strokes through NoteSaveViewModel
 * and call doInfoChange, which recomputes the bean's content and edit flags and notifies
 * OnInfoChangeListener. Long-pressing a placed image swaps it for a FloatingImageView, and the
 * board takes no input until that view is saved or cancelled. saveWithExit unregisters the
 * listener when the page is left.
 */
package com.xh.note.editor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.xh.common.glide.SmartGlideUtil;
import com.xh.common.log.HLog;
import com.xh.common.log.LLog;
import com.xh.common.util.BitmapUtil;
import com.xh.common.util.FileUtil;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.Utils;
import com.xh.common.util.UuidUtil;
import com.xh.note.editor.R;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteImgBean;
import com.xh.note.editor.ui.widget.FloatingImageView;
import com.xh.note.editor.ui.widget.InterceptHandWritingView;
import com.xh.note.editor.utils.SaveThumbUtil;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.config.NoteConfig;
import com.xh.note.editor.viewmodel.listener.OnImgPaintHelper;
import com.xh.xhcore.common.util.XHScreenUtil;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.MotionEventCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记自定义view
 * 组成(由下到上):
 * tvTip 提示文案
 * ivBottomImg 底图
 * floatViewGroup 用于载入图片以及悬浮编辑的图片
 * InterceptHandWritingView 手写板
 */

public class NoteHandWritingView extends FrameLayout {
    private static final String TAG = "NoteHandWritingView";



    /**
     * 底部
     */
    private ImageView ivBottomImg;
    /**
     * 用于装载floating
     */
    private FrameLayout floatViewGroup;
    /**
     * 主手写板view
     */

    private InterceptHandWritingView mHandWritingView;
    /***
     * 约束点足够数据(不考虑实时性)
     */

    private int maxWritingSize = 196608;
    private TextView tvTip;
    /**
     * 悬浮组件的padding
     * 长宽不超过 bitmap_view_group的层距
     */
    private int floatPadding = 60;
    /**
     * Page size in pixels that every layer is laid out at. onSizeChanged centers and scales the
     * layers from this size to the real view size, and setStrokes scales stored strokes to it. The
     * WRAP_CONTENT default is negative, so onSizeChanged does nothing unless positive sizes were
     * passed in.
     */
    private int childWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int childHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Shared with NoteSaveViewModel. The image-paint listener can replace it with an incoming
     * bean, and every later save, position count and flag update then works on that new object.
     */
    private NoteBean mNoteBean;
    /***
     * 是否需要保存
     */
    private boolean needSave;

    /**
     * Of the four constructors, only the five-argument one builds the layers. This one and the
     * attribute-set ones throw, so the view cannot be inflated from XML.
     */
    public NoteHandWritingView(Context context) {
        super(context);
        throw new IllegalArgumentException("no use");
    }

    /**
     * The sizes must be stored before init runs, because initView uses them for the layout params
     * of every layer.
     */
    public NoteHandWritingView(Context context, int childWidth, int childHeight, NoteBean noteBean, boolean needSave) {
        super(context);
        this.childWidth = childWidth;
        this.childHeight = childHeight;
        this.mNoteBean = noteBean;
        init(noteBean, needSave);
    }

    public NoteHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new IllegalArgumentException("no use");
    }

    public NoteHandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        throw new IllegalArgumentException("no use");
    }

    public InterceptHandWritingView getHandWritingView() {
        return mHandWritingView;
    }

    public NoteBean getNoteBean() {
        return mNoteBean;
    }

    private void init(NoteBean noteBean, boolean needSave) {
        // Quarter of the screen area. For example, 1080×1920/4 = 518400. mLayoutChangeListener
        // passes it to the board as the strokes threshold on each board layout.
        maxWritingSize = XHScreenUtil.getScreenWidth() * XHScreenUtil.getScreenHeight() / 4;
        // Converts the dp resource to pixels. It keeps newly added floating images inside the
        // group, with this margin on each side.
        floatPadding = (int) Utils.getContext().getResources().getDimension(R.dimen.dp_60);

        // initView must come before setInfo, because setInfo writes into mHandWritingView and
        // floatViewGroup.
        initView();
        //3.配置floatViews
        NoteSaveViewModel.getInstance().addOnImgPaintListener(mOnImgPaintListener);


        // setInfo ends with needSave = false. The value computed below then overrides that.
        setInfo(noteBean);


        // The flag is false when the content is an http URL, or when the paint path is empty or
        // the literal text "null"; otherwise it is true. Example: paint path "/x/a.txt" with null
        // content gives true. The loop below also forces true when any image has no http URL.
        boolean isNeedSave = !((!TextUtils.isEmpty(noteBean.getContent()) && noteBean.getContent().startsWith("http")) || TextUtils.isEmpty(noteBean.getPaintPath()) || TextUtils.equals(noteBean.getPaintPath(), "null"));
        if (noteBean.getNoteImgBeanList() != null && !noteBean.getNoteImgBeanList().isEmpty()) {
            for (NoteImgBean noteImgBean : noteBean.getNoteImgBeanList()) {
                if (TextUtils.isEmpty(noteImgBean.getImgUrl()) || !noteImgBean.getImgUrl().startsWith("http")) {
                    isNeedSave = true;
                    break;
                }
            }
        }
        // needSave is true only when the caller asks for saving and the bean holds local,
        // unuploaded data.
        if (needSave && isNeedSave) {
            this.needSave = true;
        } else {
            this.needSave = false;
        }

        setBackgroundColor(Color.WHITE);

    }


    /**
     * Each update is posted to Utils.sHandler, so setInfo and the view changes run there, not on
     * the caller's thread. A bean matches when it is the same object or has the same note sort,
     * and it then replaces mNoteBean before the page is rebuilt.
     */
    private OnImgPaintHelper.OnImgPaintListener mOnImgPaintListener = list -> Utils.sHandler.post(() -> {
        if (list != null) {
            for (NoteBean noteBean : list) {
                if (noteBean == mNoteBean||noteBean.getNoteSort()==mNoteBean.getNoteSort()) {
                    mNoteBean = noteBean;
                    setInfo(noteBean);
                }
            }
        }
    });

    /**
     * Rebuilds the page from the bean. An empty paint path passes null to setStrokes, which resets
     * the scale to 1 and clears the board. Images are then re-added through addImageView, which
     * skips beans with an empty path and any beyond ADD_PIC_LIMIT placed views.
     */
    private void setInfo(NoteBean noteBean) {
        String paintPath = noteBean.getPaintPath();
        if (!TextUtils.isEmpty(paintPath)) {
            String content = FileUtil.readFile(paintPath);
            setStrokes(content);
        } else {
            setStrokes(null);
        }
        //1.渲染imgView
        clearAllImageView();
        List<NoteImgBean> noteImgBeanList = noteBean.getNoteImgBeanList();
        HLog.d(TAG, "setInfo: noteImgBeanList = " + noteImgBeanList);
        if (noteImgBeanList != null) {
            for (NoteImgBean noteImgBean : noteImgBeanList) {
                HLog.d(TAG, "init: noteImgBean = " + noteImgBean);
                addImageView(getMyContext(), noteImgBean, noteBean.getNoteSort(), floatViewGroup);
            }
        }
        doInfoChange();
        // doInfoChange just set needSave to true. Resetting it marks freshly loaded content as
        // unchanged.
        needSave = false;
    }

    /**
     * Only BotImageView children are removed, so a FloatingImageView being edited stays in the
     * group.
     */
    private void clearAllImageView() {
        if (floatViewGroup != null) {
            int childCount = floatViewGroup.getChildCount();
            // 倒序遍历,移除时不会跳过相邻的子view
            for (int i = childCount - 1; i >= 0; i--) {
                View childView = floatViewGroup.getChildAt(i);
                if (childView instanceof BotImageView) {
                    floatViewGroup.removeView(childView);
                }

            }
        }
    }

    /**
     * Returns the context held by Utils rather than this view's own context, and every child layer
     * and image view is created with it.
     */
    public Context getMyContext() {
        Context context = Utils.getContext();
        return context;
    }

    /**
     * Sets the same three callbacks again that initView set, so they are in place after every
     * attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandWritingView.setMotionEventCallback(motionEventCallback);
        mHandWritingView.setGeometryViewListener(geometryViewListener);
        mHandWritingView.setAreaOperationListener(areaActionListener);
    }


    /**
     * Saves the current strokes and refreshes the flags, the same two steps the board callbacks
     * take.
     */
    public void revokeStrokesChanged() {
        //1.保存
        saveNote();
        //2.改变状态
        doInfoChange();
    }

    /**
     * The order of addView calls is the drawing order: tip, bottom image, image group, board, then
     * divider on top. All layers except the divider are childWidth × childHeight.
     */
    private void initView() {
        Context context = getMyContext();
        //0.1.在顶层配置一些tips什么的
        tvTip = new TextView(context);
        tvTip.setText("滑动翻页");
        float dimension = context.getResources().getDimension(R.dimen.dp_18);
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
        tvTip.setTextColor(0xffcccccc);
        tvTip.setGravity(Gravity.CENTER);
        // These are plain ViewGroup params. FrameLayout converts them to its own params with the
        // default top-left gravity.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(childWidth, childHeight);
        addView(tvTip, params);
        //0.2.配置底图

        ivBottomImg = new ImageView(context);
        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(childWidth, childHeight);
        ivBottomImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivBottomImg.setLayoutParams(imgLayoutParams);
        addView(ivBottomImg);

        //1.初始化图片组,用于承载网络图片与各种draggable的组件
        floatViewGroup = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(childWidth, childHeight);
        floatViewGroup.setLayoutParams(frameLayoutParams);
        addView(floatViewGroup);
        //2.初始化顶层的手写板view
        mHandWritingView = new InterceptHandWritingView(context);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(childWidth, childHeight);
        mHandWritingView.setLayoutParams(layoutParam);



        //布局变动监听
        mHandWritingView.addOnLayoutChangeListener(mLayoutChangeListener);
        mHandWritingView.setMotionEventCallback(motionEventCallback);
        mHandWritingView.setGeometryViewListener(geometryViewListener);
        mHandWritingView.setAreaOperationListener(areaActionListener);

        addView(mHandWritingView);
        //3.增加底部分割线


        View blackLine = new View(context);
        blackLine.setBackgroundColor(0xFFe0e0e0);
        // The divider is as wide as childWidth and 1dp high, pinned to the bottom. onSizeChanged
        // does not translate or scale it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(childWidth, (int) context.getResources().getDimension(R.dimen.dp_1));
        layoutParams.gravity = Gravity.BOTTOM;
        blackLine.setLayoutParams(layoutParams);
        addView(blackLine);
    }

    /**
     * 保存笔记
     */
    private void saveNote() {
        // Sends the board's serialized strokes string together with the current bean. Callers run
        // doInfoChange after it so the flags match what was saved.
        NoteSaveViewModel.getInstance().saveNoteActionUp(mHandWritingView.getStrokes(), mNoteBean);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centers each layer in the real size and scales it by the width ratio only. Example: view
        // 1200×1800 with page 1000×1500 gives left = 100, top = 150, scale = 1.2. Views scale
        // about their center by default, so the translated 1000-wide layer grows to fill 0..1200.
        if (childWidth > 0 && childHeight > 0) {
            int left = (w - childWidth) / 2;
            int top = (h - childHeight) / 2;
            mHandWritingView.setTranslationX(left);
            mHandWritingView.setTranslationY(top);
            float scale = (w * 1.0f) / childWidth;
            LLog.d(TAG, "onSizeChanged: left = " + left + " top = " + top + " scale = " + scale + " childWidth = " + childWidth + " childHeight = " + childHeight);
            // The board gets onScale instead of view scaling, while the bottom image and the image
            // group use setScaleX/Y. The tip is only moved.
            mHandWritingView.onScale(scale);
            ivBottomImg.setTranslationX(left);
            ivBottomImg.setTranslationY(top);
            ivBottomImg.setScaleX(scale);
            ivBottomImg.setScaleY(scale);

            floatViewGroup.setTranslationX(left);
            floatViewGroup.setTranslationY(top);
            floatViewGroup.setScaleX(scale);
            floatViewGroup.setScaleY(scale);

            tvTip.setTranslationX(left);
            tvTip.setTranslationY(top);
        }
    }

    public int getIndex() {
        return mNoteBean.getNoteSort();
    }

    /**
     * Returns one past the highest stored position, or 0 when there are no images. Example:
     * positions 0 and 2 give 3. Because the maximum starts at 0, a single image at position 0
     * gives 1.
     */
    public int getCurImgPosition() {
        List<NoteImgBean> noteImgBeanList = mNoteBean.getNoteImgBeanList();
        if (noteImgBeanList != null && !noteImgBeanList.isEmpty()) {
            int maxPosition = 0;
            for (NoteImgBean noteImgBean : noteImgBeanList) {
                if (maxPosition < noteImgBean.getPosition()) {
                    maxPosition = noteImgBean.getPosition();
                }
            }
            return maxPosition + 1;
        }
        return 0;
    }

    public boolean isHaveContent() {
        return mNoteBean.isHaveContent();
    }

    public boolean isInEdit() {
        return mNoteBean.isInEdit();
    }

    public boolean isCanSend() {
        return mNoteBean.isCanSend();
    }

    public void setCanSend(boolean canSend) {
        mNoteBean.setCanSend(canSend);
    }

    /**
     * Counts only placed BotImageView children, so an image being edited in a floating view is not
     * counted against the limit.
     */
    public boolean isCanAddImg() {
        int count = 0;
        if (floatViewGroup != null) {
            int childCount = floatViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = floatViewGroup.getChildAt(i);
                if (childView instanceof BotImageView) {
                    count++;
                }

            }
        }
        return count < ADD_PIC_LIMIT;
    }

    /**
     * 获取底图
     * 耗时操作
     */
    public Bitmap getBottomBitmap() {
        // Draws the placed images onto a white RGB_565 bitmap the size of the group, in unscaled
        // layout coordinates. The output is therefore at page size, not screen size. It returns
        // null when the group has not been laid out.
        if (floatViewGroup != null && floatViewGroup.getWidth() > 0 && floatViewGroup.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(floatViewGroup.getWidth(), floatViewGroup.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            int childCount = floatViewGroup.getChildCount();


            for (int i = 0; i < childCount; i++) {
                View child = floatViewGroup.getChildAt(i);
                //不画正在编辑的悬浮图片

                if (child instanceof ImageView && !(child instanceof FloatingImageView)) {
                    // View.draw paints at the canvas origin. The canvas is shifted to the child's
                    // position for the draw and shifted back so the next child starts from zero.
                    canvas.translate(child.getLeft(), child.getTop());
                    child.draw(canvas);
                    canvas.translate(-child.getLeft(), -child.getTop());
                }
            }


            return bitmap;
        }
        return null;
    }

    /**
     * 获取渲染后的Bitmap
     * 耗时操作
     */
    public Bitmap getRenderBitmap(Bitmap bottomBitmap) {
        InterceptHandWritingView handWritingView = mHandWritingView;
        // Copies the bottom bitmap, then draws the board over it at the origin. The board's
        // translation from onSizeChanged is not applied. saveThumbImg calls this on a background
        // executor.
        if (bottomBitmap != null && bottomBitmap.getWidth() > 0 && bottomBitmap.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawBitmap(bottomBitmap, 0, 0, null);
            handWritingView.draw(canvas);
            return bitmap;
        }
        return null;
    }

    /**
     * 清除笔记内容
     */
    public void clearBitmapPaint() {
        // Clears the page's images, the paint file and the bean's content, image list and strokes,
        // then persists the emptied bean through updateInfo.
        InterceptHandWritingView handWritingView = mHandWritingView;
        handWritingView.saveGeometryView();
        //清除加载进来的结果
        //1.floatViewGroup
        if (floatViewGroup != null) {
            int childCount = floatViewGroup.getChildCount();
            List<BotImageView> botImageViewList = new ArrayList<>();

            // The children are collected first and removed afterwards, because removing a child
            // inside the index loop would shift the later indices. removeImg with true also
            // deletes each image's stored info through NoteSaveViewModel.
            for (int i = 0; i < childCount; i++) {
                View child = floatViewGroup.getChildAt(i);

                if (child instanceof BotImageView) {
                    botImageViewList.add((BotImageView) child);
                }

            }
            for (BotImageView botImageView : botImageViewList) {
                removeImg(botImageView, true);
            }
        }

        //2.清楚paintPath
        FileUtil.deleteFile(mNoteBean.getPaintPath());
        mNoteBean.setPaintPath(null);
        //3.清除content
        mNoteBean.setContent(null);
        mNoteBean.setNoteImgBeanList(null);

        // Scale 1 with an empty strokes string empties the board. That leaves haveStrokes false
        // for the doInfoChange below.
        handWritingView.setStrokesScaleOffset(1);
        handWritingView.restoreToImage("");


        //4.刷新tips文案
        doInfoChange();
        //5.保存内容
        NoteSaveViewModel.getInstance().updateInfo(mNoteBean);
    }

    public boolean isNeedSave() {
        return needSave;
    }

    /**
     * 保存缩率缓存图
     */
    public void saveThumbImg(SaveThumbUtil saveThumbUtil, Runnable runnable) {

        // Order of steps: mark as saved, open a save session for a fresh uuid, ask any floating
        // images to save, wait 500 ms if there were any, capture the bottom bitmap on the main
        // handler, then render and store the thumbnail on Utils.mostExecutor. The session is
        // closed with endSave there.
        needSave = false;
        String uuid = UuidUtil.genUUID();
        saveThumbUtil.startSave(uuid);
        boolean isNeedDelayGetBitmap = saveBotBitmap();
        // 有悬浮图片正在保存时延迟截图
        Utils.sHandler.postDelayed(() -> {
            long startTime = System.currentTimeMillis();
            Bitmap bottomBitmap = getBottomBitmap();
            HLog.d("ZHAOHAOTAG", "处理时间:" + (System.currentTimeMillis() - startTime));
            // With an unlaid-out group nothing is rendered or stored, but the save is still ended
            // and the runnable is still run.
            if (bottomBitmap == null) {
                saveThumbUtil.endSave(uuid);
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
            // The render reads mHandWritingView from the executor thread. The thumbnail path is
            // written into the bean and the thumb URL is cleared, so the new local file is used.
            Utils.mostExecutor.execute(() -> {
                Bitmap renderBitmap = getRenderBitmap(bottomBitmap);

                String thumbPath = NoteSaveViewModel.getInstance().saveSendBitmap(renderBitmap, NoteConfig.getUploadThumbImgName(mNoteBean.getUniqueTag()));
                mNoteBean.setThumbPath(thumbPath);
                mNoteBean.setThumbUrl(null);
                Log.d(TAG, "saveThumbImg: mNoteBean: " + mNoteBean);
                NoteSaveViewModel.getInstance().updateInfo(mNoteBean);
                saveThumbUtil.endSave(uuid);
            });
            // The runnable runs as soon as the background work is queued, not after it finishes.
            // Only endSave marks when the thumbnail is actually stored.
            if (runnable != null) {
                runnable.run();
            }

        }, isNeedDelayGetBitmap ? 500 : 0);


    }

    /**
     * Asks every FloatingImageView in the group to save, which later leads to onImageSaved. It
     * returns true when an image was in edit, so saveThumbImg waits before capturing the group.
     */
    public boolean saveBotBitmap() {
        boolean isInEdit = haveInEdit();
        if (isInEdit) {
            if (floatViewGroup != null) {
                int childCount = floatViewGroup.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View childView = floatViewGroup.getChildAt(i);
                    if (childView instanceof FloatingImageView) {
                        FloatingImageView imgView = (FloatingImageView) childView;
                        imgView.requestImageSaved();
                    }
                }
            }
            return true;

        }
        return false;
    }

    /**
     * 退出时回收资源
     */
    public void saveWithExit() {
        // Unregistering the listener stops the NoteSaveViewModel instance from rebuilding this
        // page after exit. Glide's load into the bottom image is cleared.
        saveBotBitmap();
        NoteSaveViewModel.getInstance().removeOnImgPaintListener(mOnImgPaintListener);
        Glide.with(ivBottomImg).clear(ivBottomImg);
    }

    /**
     * Starts adding a new image through a floating editor with no bean. The bean and its position
     * are created only when the image is saved.
     */
    public void setBotImgPhoto(String path) {
        setFloatImageView(getMyContext(), path, mNoteBean.getNoteSort(), null, floatViewGroup);
    }


    /**
     * Maximum number of placed images per page, checked by isCanAddImg in addImageView.
     */
    private static final int ADD_PIC_LIMIT = 3;

    /**
     * Marks a placed image, as distinct from the floating editor. The bean field links the view to
     * its stored data for removal, counting and editing.
     */
    private class BotImageView extends AppCompatImageView {

        NoteImgBean noteImgBean;

        public BotImageView(Context context) {
            super(context);
        }
    }

    /**
     * 绘制图片
     */
    private void addImageView(Context context, final NoteImgBean noteImgBean, int index, FrameLayout frameLayout) {
        // Returns silently when three images are already placed or the bean has no path. The view
        // is placed at the bean's transX/transY margins with the bean's width and height, in page
        // coordinates.
        if (!isCanAddImg()) {
            return;
        }

        String imgPath = noteImgBean.getImgPath();
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }

        BotImageView imgView = new BotImageView(context);
        // A long press does nothing in preview-history mode and shows a toast while another image
        // is floating. Otherwise an editable image is turned into a floating editor at the same
        // place.
        imgView.setOnLongClickListener(v -> {
            if (NoteSaveViewModel.getInstance().isPreviewHistoryMode()) {
                return true;
            }
            if (!isInEdit()) {
                /***
                 * 1.代表修改
                 */
                if (noteImgBean.isCanEdit()) {
                    //开启编辑,先移除原来的
                    removeImg(imgView, false);
                    // removeImg has already taken the bean out of the list and storage; its file
                    // stays for the floating view and for a cancel.
                    // onImageSaved adds it back with a fresh position, so an edited image gets the
                    // highest position.
                    setFloatImageView(getMyContext(), imgPath, index, noteImgBean, frameLayout);
                }

            } else {
                ToastUtils.showShortSafe("图片正在编辑中,请先处理");
            }

            return true;
        });

        imgView.noteImgBean = noteImgBean;
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(noteImgBean.getTransX(), noteImgBean.getTransY(), 0, 0);
        layoutParams.width = noteImgBean.getWidth();
        layoutParams.height = noteImgBean.getHeight();
        frameLayout.addView(imgView, layoutParams);
        LLog.d(TAG, "addImageView: noteImgBean: " + noteImgBean);
        // The signature is the current time, so Glide never reuses a cached result and reloads the
        // file each time, even for the same path.
        SmartGlideUtil.getInstance().loadImage(imgPath, new ObjectKey(String.valueOf(System.currentTimeMillis())), imgView);

    }

    private void removeImg(BotImageView imgView, boolean deleteFile) {
        // Also removes the bean from mNoteBean and from storage, and its file when deleteFile is
        // set. A view that has no bean is only removed from the layout.
        floatViewGroup.removeView(imgView);
        NoteImgBean noteImgBean = imgView.noteImgBean;
        if (noteImgBean != null) {
            List<NoteImgBean> noteImgBeanList = mNoteBean.getNoteImgBeanList();
            if (noteImgBeanList != null) {
                noteImgBeanList.remove(noteImgBean);
            }
            if (deleteFile) {
                NoteSaveViewModel.getInstance().deleteImgInfo(noteImgBean);
            } else {
                NoteDataModel.getInstance().deleteImgInfo(noteImgBean);
            }
            NoteSaveViewModel.getInstance().updateInfo(mNoteBean);
        }
    }


    /**
     * 设置悬浮图像 通过长按BottomImageView 进行编辑
     *
     * @param path        图片路径
     * @param index       页码
     * @param noteImgBean 可null, 添加只有null,编辑有值
     */

    private void setFloatImageView(Context context, String path, int index, NoteImgBean noteImgBean, FrameLayout frameLayout) {

        // The floating view's bounds include drag handles, dragPadding wide on each side, and are
        // clamped to the group. onImageSaved strips that padding off again to get the image
        // rectangle stored in the bean.
        FloatingImageView imgView = new FloatingImageView(context, path, new FloatingImageView.FloatImageObserver() {

            @Override
            public void onImageSaved(FloatingImageView img) {
                if (BitmapUtil.isCanUse(img.getBitmap())) {

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img.getLayoutParams();
                    // Example: margins (40, 60) and size 300×200 with a drag width of 20 give an
                    // image at (60, 80), size 260×160.
                    int left = lp.leftMargin + img.getDragPointWidth();
                    int top = lp.topMargin + img.getDragPointWidth();
                    int width = lp.width - img.getDragPointWidth() * 2;
                    int height = lp.height - img.getDragPointWidth() * 2;


                    // When editing, the existing bean is reused. Only a new image gets a freshly
                    // seeded bean.
                    NoteImgBean genBean = genNoteImgBean(mNoteBean, noteImgBean);
                    genBean.setImgPath(path);
                    genBean.setTransX(left);
                    genBean.setTransY(top);
                    genBean.setWidth(width);
                    genBean.setHeight(height);
                    //把imgBean存储到mNoteBean中
                    List<NoteImgBean> noteImgBeanList = mNoteBean.getNoteImgBeanList();
                    if (noteImgBeanList == null) {
                        noteImgBeanList = new ArrayList<>();
                        mNoteBean.setNoteImgBeanList(noteImgBeanList);
                    }
                    // The position is computed before the bean is added, so it is one past the
                    // highest existing position.
                    genBean.setPosition(getCurImgPosition());
                    noteImgBeanList.add(genBean);
                    //2.持久化存储
                    NoteSaveViewModel.getInstance().updateImgInfo(mNoteBean, genBean);
                    //3.渲染bitmap
                    addImageView(getMyContext(), genBean, index, frameLayout);

                }
                frameLayout.removeView(img);
                //恢复触摸事件
                setWritingViewTouch(true);
                doInfoChange();
            }

            @Override
            public void onImageCancel(FloatingImageView img) {
                // When editing, the original bean, which removeImg had taken out, is put back into
                // the list and storage and redrawn unchanged. A new image being cancelled is
                // simply dropped.
                frameLayout.removeView(img);
                if (noteImgBean != null) {
                    List<NoteImgBean> noteImgBeanList = mNoteBean.getNoteImgBeanList();
                    if (noteImgBeanList == null) {
                        noteImgBeanList = new ArrayList<>();
                        mNoteBean.setNoteImgBeanList(noteImgBeanList);
                    }
                    noteImgBeanList.add(noteImgBean);
                    NoteSaveViewModel.getInstance().updateImgInfo(mNoteBean, noteImgBean);
                    addImageView(getMyContext(), noteImgBean, index, frameLayout);
                }
                setWritingViewTouch(true);
                doInfoChange();
            }

        }, floatViewGroup.getWidth(), floatViewGroup.getHeight());


        //范围最大为手写板的四边
        int left, top, width, height;
        int dragPadding = imgView.getDragPointWidth();
        if (noteImgBean != null) {
            // Editing reopens the image at its stored rectangle, grown by the drag padding on
            // every side.
            left = noteImgBean.getTransX() - dragPadding;
            top = noteImgBean.getTransY() - dragPadding;
            width = noteImgBean.getWidth() + dragPadding * 2;
            height = noteImgBean.getHeight() + dragPadding * 2;


        } else {
            int[] wh = BitmapUtil.getImageWH(path);
            // A dimension of -1 means the image size could not be read. The method then returns
            // before anything is added, and board input stays enabled.
            if (wh[0] == -1) {
                return;
            }
            if (wh[1] == -1) {
                return;
            }
            height = wh[1] + dragPadding * 2;
            width = wh[0] + dragPadding * 2;
            // Example: group 1000×1500, floatPadding 60, image 1200×800, drag width 20. The width
            // of 1240 is clamped to 880 and the height of 840 fits under 1380. The view is
            // centered at left 60, top 330.
            int maxWidth = floatViewGroup.getWidth() - floatPadding * 2;
            int maxHeight = floatViewGroup.getHeight() - floatPadding * 2;
            if (width > maxWidth) {
                width = maxWidth;
            }

            if (height > maxHeight) {
                height = maxHeight;

            }

            left = (floatViewGroup.getWidth() - width) / 2;
            top = (floatViewGroup.getHeight() - height) / 2;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, 0, 0);

        imgView.setLayoutParams(layoutParams);
        frameLayout.addView(imgView);

        //屏蔽手写板事件
        setWritingViewTouch(false);
        doInfoChange();
    }

    private NoteImgBean genNoteImgBean(NoteBean noteBean, NoteImgBean noteImgBean) {
        if (noteImgBean == null) {
            noteImgBean = new NoteImgBean();
            noteImgBean.setUserId(noteBean.getUserId());
            noteImgBean.setClassroomId(noteBean.getNoteCode());
            noteImgBean.setIndex(noteBean.getNoteSort());
            noteImgBean.setUniqueTag(noteBean.getUniqueTag());
        }
        return noteImgBean;
    }

    /**
     * Turns off both drawing and touch handling on the board while an image floats. onImageSaved
     * and onImageCancel turn them back on.
     */
    private void setWritingViewTouch(boolean canTouch) {
        mHandWritingView.setCanDraw(canTouch);
        mHandWritingView.setTouchEnable(canTouch);
    }

    /**
     * 设置笔迹,按笔迹记录的宽高缩放
     *
     * @param strokes
     */
    public void setStrokes(String strokes) {
        // The strokes text starts with the recorded width and height, as "w,h,...". The scale is
        // the smaller of page/recorded for each axis. Example: "800,1200,..." on a 1000×1500 page
        // gives min(1.25, 1.25) = 1.25. Text that cannot be parsed, or that has fewer than two
        // commas, falls back to scale 1.
        if (!TextUtils.isEmpty(strokes)) {
            try {
                // With no second comma, secondIndex is -1 and substring throws. The catch below
                // turns that into scale 1.
                int firstIndex = strokes.indexOf(",");
                int secondIndex = strokes.indexOf(",", firstIndex + 1);
                String[] split = strokes.substring(0, secondIndex).split(",");

                int w = Integer.parseInt(split[0]);
                int h = Integer.parseInt(split[1]);

                int _w = this.childWidth;
                int _h = this.childHeight;

                float scale = Math.min((_w * 1.0f) / w, (_h * 1.0f) / h);
                HLog.i("ggg", "w " + w + " h " + h + " sw " + _w + " sh " + _h + " scale " + scale);
                mHandWritingView.setStrokesScaleOffset(scale);
            } catch (Exception e) {
                e.printStackTrace();
                mHandWritingView.setStrokesScaleOffset(1);
            }
        } else {
            mHandWritingView.setStrokesScaleOffset(1);
        }
        mHandWritingView.restoreToImage(strokes);
    }


    MotionEventCallback motionEventCallback = new MotionEventCallback() {
        @Override
        public void onTouchEvent(MotionEvent event) {

            // On ACTION_UP, or on the other listed action code, the strokes are saved and the
            // flags refreshed.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == 212) {

                saveNote();
                doInfoChange();
            }

        }
    };

    /**
     * A committed geometry shape saves the strokes and refreshes the flags. Cancelling it changes
     * nothing.
     */
    HandWritingView.IGeometryViewListener geometryViewListener = new HandWritingView.IGeometryViewListener() {
        @Override
        public void onSaveGeometry(HandWritingView view) {
            //1.保存
            saveNote();
            //2.改变状态
            doInfoChange();
        }

        @Override
        public void onCancelGeometry(HandWritingView view) {

        }
    };

    /**
     * 区域操作监听
     */
    HandWritingView.IAreaActionListener areaActionListener = new HandWritingView.IAreaActionListener() {
        // A saved area operation saves the strokes and refreshes the flags, like a touch up.
        // Cancelling it changes nothing.
        @Override
        public void onSave(RectF rect, int type, float x, float y) {

            //1.保存
            saveNote();
            //2.改变状态
            doInfoChange();

        }

        @Override
        public void onCancel(int type) {

        }
    };

    /**
     * Recomputes the bean's flags from the views: it has content when it holds any placed image or
     * strokes, it can be sent exactly when it has content, and it is in edit while a floating
     * image exists. The listener gets the content flag.
     */
    private void doInfoChange() {
        needSave = true;
        //修改NoteBean中的状态
        mNoteBean.setHaveContent(haveContent());
        // The tip text is shown only on an empty page.
        tvTip.setVisibility(mNoteBean.isHaveContent() ? View.GONE : View.VISIBLE);

        mNoteBean.setCanSend(mNoteBean.isHaveContent());
        mNoteBean.setInEdit(haveInEdit());


        if (onInfoChangeListener != null) {
            onInfoChangeListener.onInfoChange(mNoteBean.isHaveContent());
        }
    }

    /**
     * 当前手写板是否有内容
     * 包括
     * 1.图片
     * 2.手写笔画
     */
    private boolean haveContent() {
        // Only placed BotImageViews count as content. An image still floating in the editor alone
        // leaves the page empty.
        if (floatViewGroup != null) {
            int childCount = floatViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = floatViewGroup.getChildAt(i);
                if (childView instanceof BotImageView) {
                    return true;
                }
            }
        }
        if (haveStrokes()) {
            return true;
        }

        return false;
    }


    /**
     * 是否有手写笔记
     */
    private boolean haveStrokes() {
        // Any non-empty strokes string from the board counts as handwriting.
        return !TextUtils.isEmpty(mHandWritingView.getStrokes());
    }


    /**
     * 是否在编辑，也就是存在FloatingImageView
     */
    private boolean haveInEdit() {
        // True while any FloatingImageView sits in the group. isInEdit reads this value through
        // the bean after doInfoChange.
        if (floatViewGroup != null) {
            int childCount = floatViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = floatViewGroup.getChildAt(i);
                if (childView instanceof FloatingImageView) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Holds a single listener: setting a new one replaces the old, and clearOnInfoChangeListener
     * drops it.
     */
    private OnInfoChangeListener onInfoChangeListener;

    public void setOnInfoChangeListener(OnInfoChangeListener onMotionUpListener) {
        this.onInfoChangeListener = onMotionUpListener;
    }

    public void clearOnInfoChangeListener() {
        this.onInfoChangeListener = null;
    }

    public interface OnInfoChangeListener {
        public void onInfoChange(boolean isHaveContent);
    }

    /**
     * Applies maxWritingSize as the board's strokes threshold again on every layout change of the
     * board.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mHandWritingView.setStrokesThreshold(maxWritingSize);
        }
    };
}
