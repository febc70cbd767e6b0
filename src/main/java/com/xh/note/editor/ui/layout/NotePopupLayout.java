package com.xh.note.editor.ui.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.ixteren.xhink.inkeditor.toolbar.InkToolbarHost;
import com.ixteren.xhink.inkeditor.toolbar.InkToolbarView;
import com.xh.common.log.HLog;
import com.xh.common.util.NameInputFilter;
import com.xh.common.util.ScreenUtil;
import com.xh.common.util.ViewUtil;
import com.xh.common.widget.check.CheckImageView;
import com.xh.common.widget.check.CheckTextView;
import com.xh.note.editor.R;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.ui.assist.HandleWriteAssist;
import com.xh.note.editor.ui.assist.InkEditorAssist;
import com.xh.note.editor.ui.assist.InkEditorBtnAssist;
import com.xh.note.editor.ui.assist.InkNoteToolsAssist;
import com.xh.note.editor.ui.assist.NoteBtnAssist;
import com.xh.note.editor.ui.assist.NoteProcessAssist;
import com.xh.note.editor.ui.assist.NoteSizePositionAssist;
import com.xh.note.editor.ui.listener.ILoadListener;
import com.xh.note.editor.ui.view.EditPopupView;
import com.xh.note.editor.ui.view.NewNoteIndicatorView;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;

import java.util.List;

/**
 * 写笔记的布局
 * 根据 useInkEditor 选择 ink-editor 实现或原有实现
 */
public class NotePopupLayout {

    private static final String TAG = "NotePopupLayout";

    // 视图组件
    private EditPopupView contentView;
    private ImageView touchView;
    private CheckTextView ctvSend;
    private EditText etNoteTitle;
    private CheckImageView civScreenSwitch;
    private CheckImageView civSync;
    private ImageView ivClose;
    private ImageView ivMore;
    private ViewPager2 vpHandleWrite;
    private RelativeLayout rlEditMain;
    private NewNoteIndicatorView nivIndicator;
    private TextView tvGotoClass;
    private InkToolbarView mInkToolbarView;

    // 数据
    private boolean isShow = false;
    private Runnable mCloseCallback;
    private String classRoomId = "";
    private ViewGroup parentView;

    // 是否使用 ink-editor 实现
    private boolean useInkEditor = true;

    // ink-editor 实现
    private InkEditorAssist mInkEditorAssist;
    private InkEditorBtnAssist mInkEditorBtnAssist;
    // 原有实现
    private HandleWriteAssist mHandleWriteAssist;
    private NoteBtnAssist mNoteBtnAssist;

    private InkNoteToolsAssist mNoteToolsAssist;

    // 共用
    private NoteProcessAssist mNoteProcessAssist;
    private NoteSizePositionAssist mNoteSizePositionAssist;
    private Activity activity;

    /**
     * 加载进度监听器（两种实现共用）
     */
    private ILoadListener mLoadListener = isShow -> {
        // The field is read when the listener fires, so both implementations share one listener
        // and it tolerates a missing process assist.
        if (mNoteProcessAssist != null) {
            if (isShow) {
                mNoteProcessAssist.showProgress();
            } else {
                mNoteProcessAssist.hideProgress();
            }
        }
    };

    /**
     * 获取布局View
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 设置关闭回调
     */
    public void setOnCloseCallback(Runnable onCloseCallback) {
        this.mCloseCallback = onCloseCallback;
    }

    /**
     * 通知关闭
     */
    public void notifyClose() {
        if (mCloseCallback != null) {
            mCloseCallback.run();
        }
    }

    /**
     * 设置是否使用 ink-editor 实现
     */
    public void setUseInkEditor(boolean useInkEditor) {
        // This takes effect only if it is called before init(). initView() builds only one
        // branch's assists, and clearAll(), show(), autoSyncNote() and closeNote() choose their
        // branch from this flag. Flipping it later would point them at assists that were never
        // created.
        this.useInkEditor = useInkEditor;
        HLog.d(TAG, "设置手写实现: " + (useInkEditor ? "ink-editor" : "原有实现"));
    }

    // ========================= 生命周期方法 =========================

