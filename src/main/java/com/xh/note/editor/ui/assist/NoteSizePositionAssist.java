/*
 * Sizes and places a note editing panel, rlEditMain, by layout size and translation, and switches
 * it between a small window and a full window. init stores the views, then initConfig fits a 16:9
 * region into the screen and restores or defaults the panel geometry from the static fields of
 * PositionInfoConfig, and initListener wires the touch and click handlers. Corner drags reach
 * handleStretchEvent through the EditPopupView dispatch listener, and drags of the handle
 * touchView reach handleMoveEvent; both end in setPositionInfo, which writes PositionInfoConfig,
 * keeps the handle on screen and notifies OnLayoutChangeListener. Once the width reaches 90% of
 * the region, checkIsFullWindow switches to full window and can save the last small-window
 * geometry for the switch button to restore.
 */
package com.xh.note.editor.ui.assist;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xh.common.base.AppManager;
import com.xh.common.util.QuickClickCheckHelper;
import com.xh.common.util.ScreenUtil;
import com.xh.common.util.Utils;
import com.xh.common.widget.check.CheckImageView;
import com.xh.common.widget.check.CheckTextView;
import com.xh.note.editor.R;
import com.xh.note.editor.ui.view.EditPopupView;
import com.xh.note.editor.viewmodel.PositionInfoConfig;

/**
 * 笔记页面处理移动，缩放的辅助类
 */
public class NoteSizePositionAssist {

    private static final String TAG = NoteSizePositionAssist.class.getSimpleName();
    //最小缩小比例,所以如果需要缩放比例较小的窗口就必须自行调整这个值！
    private static final float SMALL_WINDOW_MIN_RATE = 0.6f;
    //最大放大比例-->>全屏
    private static final float SMALL_WINDOW_MAX_RATE = 0.9f;
    //允许触摸点与边框的最大边距
    private static final int MAX_BORDER_DISTANCE = 20;
    //小窗口
    private static final int TYPE_SMALL_WINDOW = 1;
    //全窗口
    private static final int TYPE_FULL_WINDOW = 2;
    //左上
    private static final int SCALE_LEFT_TOP = 1;
    //右上
    private static final int SCALE_RIGHT_TOP = 2;
    //右下
    private static final int SCALE_RIGHT_BOTTOM = 3;
    //左下
    private static final int SCALE_LEFT_BOTTOM = 4;

    /**
     * Width-to-height ratio of the content area, set in initConfig: 16/9 (about 1.778), or its
     * inverse 0.5625 when isKeepPortrait is true.
     */
    private float defaultContentRate;
    /**
     * When false, initConfig narrows screenWidth or screenHeight to a centred 16:9 region.
     */
    private boolean isKeepPortrait;

    //触摸移动小图标的最小距离，小于该距离的移动，不识别成移动图标
    private static final int TOUCH_MIN_DISTANCE = 10;

    private CheckImageView civScreenSwitch;
    //小窗口，大窗口的标记
    private int windowType;
    private EditPopupView editPopupView;
    private RelativeLayout rlEditMain;
    private TextView tvGotoClass;
    private EditText etNoteTitle;
    private ImageView touchView;
    /**
     * 16:9 区域的左边值
     */
    private int left;
    /**
     * 16:9 区域的上边值
     */
    private int top;

    //控件的最小宽度
    private int minWidth;
    //屏幕宽度
    private int screenWidth;
    //屏幕高度
    private int screenHeight;
    private ImageView ivClose;
    private CheckTextView ctvSend;
    private CheckImageView civSync;
    //触摸点控件的宽度
    private int touchViewWidth;
    //延长工具初始距离上边距
    private int toolsNormalTop;
    //常规按钮上边距
    private int normalBtnMarginTop;
    private int statusHeight;
    //要缩放的时候按下的点坐标x,指的是屏幕坐标，是相对于原点的坐标
    private int downX;
    //要缩放的时候按下的点坐标y,指的是屏幕坐标，是相对于原点的坐标
    private int downY;
    //要缩放的时候是在哪个点上，因为每次只允许在一个拐角处缩放，所以使用整形即可
    private int nowScalePosition = -1;
    //宽度
    private int downWidth;
    //高度
    private int downHeight;
    //在未缩放之前的左边值
    private int downLeft;
    //在未缩放之前的右边值
    private int downRight;
    //在未缩放之前的上边值
    private int downTop;
    //在未缩放之前的下边值
    private int downBottom;