    /**
     * 初始化
     */
    public void init(Activity activity) {
        this.activity = activity;
        // The view is inflated without a parent. show() attaches it to a container later.
        contentView = (EditPopupView) LayoutInflater.from(activity).inflate(R.layout.note_edit_popup_layout, null);
        // This must run before initView() so that at least one note exists when the page assists
        // are created.
        initConfig();
        findView();
        initView();
    }

    /**
     * 清理所有资源
     */
    public void clearAll() {
        if (mNoteSizePositionAssist != null) {
            mNoteSizePositionAssist.clearAll();
        }
        // Only the branch selected by useInkEditor is cleared. The progress indicator is hidden
        // last.
        if (useInkEditor) {
            if (mInkEditorAssist != null) {
                mInkEditorAssist.clearAll();
            }
            if (mInkEditorBtnAssist != null) {
                mInkEditorBtnAssist.clearAll();
            }
        } else {
            if (mHandleWriteAssist != null) {
                mHandleWriteAssist.clearAll();
            }
            if (mNoteBtnAssist != null) {
                mNoteBtnAssist.clearAll();
            }
        }

        if (mNoteToolsAssist != null) {
            mNoteToolsAssist.clearAll();
        }
        if (mInkToolbarView != null) {
            mInkToolbarView.cleanup();
        }
        if (mNoteProcessAssist != null) {
            mNoteProcessAssist.hideProgress();
        }
    }

    /**
     * 显示笔记窗口
     */
    public void show(ViewGroup parentView) {
        if (contentView == null || parentView == null) {
            return;
        }
        // 从原来的父View中移除（如果有）
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        this.parentView = parentView;
        // The view is attached at the HIGH_2 level. The caller supplies the parent, and it is kept
        // for dismiss().
        ViewUtil.addView(parentView, contentView, ViewUtil.ViewLevel.HIGH_2, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isShow = true;
        // 显示所有功能
        if (useInkEditor) {
            if (mInkEditorAssist != null) {
                mInkEditorAssist.show();
            }
        } else {
            if (mHandleWriteAssist != null) {
                mHandleWriteAssist.show();
            }
        }
        if (mNoteSizePositionAssist != null) {
            mNoteSizePositionAssist.show();
        }

        // 延迟到 ViewPager2 布局后再把工具栏绑定到当前页面的 Host
        if (useInkEditor && mInkToolbarView != null && mInkEditorAssist != null
                && activity instanceof LifecycleOwner) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
            // This is posted so it runs after ViewPager2 lays out and the current page host
            // exists. initInkToolbarView() deliberately leaves the first bind to this call. If the
            // host is still null here, binding waits for the page host change listener.
            vpHandleWrite.post(() -> {
                InkToolbarHost host = mInkEditorAssist.getCurrentPageHost();
                if (host != null) {
                    mInkToolbarView.bind(host, lifecycleOwner);
                }
            });
        }
    }

    public void fullScreen() {
        mInkToolbarView.setCropImageButton(false);

        if (mNoteSizePositionAssist != null) {
            mNoteSizePositionAssist.setNeedFullscreen(true);
        }
        contentView.findViewById(R.id.ivLeftTop).setVisibility(View.GONE);
        contentView.findViewById(R.id.ivRightTop).setVisibility(View.GONE);
        contentView.findViewById(R.id.ivLeftBottom).setVisibility(View.GONE);
        contentView.findViewById(R.id.ivRightBottom).setVisibility(View.GONE);
        // The background uses alpha 0, so it is fully transparent.
        contentView.setBackgroundColor(0x00FFFFFF);
        mNoteSizePositionAssist.fullScreen();
        // The tag is set on the close button so that code handling the close can tell it apart
        // after full screen.
        ivClose.setTag("needClear");
        tvGotoClass.setVisibility(View.GONE);
        civScreenSwitch.setVisibility(View.GONE);
        // Full screen drops the classroom binding together with the go-to-class entry.
        classRoomId = "";
    }

    /**
     * 判断是否显示
     */
    public boolean isShow() {
        return isShow;
    }

    /**
     * 隐藏笔记窗口
     */
    public void dismiss() {
        HLog.d(TAG, "dismiss: ");
        // This only detaches the view and resets isShow. Assist resources are released only by
        // clearAll().
        if (parentView != null && contentView != null) {
            parentView.removeView(contentView);
            isShow = false;
            parentView = null;
        }
    }

    /**
     * 自动同步笔记
     */
    public void autoSyncNote() {
        if (parentView != null && contentView != null) {
            // The early return prevents the legacy path from also syncing. In ink mode
            // mNoteBtnAssist is never created, so a null ink button assist makes this call do
            // nothing.
            if (useInkEditor && mInkEditorBtnAssist != null) {
                mInkEditorBtnAssist.handleSync(true, true, null);
                return;
            }
            if (mNoteBtnAssist != null) {
                mNoteBtnAssist.handleSync(true, true, null);
            }
        }
    }

    public void closeNote() {
        // This uses the same selection as autoSyncNote(). In ink mode, if the ink button assist is
        // missing, nothing is closed.
        if (useInkEditor && mInkEditorBtnAssist != null) {
            mInkEditorBtnAssist.doClose();
            return;
        }
        if (mNoteBtnAssist != null) {
            mNoteBtnAssist.doClose();
        }
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        List<NoteBean> noteBeanList = NoteSaveViewModel.getInstance().getNoteBeanList();
        if (noteBeanList == null || noteBeanList.size() == 0) {
            // When the list is null or empty, this seeds a new note at index 0.
            NoteSaveViewModel.getInstance().addNewNote(0);
        }
    }

    /**
     * 查找视图
     */
    private void findView() {
        rlEditMain = contentView.findViewById(R.id.rl_edit_main);
        vpHandleWrite = contentView.findViewById(R.id.vp_hand_writing_view);
        nivIndicator = contentView.findViewById(R.id.niv_indicator);
        touchView = contentView.findViewById(R.id.view_touch);
        ctvSend = contentView.findViewById(R.id.ctv_send);
        civScreenSwitch = contentView.findViewById(R.id.civ_screen_switch);
        civSync = contentView.findViewById(R.id.civ_sync);
        ivClose = contentView.findViewById(R.id.iv_close);
        ivMore = contentView.findViewById(R.id.iv_more);
        etNoteTitle = contentView.findViewById(R.id.et_note_title);
        // 给笔记标题输入框添加特殊符号过滤器
        NameInputFilter.apply(etNoteTitle);
        mInkToolbarView = contentView.findViewById(R.id.ink_toolbar_view);
        tvGotoClass = contentView.findViewById(R.id.tvGotoClass);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 1. 创建进度条辅助
        mNoteProcessAssist = new NoteProcessAssist();

        // 2. 创建并初始化大小位置辅助
        mNoteSizePositionAssist = new NoteSizePositionAssist();
        // This must be initialised before either handwriting branch, because both read
        // getDefaultContentRate() and isKeepPortrait() from it.
        mNoteSizePositionAssist.init(contentView, rlEditMain, touchView, ctvSend, civSync, ivClose,
                etNoteTitle, civScreenSwitch, tvGotoClass);

        // 3. 根据 useInkEditor 决定创建哪些组件
        if (useInkEditor) {
            initInkEditorAssist();
        } else {
            initHandleWriteAssist();
        }

        // 初始化笔记工具辅助
        mNoteToolsAssist = new InkNoteToolsAssist(contentView, mInkToolbarView);
        // In legacy mode the tools assist gets a null ink editor assist.
        mNoteToolsAssist.setInkEditorAssist(useInkEditor ? mInkEditorAssist : null);

        if (useInkEditor) {
            initInkEditorBtnAssist();
        } else {
            initNoteBtnAssist();
        }

        if (useInkEditor) {
            initInkToolbarView();
        }

        // 添加页面切换监听器
        if (useInkEditor && mInkEditorAssist != null && mInkEditorBtnAssist != null) {
            // Page switches in the ink editor are forwarded to the button assist.
            mInkEditorAssist.addPageChangeListener(mInkEditorBtnAssist.getPageChangeListener());
        }

        HLog.d(TAG, "initView 完成，使用 " + (useInkEditor ? "ink-editor" : "原有实现"));
    }