    private OnLayoutChangeListener onLayoutChangeListener;
    private boolean needFullscreen;
    private int toolWidth;
    //在移动之前的控件的X坐标
    private int downParentX;
    //在移动之前的控件的Y坐标
    private int downParentY;
    /**
     * Border view found inside rlEditMain during init; shown only in small-window mode.
     */
    private View viewBorder;

    /**
     * Must run before show or any touch, because initConfig and the listeners use every view
     * stored here. viewBorder is looked up before initConfig runs, since initConfig can call
     * switchWindowType, which changes its visibility.
     */
    public void init(
            EditPopupView editPopupView,
            RelativeLayout rlEditMain,
            ImageView touchView,
            CheckTextView ctvSend,
            CheckImageView civSync,
            ImageView ivClose,
            EditText etNoteTitle,
            CheckImageView civScreenSwitch,
            TextView tvGotoClass) {
        this.civScreenSwitch = civScreenSwitch;
        this.editPopupView = editPopupView;
        this.rlEditMain = rlEditMain;

        viewBorder = rlEditMain.findViewById(R.id.view_border);
        this.touchView = touchView;
        this.ctvSend = ctvSend;
        this.civSync = civSync;
        this.ivClose = ivClose;
        this.etNoteTitle = etNoteTitle;
        this.tvGotoClass = tvGotoClass;

        initConfig();
        initListener();
    }

    public void setNeedFullscreen(boolean needFullscreen) {
        this.needFullscreen = needFullscreen;
    }


    /**
     * Reruns initConfig only when the current activity's width or total height differs from the
     * stored screenWidth and screenHeight.
     */
    public void show() {
        int currentWindowWidth = ScreenUtil.getScreenWidth(AppManager.getAppManager().currentActivity());
        int currentWindowHeight = ScreenUtil.getScreenTotalHeight(AppManager.getAppManager().currentActivity());
        if (screenWidth != currentWindowWidth || screenHeight != currentWindowHeight) {
            initConfig();
        }
    }

    /**
     * 返回课件的宽高比
     * @return 固定竖屏时为 9:16 下的宽高比（小于1），否则为 16:9 下的宽高比（大于1）
     */
    public float getDefaultContentRate() {
        return defaultContentRate;
    }

    public boolean isKeepPortrait() {
        return isKeepPortrait;
    }


    /**
     * Only drops the layout listener; the view references and PositionInfoConfig values stay set.
     */
    public void clearAll() {
        clearOnLayoutChangeListener();
    }