    private void initInkEditorAssist() {
        String noteCode = NoteSaveViewModel.getInstance().getNoteCode();
        // With an empty noteCode, mInkEditorAssist stays null. The button assist, the toolbar
        // init, the page listener and the deferred bind in show() then all skip themselves.
        if (TextUtils.isEmpty(noteCode)) {
            HLog.e(TAG, "noteCode 为空，无法初始化 InkEditorAssist");
            return;
        }
        float contentRate = mNoteSizePositionAssist.getDefaultContentRate();
        int pageWidth;
        int pageHeight;
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int screenHeight = ScreenUtil.getScreenTotalHeight(activity);
        // In portrait mode the page always takes the shorter screen side as its width and the
        // longer side as its height, whatever the current orientation.
        if (mNoteSizePositionAssist.isKeepPortrait()) {
            int textScreenWidth = Math.min(screenWidth, screenHeight);
            int textScreenHeight = Math.max(screenWidth, screenHeight);
            pageWidth = textScreenWidth;
            pageHeight = textScreenHeight;
        } else {
            // 横屏时按 16:9 裁剪页面尺寸
            int maxScreenWidth = screenHeight * 16 / 9;
            if (screenWidth > maxScreenWidth) {
                screenWidth = maxScreenWidth;
            } else {
                screenHeight = screenWidth * 9 / 16;
            }
            pageWidth = Math.max(screenWidth, screenHeight);
            pageHeight = Math.min(screenWidth, screenHeight);
        }
        mInkEditorAssist = new InkEditorAssist();
        mInkEditorAssist.init(activity, vpHandleWrite, nivIndicator, noteCode, contentRate, pageWidth, pageHeight);
        HLog.d(TAG, "InkEditorAssist 初始化完成");
    }

    private void initInkEditorBtnAssist() {
        if (mInkEditorAssist == null) {
            HLog.e(TAG, "mInkEditorAssist 为空，跳过 InkEditorBtnAssist 初始化");
            return;
        }
        mInkEditorBtnAssist = new InkEditorBtnAssist();
        mInkEditorBtnAssist.setLoadListener(mLoadListener);
        mInkEditorBtnAssist.init(
                ctvSend, civSync, ivClose, rlEditMain,
                vpHandleWrite, nivIndicator, ivMore,
                mInkEditorAssist.getInkEditorAdapter(),
                mInkEditorAssist,
                etNoteTitle  // 笔记标题输入框
        );
        // 设置关闭回调
        mInkEditorBtnAssist.setCloseCallback(() -> notifyClose());
        HLog.d(TAG, "InkEditorBtnAssist 初始化完成");
    }

    private void initInkToolbarView() {
        if (mInkToolbarView == null || mInkEditorAssist == null) {
            HLog.e(TAG, "mInkToolbarView or mInkEditorAssist is null, skip InkToolbarView init");
            return;
        }
        // Register hit test provider for points on the floating toolbar
        mInkEditorAssist.setToolbarHitTestProvider(mInkToolbarView::isPointInToolbar);
        // 监听 Page Host 切换事件，自动绑定工具栏
        mInkEditorAssist.setOnPageHostChangedListener(host -> {
            // Every later page switch rebinds the toolbar. It is only bound when the activity is a
            // LifecycleOwner.
            if (host != null && activity instanceof LifecycleOwner) {
                mInkToolbarView.bind(host, (LifecycleOwner) activity);
            }
        });
        HLog.d(TAG, "InkToolbarView 初始化完成（首次绑定等待 show()）");
        // 注意：InkToolbarView 的首次绑定在 show() 方法中执行
    }

    private void initHandleWriteAssist() {
        mHandleWriteAssist = new HandleWriteAssist();
        mHandleWriteAssist.setLoadListener(mLoadListener);

        mHandleWriteAssist.init(rlEditMain, vpHandleWrite, nivIndicator,
                mNoteSizePositionAssist.getDefaultContentRate(),
                mNoteSizePositionAssist.isKeepPortrait());
        HLog.d(TAG, "HandleWriteAssist 初始化完成");
    }

    private void initNoteBtnAssist() {
        mNoteBtnAssist = new NoteBtnAssist();
        mNoteBtnAssist.setLoadListener(mLoadListener);
        mNoteBtnAssist.init(ctvSend, civSync, ivClose, rlEditMain, vpHandleWrite, nivIndicator, ivMore);
        // 设置关闭回调
        mNoteBtnAssist.setCloseCallback(() -> notifyClose());
        HLog.d(TAG, "NoteBtnAssist 初始化完成");
    }

}