    /**
     * Takes its sizes from the current activity's screen and dimension resources, then restores
     * the saved geometry. A value of -1 in PositionInfoConfig means nothing was saved.
     */
    private void initConfig() {
        //是否锁定竖屏
        isKeepPortrait = TextUtils.isEmpty("1.0.0");
        this.screenWidth = ScreenUtil.getScreenWidth(AppManager.getAppManager().currentActivity());
        this.screenHeight = ScreenUtil.getScreenTotalHeight(AppManager.getAppManager().currentActivity());

        if (!isKeepPortrait) {
            // Example: on 2400x1080, maxWidth = 1920 and 2400 > 1920, so left = 240 and
            // screenWidth = 1920. On 1920x1200, maxWidth = 2133, so maxHeight = 1080, top = 60 and
            // screenHeight = 1080. In each case only one of left or top is assigned here.
            int maxWidth = screenHeight * 16 / 9;
            //判断是否需要计算出宽16：高9的虚拟宽，由此确定控件的宽高比
            if (screenWidth > maxWidth) {
                left = (screenWidth - maxWidth) / 2;
                screenWidth = maxWidth;
            } else {
                int maxHeight = screenWidth * 9 / 16;
                top = (screenHeight - maxHeight) / 2;
                screenHeight = maxHeight;
            }
        }


        // On a 1920x1080 region, defaultWidth = 1152. That width is also minWidth, the smallest
        // width setEditMainInfo accepts.
        int defaultWidth = (int) (screenWidth * SMALL_WINDOW_MIN_RATE);
        int defaultHeight = defaultWidth * screenHeight / screenWidth;

        int width = PositionInfoConfig.width == -1 ? defaultWidth : PositionInfoConfig.width;
        // Height is always derived from width at the region's ratio, so a saved width of 1152
        // gives 648 on a 1920x1080 region.
        int height = width * screenHeight / screenWidth;

        toolWidth = (int) AppManager.getAppManager().currentActivity().getResources().getDimension(R.dimen.dp_40);

        toolsNormalTop = (int) AppManager.getAppManager().currentActivity().getResources().getDimension(R.dimen.dp_30);

        touchViewWidth = (int) AppManager.getAppManager().currentActivity().getResources().getDimension(R.dimen.dp_36);
        normalBtnMarginTop = (int) Utils.getContext().getResources().getDimension(R.dimen.dp_10);
        statusHeight = (int) Utils.getContext().getResources().getDimension(R.dimen.dp_15);
        // Lifts the handle by half its size so that its centre sits on the panel's top edge.
        touchView.setTranslationY(-touchViewWidth / 2);

        minWidth=defaultWidth;
        defaultContentRate = 16 / 9.0f;
        if(isKeepPortrait){
            defaultContentRate=defaultContentRate>1?1/defaultContentRate:defaultContentRate;
        }else{
            defaultContentRate=defaultContentRate<1?1/defaultContentRate:defaultContentRate;
        }
        // Seeds the small-window geometry that the switch button restores, but only if none was
        // recorded yet.
        PositionInfoConfig.lastMainWidth = PositionInfoConfig.lastMainWidth == -1 ? width : PositionInfoConfig.lastMainWidth;
        PositionInfoConfig.lastMainHeight = PositionInfoConfig.lastMainHeight == -1 ? height : PositionInfoConfig.lastMainHeight;
        PositionInfoConfig.print(1);

        // Passes false, so a saved width of at least 90% opens in full window without overwriting
        // the last small-window geometry.
        boolean isFullWindow = checkIsFullWindow(width, false);
        if (!isFullWindow) {
            // With no saved position, the panel goes to the bottom-right corner of the region; for
            // 1152x648 in 1920x1080 that is translation (768, 432).
            setEditMainInfo(width, height, PositionInfoConfig.transX == -1 ? (screenWidth - width) : PositionInfoConfig.transX, PositionInfoConfig.transY == -1 ? (screenHeight - height) : PositionInfoConfig.transY, true);
        }


    }

    private void initListener() {

        // Every touch dispatched in the popup goes to corner resizing first; a true result means a
        // corner gesture claimed the event.
        editPopupView.setOnDispatchListener((event)->{
            return handleStretchEvent(event);
        });

        editPopupView.setOnShowListener((isShow)->{

        });

        // The handle consumes its own touches to drag the panel. It returns false, letting the
        // event pass on, while tvGotoClass is visible.
        touchView.setOnTouchListener((v, event)->{
            //跳转课件按钮显示时，不允许修改窗口
            if(tvGotoClass.getVisibility() == View.VISIBLE) {
                return false;
            }
            handleMoveEvent(event);
            return true;
        });

        civScreenSwitch.setOnClickListener((v)->{
            // Ignores the click if QuickClickCheckHelper intercepts it as too quick. Leaving full
            // window restores the size and translation stored in PositionInfoConfig's last fields.
            if (!QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                if (civScreenSwitch.isChecked()) {
                    switchWindowType(TYPE_FULL_WINDOW,true);
                } else {
                    switchWindowType(TYPE_SMALL_WINDOW,true);
                    setEditMainInfo(PositionInfoConfig.lastMainWidth,PositionInfoConfig.lastMainHeight,
                            PositionInfoConfig.lastTranX,PositionInfoConfig.lastTranY,true);
                }
            }

        });

    }

    /**
     * 控制宽高，确定在拉伸时的大小
     *
     * @param event 事件
     */
    private boolean handleStretchEvent(MotionEvent event) {
        // Returns true only while a corner resize is in progress, so that the popup dispatch
        // listener can tell a resize from an ordinary touch.
        if(rlEditMain == null) {
            return false;
        }

        //跳转课件按钮显示时，不允许修改窗口
        if(tvGotoClass.getVisibility() == View.VISIBLE) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //相对于原点的x差值
                int dx = (int) (event.getRawX() - downX);
                // 根据在哪一个位置处触摸计算宽高的变化量,当前缩放点不正确，则不处理
                if (nowScalePosition == -1) {
                    return false;
                }
                //按屏幕宽高比由x差值换算出的y差值
                int dy = screenHeight * dx / screenWidth;
                int width = 0;
                int height = 0;
                int translationX = 0;
                int translationY = 0;

                // Each case keeps the opposite corner fixed. For the left corners the left edge
                // moves by dx, so dragging left (dx < 0) widens the panel. For the top corners the
                // top edge moves by dy in the direction that holds the bottom edge in place.
                switch (nowScalePosition) {
                    case SCALE_LEFT_TOP:
                        width = downWidth - dx;
                        height = downHeight - dy;
                        translationX = downLeft + dx;
                        translationY = downTop + dy;
                        break;

                    case SCALE_RIGHT_TOP:
                        width = downWidth + dx;
                        height = downHeight + dy;
                        translationX = downLeft;
                        translationY = downTop - dy;
                        break;

                    case SCALE_RIGHT_BOTTOM:
                        width = downWidth + dx;
                        height = downHeight + dy;
                        translationX = downLeft;
                        translationY = downTop;
                        break;

                    case SCALE_LEFT_BOTTOM:
                        width = downWidth - dx;
                        height = downHeight - dy;
                        translationX = downLeft + dx;
                        translationY = downTop;
                        break;

                    default:
                        return true;
                }

                //判断全屏

                boolean isFullWindow = checkIsFullWindow(width, true);
                if (!isFullWindow) {
                    setEditMainInfo(width, height, translationX, translationY,true);
                }
                break;
            // nowScalePosition is assigned only here, so the corner picked on down holds for the
            // whole gesture, up event included.
            case MotionEvent.ACTION_DOWN:
                //确定缩放时对象的宽高以及坐标数据
                downWidth = rlEditMain.getWidth();
                downHeight = rlEditMain.getHeight();
                downLeft = (int) rlEditMain.getTranslationX();
                downTop = (int) rlEditMain.getTranslationY();
                downRight = downLeft + downWidth;
                downBottom = downTop + downHeight;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // 按下时判断在哪个角，不在边缘不做处理
                if (isDownPoint(downLeft, downTop, event)) {
                    nowScalePosition = SCALE_LEFT_TOP;
                } else if (isDownPoint(downRight, downTop, event)) {
                    nowScalePosition = SCALE_RIGHT_TOP;
                } else if (isDownPoint(downRight, downBottom, event)) {
                    nowScalePosition = SCALE_RIGHT_BOTTOM;
                } else if (isDownPoint(downLeft, downBottom, event)) {
                    nowScalePosition = SCALE_LEFT_BOTTOM;
                } else {
                    nowScalePosition = -1;
                }

                if (nowScalePosition != -1) {
                    return true;
                }
                break;
            default:
                break;
        }
        // Move events that reach this line, and all other actions, return true when a corner is
        // still active from the last down.
        return nowScalePosition == -1 ? false : true;
    }

    /**
     * 控制移动
     *
     * @param event 事件
     */
    private void handleMoveEvent(MotionEvent event) {
        // Moving changes only the position and keeps rlEditMain's current width; the final place
        // is still clamped by setPositionInfo.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录移动前控件的位置以及按下的坐标
                downParentX = (int)rlEditMain.getTranslationX();
                downParentY = (int)rlEditMain.getTranslationY();
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 触摸点相对于起点位移描述
                int mx = (int) (event.getRawX() - downX);
                int my = (int) (event.getRawY() - downY);

                // 控件相对于父类控件的位移
                int translationX = downParentX + mx;
                int translationY = downParentY + my;

                setPositionInfo(rlEditMain.getWidth(),translationX,translationY,true);


                break;
            default:
                break;
        }
    }
    /**
     * 判断控制点是否相应位置变化的点击事件
     *
     * @param x     控制点的X轴坐标
     * @param y     控制点的Y轴坐标
     * @param event 事件
     */
    private boolean isDownPoint(float x, float y, MotionEvent event) {
        // Compares event.getX()/getY(), which are relative to the view that received the event,
        // with translation-based corners. x may be up to 20 px away inclusive, y strictly less
        // than 20 px.
        return Math.abs(event.getX() - x) <= MAX_BORDER_DISTANCE && Math.abs(event
                .getY() - y) < MAX_BORDER_DISTANCE ? true : false;
    }

    /**
     * Requests below minWidth are ignored entirely, which stops a corner drag at the default small
     * size. Height is not checked.
     */
    private void setEditMainInfo(int width, int height, int translationX, int translationY,boolean isFilter) {
        if(width < minWidth) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = rlEditMain.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        rlEditMain.setLayoutParams(layoutParams);
        setPositionInfo(width,translationX,translationY,isFilter);
    }

    /**
     * Stores the requested translation in PositionInfoConfig before any clamping, while the view
     * and listener get the clamped one.
     */
    private void setPositionInfo(int width,int translationX,int translationY,boolean isFilter) {
        PositionInfoConfig.width = width;
        PositionInfoConfig.transX = translationX;
        PositionInfoConfig.transY = translationY;

        PositionInfoConfig.print(2);
        //控制移动控件，保持在笔记本范围内，使笔记内容的边界与移动控件的中心点重合。
        int touchX = (width - touchViewWidth) / 2 + translationX;
        int touchY = translationY - touchViewWidth / 2;

        if(isFilter) {
            // Keeps the handle at least 10 px inside the region, then derives the panel
            // translation back from it. Example: width 1152, handle 36, translationX -700 gives
            // touchX -142, clamped to 10, so translationX becomes 10 - 558 = -548.
            touchX = touchX < MAX_BORDER_DISTANCE / 2 ? MAX_BORDER_DISTANCE / 2 : touchX > screenWidth - MAX_BORDER_DISTANCE / 2 - touchViewWidth ? screenWidth - MAX_BORDER_DISTANCE / 2 - touchViewWidth : touchX;
            touchY = touchY < MAX_BORDER_DISTANCE / 2 ? MAX_BORDER_DISTANCE / 2 : touchY > screenHeight - MAX_BORDER_DISTANCE / 2 - touchViewWidth ? screenHeight - MAX_BORDER_DISTANCE / 2 - touchViewWidth : touchY;

            translationX = touchX - (width - touchViewWidth) / 2;
            translationY = touchY + touchViewWidth / 2;
        }

        rlEditMain.setTranslationX(translationX);
        rlEditMain.setTranslationY(translationY);

        touchView.setTranslationX(touchX);
        touchView.setTranslationY(touchY);

        if (onLayoutChangeListener != null) {
            onLayoutChangeListener.onChange(width, translationX, translationY);
        }
    }

    /**
     * 判断是否为全屏窗口并改变按钮的显示状态
     */
    private boolean checkIsFullWindow(int width,boolean isFromMove) {
        // Example: on a 1920 wide region, width 1727 stays small (0.8995) and width 1728 (0.9)
        // switches to full.
        int type = width * 1.0f / screenWidth < SMALL_WINDOW_MAX_RATE ? TYPE_SMALL_WINDOW : TYPE_FULL_WINDOW;
        switchWindowType(type,isFromMove);
        return type == TYPE_FULL_WINDOW;
    }

    /**
     * Passes false, so the last small-window geometry is not updated. Nothing happens if the
     * window is already full.
     */
    public void fullScreen() {
        switchWindowType(TYPE_FULL_WINDOW,false);
    }

    /**
     * 变更类型，1小窗口模式，2全屏模式
     * @param type 窗口类型
     * @param isFromMove 是否由拖动或按钮切换触发，是则记录切换前的大小和位置
     */
    private void switchWindowType(int type,boolean isFromMove) {
        // Acts only on a change of type. windowType starts at 0, so the first call always applies
        // its type.
        if(type != windowType) {
            switch (type) {
                case TYPE_SMALL_WINDOW:
                    civScreenSwitch.setCheck(true); //更改全屏按钮图标
                    touchView.setVisibility(View.VISIBLE);
                    viewBorder.setVisibility(View.VISIBLE);
                    //按钮恢复小窗的边距
                    setMarginTop(normalBtnMarginTop,tvGotoClass);
                    setMarginTop(normalBtnMarginTop,ctvSend);

                    break;
                case TYPE_FULL_WINDOW:
                    civScreenSwitch.setCheck(false);//关闭全屏按钮
                    touchView.setVisibility(View.INVISIBLE);
                    viewBorder.setVisibility(View.INVISIBLE);
                    //记录最后一次的缩放和位置，在恢复小窗口的时候使用
                    if(isFromMove) {
                        PositionInfoConfig.lastMainWidth = rlEditMain.getWidth();
                        PositionInfoConfig.lastMainHeight = rlEditMain.getHeight();
                        PositionInfoConfig.lastTranX = (int)rlEditMain.getTranslationX();
                        PositionInfoConfig.lastTranY = (int)rlEditMain.getTranslationY();
                        PositionInfoConfig.print(3);
                    }

                    // isFilter is false, so the full-region size and the left/top offset of the
                    // 16:9 region are applied without clamping the handle, which is hidden in this
                    // mode.
                    setEditMainInfo(screenWidth,screenHeight,left,top,false);

                    //全屏时按钮的上边距额外加上状态栏的高度
                    int dstMarginTop = statusHeight + normalBtnMarginTop;
                    setMarginTop(dstMarginTop,tvGotoClass);
                    setMarginTop(dstMarginTop,ctvSend);
                    break;
            }
            windowType = type;
        }
    }

    /**
     * Keeps the other three margins; the cast throws ClassCastException if the view's layout
     * params are not MarginLayoutParams.
     */
    private void setMarginTop(int dstMarginTop, View view) {
        ViewGroup.MarginLayoutParams marginParams  = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMargins(marginParams.leftMargin,dstMarginTop,marginParams.rightMargin,marginParams.bottomMargin);
        view.setLayoutParams(marginParams);
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener) {
        this.onLayoutChangeListener = onLayoutChangeListener;
    }

    public void clearOnLayoutChangeListener() {
        this.onLayoutChangeListener = null;
    }

    /**
     * 大小位置变化监听
     */
    public interface OnLayoutChangeListener {
        /**
         * Receives the panel width and the translation actually applied, after clamping when that
         * is enabled.
         */
        void onChange(int width, int translationX, int translationY);
    }
}
