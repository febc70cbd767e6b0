/*
 * Drives the note editor's sync and close buttons and its thumbnail picker, working with the
 * shared NoteSaveViewModel singleton. The host calls init with the views, then hands
 * getPageChangeListener to the page-change source, which sets the current handwriting view and
 * note list; until then curNoteHandWritingView is null and most actions return early. Sync and
 * close both save a thumbnail through SaveThumbUtil, wait on it and then ask the view model to
 * sync. The result arrives in mSyncListener, which clears loading, unlocks the sync status and
 * either finishes a pending close or reports the failure. The flags isCanSync, isCloseAfterSaving
 * and isLockSyncStatus are shared between click handlers and these callbacks, and clearAll must be
 * called to unregister from the singleton.
 */
package com.xh.note.editor.ui.assist;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.xh.common.base.AppManager;
import com.xh.common.base.BaseActivity;
import com.xh.common.dialog.ConfirmDialog;
import com.xh.common.dialog.listener.IDialogListener;
import com.xh.common.log.HLog;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.NetWorkCheckHelper;
import com.xh.common.util.QuickClickCheckHelper;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.Utils;
import com.xh.common.widget.check.CheckImageView;
import com.xh.common.widget.check.CheckTextView;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.ui.layout.NoteThumbLayout;
import com.xh.note.editor.ui.listener.ILoadListener;
import com.xh.note.editor.ui.view.NewNoteIndicatorView;
import com.xh.note.editor.ui.view.NoteHandWritingView;
import com.xh.note.editor.ui.widget.InterceptHandWritingView;
import com.xh.note.editor.utils.SaveThumbUtil;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.NoteSyncType;
import com.xh.note.editor.viewmodel.listener.OnCheckSyncHelper;
import com.xh.note.editor.viewmodel.listener.OnNoteSendHelper;
import com.xh.note.editor.viewmodel.listener.OnNoteSyncHelper;

import java.util.List;

public class NoteBtnAssist {
    /**
     * Tag used only by the HLog calls in handleSync.
     */
    private static String PARENT_TAG = "NoteBtnAssist";

    private static final String TAG = "NoteBtnAssist";
    /**
     * 保存缩略图
     */
    private SaveThumbUtil mSaveThumbUtil;
    private SaveThumbUtil mSaveThumbUtil1;
    /**
     * 发送
     */
    private CheckTextView ctvSend;
    /**
     * 同步
     */
    private CheckImageView civSync;
    /**
     * 关闭
     */
    private ImageView ivClose;

    /**
     * 当前显示笔记
     */
    private NoteHandWritingView curNoteHandWritingView;
    /**
     * 显示笔记集合
     */
    private List<NoteBean> mNoteBeanList;
    /**
     * 修改状态后同步按钮才可以被点击
     */
    private boolean isCanSync;
    /**
     * 内容修改后点击退出，需同步
     */
    private boolean isCloseAfterSaving = false;
    /**
     * 同步进行中，内容变化时不修改同步状态
     */
    private boolean isLockSyncStatus;
    /**
     * 最外层
     */
    private RelativeLayout rlEditMain;
    /**
     * 内层翻页控件
     */
    private ViewPager2 vpHandleWrite;
    /**
     * 指示器
     */
    private NewNoteIndicatorView nivIndicator;
    private ImageView ivMore;
    /**
     * 笔迹选择view
     */
    private NoteThumbLayout mNoteThumbLayout;
    /**
     * 确认弹框
     */
    private ConfirmDialog mConfirmDialog;
    /**
     * load状态监听
     */
    private ILoadListener onLoadListener;

    /**
     * 关闭当前页面回调
     */
    private Runnable closeCallback;
    /**
     * 设置关闭当前页面回调
     */
    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * 初始化
     *
     * @param ctvSend  发送按钮
     * @param civSync  同步按钮
     * @param ivClose  关闭按钮
     */
    public void init(CheckTextView ctvSend, CheckImageView civSync, ImageView ivClose, RelativeLayout rlEditMain,
                     ViewPager2 vpHandleWrite, NewNoteIndicatorView nivIndicator, ImageView ivMore) {
        this.ctvSend = ctvSend;
        this.civSync = civSync;
        // The sync button starts hidden and disabled. Only setSyncBtn(true) makes it visible and
        // enabled again.
        civSync.setVisibility(View.INVISIBLE);
        civSync.setEnabled(false);
        this.ivClose = ivClose;
        this.vpHandleWrite = vpHandleWrite;
        this.rlEditMain = rlEditMain;
        this.nivIndicator = nivIndicator;
        this.ivMore = ivMore;
        // Created before initListener and refreshBtnStatus because the thumbnail and sync handlers
        // wait on this instance.
        mSaveThumbUtil = new SaveThumbUtil();
        initConfig();
        initListener();
        // Returns at once while no page has been reported, since curNoteHandWritingView is still
        // null.
        refreshBtnStatus();
        ctvSend.setVisibility(View.GONE);
    }


    public SaveThumbUtil getSaveThumbUtil() {
        return mSaveThumbUtil;
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // Asks the view model for its on-enter sync as soon as the buttons are bound.
        NoteSaveViewModel.getInstance().syncNoteOnEnter();
    }

    /**
     * 释放引用，移除监听
     */
    public void clearAll() {
        if (mNoteThumbLayout != null) {
            mNoteThumbLayout.clearAll();
        }
        // The listener fields are lambdas and anonymous classes that capture this instance, so the
        // singleton keeps this object alive until they are removed here.
        NoteSaveViewModel.getInstance().removeOnCheckSyncListener(mCheckSyncListener);
        NoteSaveViewModel.getInstance().removeOnNoteSendListener(mNoteSendListener);
        NoteSaveViewModel.getInstance().removeOnNoteSyncListener(mSyncListener);
        onLoadListener = null;
    }

    /**
     * 各种监听
     */
    private void initListener() {
        // Registered before any page is known, so results can arrive while curNoteHandWritingView
        // is null. refreshBtnStatus tolerates that case.
        NoteSaveViewModel.getInstance().addOnCheckSyncListener(mCheckSyncListener);
        NoteSaveViewModel.getInstance().addOnNoteSendListener(mNoteSendListener);
        NoteSaveViewModel.getInstance().addOnNoteSyncListener(mSyncListener);
        civSync.setOnClickListener(view -> {
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return;
            }
            // An unchecked sync button means nothing is pending, so the click is ignored.
            if (civSync.isChecked()) {
                //网络检测
                boolean b = NetWorkCheckHelper.getInstance().noNetWorkCheck();
                // Only a false result from noNetWorkCheck lets the sync go ahead. A true result
                // makes this click do nothing.
                if (!b) {
                    // This is not an auto sync, so the thumbnail is regenerated only if the page
                    // reports it needs saving. A loading state is shown until mSyncListener clears
                    // it.
                    handleSync(false, true, null);
                }
            }
        });

        ivClose.setOnClickListener(view -> {
            doClose();
        });

        nivIndicator.setIndicatorShowThumbClickListener(() -> {
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return;
            }
            // The picker is not offered while history is being previewed.
            if (NoteSaveViewModel.getInstance().isPreviewHistoryMode()) {
                return;
            }
            //判断是否进入图形编辑,编辑中不让操作
            if (curNoteHandWritingView != null) {
                InterceptHandWritingView handWritingView = curNoteHandWritingView.getHandWritingView();
                // The picker stays closed while the page is in geometry or edit mode, so unsaved
                // shapes are not lost when the page changes.
                if (handWritingView != null && (handWritingView.isGeometryEditable() || handWritingView.isEditable())) {
                    ToastUtils.showShortSafe("有图形笔记未保存,请先处理");
                    return;
                }
            }
            if (mNoteThumbLayout == null) {
                // Built lazily on the first open and reused afterwards. It is released in
                // clearAll.
                mNoteThumbLayout = new NoteThumbLayout(rlEditMain.getContext(), new NoteThumbLayout.OnChooseListener() {
                    @Override
                    public void onChoose(NoteBean noteBean) {
                        Log.d(TAG, "NoteThumbAssist: 选中noteBean: " + noteBean);
                        // Jumps the pager to the note's sort value, so sort values must match page
                        // positions.
                        vpHandleWrite.setCurrentItem(noteBean.getNoteSort());
                    }

                    @Override
                    public void addNewNote(int curPosition) {
                        // Inserts the new note directly after the chosen one, e.g. from position 2
                        // it adds at 3.
                        NoteSaveViewModel.getInstance().addNewNote(curPosition + 1);
                    }
                });
            }
            setLoadStatus(true);
            //保存笔迹预览图，保存完成后显示缩略图选择
            saveThumbImg(false, null);
            // The picker is shown only after the thumbnail work finishes, and the show is posted
            // to Utils.sHandler. The indicator index has one subtracted, so an index of 3 opens
            // the picker at position 2.
            mSaveThumbUtil.checkToWait(() -> Utils.sHandler.post(() -> {
                setLoadStatus(false);
                mNoteThumbLayout.show(rlEditMain, nivIndicator.getmCurrentIndex() - 1, false);
            }));

        });
    }

    /**
     * 点击关闭按钮
     */
    public void doClose() {
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return;
        }
        // Closing waits for a sync only when there are unsynced changes, shown by a checked sync
        // button, or when the title has changed. Otherwise the page closes at once.
        if (civSync.isChecked() || NoteSaveViewModel.getInstance().isNoteTitleChanged()) {
            // Makes handleSync call syncNoteOnExit, and makes mSyncListener close the page when
            // the EXIT result succeeds.
            isCloseAfterSaving = true;
            boolean b = NetWorkCheckHelper.getInstance().noNetWorkCheck();
            if (!b) {
                handleSync(false, true, null);
            } else {
                // With no network, the user chooses between closing now and staying. Both choices
                // reset isCloseAfterSaving.
                showExitSyncFailDialog(() -> {
                    doRealClose();
                });
            }
        } else {
            doRealClose();
        }
    }

    private void doRealClose() {
        closePage();
        // A "needClear" tag on the close button is dropped once the page is closed.
        if ("needClear".equals(ivClose.getTag())) {
            ivClose.setTag(null);
        }
    }

    /**
     * 关闭当前页面（交由外部完成）
     */
    private void closePage() {
        // Broadcasts the close with the current note id, then lets the host close the page through
        // closeCallback.
        ContextMessage.sendMsg("close_note_page", NoteSaveViewModel.getInstance().getNoteId());
        if (closeCallback != null) {
            closeCallback.run();
        }
    }

    /**
     * 同步笔迹，缩略图
     */
    public void handleSync(boolean isAutoSync, boolean needLoading, Runnable dismissRunnable) {
        HLog.d(PARENT_TAG, "handleSync: ");
        // With no page there is nothing to save, so the caller's runnable runs at once and no
        // loading state or sync starts.
        if (curNoteHandWritingView == null) {
            if (dismissRunnable != null) {
                dismissRunnable.run();
            }
            return;
        }
        if (needLoading) {
            setLoadStatus(true);
        }
        // Stops mInfoChangeListener from re-enabling sync while this sync is running. Only
        // onNoteSync clears this lock.
        isLockSyncStatus = true;
        // The callback runs once saveThumbImg finishes, or immediately if nothing needed saving.
        // The choice between exit sync and normal sync reads isCloseAfterSaving at that later
        // moment.
        saveThumbImg(isAutoSync, () -> {
            mSaveThumbUtil.checkToWait(() -> {
                HLog.d(PARENT_TAG, "handleSync: saveThumbImg");
                if (isCloseAfterSaving) {
                    NoteSaveViewModel.getInstance().syncNoteOnExit();
                } else {
                    NoteSaveViewModel.getInstance().syncNote();
                }
            });
            // Runs after checkToWait returns, which is not necessarily after the sync has
            // finished.
            if (dismissRunnable != null) {
                dismissRunnable.run();
            }
        });
    }

    /**
     * 笔迹生成缩略预览图，存笔迹缓存
     */
    private void saveThumbImg(boolean isAutoSync, Runnable dismissRunnable) {
        if (curNoteHandWritingView != null) {
            // The thumbnail is regenerated when the page has unsaved changes or an auto sync
            // forces it. Otherwise the runnable, if any, runs at once.
            if (curNoteHandWritingView.isNeedSave() || isAutoSync) {
                curNoteHandWritingView.saveThumbImg(mSaveThumbUtil, dismissRunnable);
            } else if (dismissRunnable != null) {
                dismissRunnable.run();
            }
        } else if (dismissRunnable != null) {
            dismissRunnable.run();
        }
    }

    /**
     * 清除笔迹
     */
    private void handleClear() {
        // The page is wiped only after the user confirms in the dialog.
        showConfirmDialog("确认清除当前笔记本\n内容？").setDialogListener(new IDialogListener() {
            @Override
            public void onConfirm(String... msg) {
                IDialogListener.super.onConfirm(msg);
                setClearBtn(false);
                if (curNoteHandWritingView != null) {
                    curNoteHandWritingView.clearBitmapPaint();
                }
            }
        });
    }

    /**
     * 确认弹框
     *
     * @param msg 内容
     */
    private ConfirmDialog showConfirmDialog(String msg) {
        // Only one confirm dialog is kept; a dialog still showing is dismissed before the new one
        // replaces it.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        BaseActivity activity = AppManager.getAppManager().currentActivity();
        mConfirmDialog = new ConfirmDialog(activity);
        mConfirmDialog.setTitle(msg).toShow();
        return mConfirmDialog;
    }

    private void handSendCourseError() {
    }

    /**
     * 退出保存失败弹框
     */
    private void showExitSyncFailDialog(Runnable continueClose) {
        BaseActivity activity = AppManager.getAppManager().currentActivity();
        // Without a current activity the dialog cannot be shown, so the page closes without
        // asking.
        if (activity == null) {
            continueClose.run();
            return;
        }
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = new ConfirmDialog(activity);
        mConfirmDialog.setTitle("笔记保存失败");
        mConfirmDialog.setText("内容已保存到本地，下次进入时将继续同步上传。\n是否退出当前页面？");
        mConfirmDialog.setCancel("取消");
        mConfirmDialog.setConfirm("确定");
        mConfirmDialog.setDialogListener(new IDialogListener() {
            @Override
            public void onConfirm(String... msg) {
                IDialogListener.super.onConfirm(msg);
                // The flag is reset so a later sync result cannot close the page a second time.
                isCloseAfterSaving = false;
                continueClose.run();
            }

            @Override
            public void onCancel() {
                IDialogListener.super.onCancel();
                // Staying on the page clears the pending close and restores the button states.
                isCloseAfterSaving = false;
                refreshBtnStatus();
            }
        });
        mConfirmDialog.toShow();
    }

    /**
     * 获取发送的笔迹结果
     *
     * @return 笔迹数据，无可用笔迹时为null
     */
    private String getSendStrokes() {
        // Returns null when no page is set or the handwriting view has not been laid out yet
        // (width or height of zero or less).
        if (curNoteHandWritingView == null) {
            return null;
        }
        InterceptHandWritingView handWritingView = curNoteHandWritingView.getHandWritingView();
        if (handWritingView == null || handWritingView.getWidth() <= 0 || handWritingView.getHeight() <= 0) {
            return null;
        }
        return handWritingView.getStrokesSaveGeometry();
    }

    private void setClearBtn(boolean checked) {
    }

    private void setSyncBtn(boolean checked) {
        // Also overwrites isCanSync, so calling this with false forgets that changes are pending.
        isCanSync = checked;
        civSync.setCheck(checked);
        if (checked) {
            // New changes cancel any earlier close-after-sync request. An unchecked state leaves
            // visibility and the enabled state as they are.
            isCloseAfterSaving = false;
            civSync.setVisibility(View.VISIBLE);
            civSync.setEnabled(true);
        }
    }

    private void setSyncAnim(boolean isStart) {
        if (isStart) {
            // One full turn about the icon's center every 500 ms, repeated with linear timing
            // until clearAnimation stops it.
            Animation matrix = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            matrix.setDuration(500);
            matrix.setRepeatCount(Animation.INFINITE);
            matrix.setRepeatMode(Animation.RESTART);
            matrix.setInterpolator(new LinearInterpolator());
            civSync.startAnimation(matrix);
        } else {
            civSync.clearAnimation();
        }
    }

    private void setSendBtn(boolean checked) {
        ctvSend.setCheck(checked);
        if (curNoteHandWritingView != null) {
            // Mirrors the send state into the page so the page and the button agree.
            curNoteHandWritingView.setCanSend(checked);
        }
    }

    /**
     * 刷新清除、发送、同步按钮状态
     */
    private void refreshBtnStatus() {
        if (curNoteHandWritingView == null) {
            return;
        }
        //当前是否正在编辑
        boolean isNowInEdit = curNoteHandWritingView.isInEdit();
        //是否有其他编辑项
        boolean isHaveInEditAll = isHaveInEditAll();
        //刷新清除、发送、同步按钮状态
        if (isNowInEdit) {
            setClearBtn(false);
            setSendBtn(false);
        } else {
            setClearBtn(curNoteHandWritingView.isHaveContent());
            setSendBtn(curNoteHandWritingView.isCanSend());
        }
        // If any note in the list is in edit, setSyncBtn(false) also clears isCanSync. Sync stays
        // off after editing ends until a content change or onNoteNeedSave sets isCanSync to true
        // again.
        if (isHaveInEditAll) {
            setSyncBtn(false);
        } else {
            setSyncBtn(isCanSync);
        }
        HLog.d(TAG, "refreshBtnStatus: isNowInEdit = " + isNowInEdit + " isHaveInEditAll = "
                + isHaveInEditAll + " isHaveContent() = " + curNoteHandWritingView.isHaveContent() +
                " isCanSend() = " + curNoteHandWritingView.isCanSend());
    }

    /**
     * 判断是否有输入项在编辑
     */
    private boolean isHaveInEditAll() {
        // A null list or a list with no note in edit gives false.
        if (mNoteBeanList != null) {
            for (NoteBean bean : mNoteBeanList) {
                if (bean.isInEdit()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置加载状态
     */
    private void setLoadStatus(boolean loading) {
        // Does nothing when no listener is set, for example after clearAll.
        if (onLoadListener != null) {
            onLoadListener.onLoad(loading);
        }
    }

    private NoteHandWritingView.OnInfoChangeListener mInfoChangeListener = (isNeedSave) -> {
        // Outside a running sync, any content change marks sync as available and cancels a pending
        // close. During a sync only the buttons are refreshed.
        if (!isLockSyncStatus) {
            isCloseAfterSaving = false;
            isCanSync = true;
        }
        refreshBtnStatus();
    };

    /**
     * 翻页监听，更新当前显示笔记
     */
    private HandleWriteAssist.IPageChangeListener mPageChangeListener = (noteBeanList, noteHandWritingView) -> {
        // Runs before the fields change, so the thumbnail saved is that of the page being left.
        saveThumbImg(false, null);
        mNoteBeanList = noteBeanList;
        curNoteHandWritingView = noteHandWritingView;
        if (curNoteHandWritingView != null) {
            // Content changes on the new page now drive the button states. A null page updates the
            // list but skips the refresh.
            curNoteHandWritingView.setOnInfoChangeListener(mInfoChangeListener);
            refreshBtnStatus();
        }
    };

    public HandleWriteAssist.IPageChangeListener getPageChangeListener() {
        return mPageChangeListener;
    }

    /**
     * 笔记发送状态监听
     */
    private OnNoteSendHelper.OnNoteSendListener mNoteSendListener = (success, note, noNetNotes) -> {
        // Posted to Utils.sHandler so the view updates run on that handler's thread. A failed send
        // turns the send button back on so the user can retry.
        Utils.sHandler.post(() -> {
            setLoadStatus(false);
            if (!success) {
                setSendBtn(true);
            }
        });
    };
    /**
     * 笔记批量检测监听
     */
    private OnCheckSyncHelper.OnCheckSyncListener mCheckSyncListener = (success, msg, needAddNotes, needUpdateNotes, noNetNotes) -> {


    };
    /**
     * 笔记同步结果监听
     */
    private OnNoteSyncHelper.OnNoteSyncListener mSyncListener = new OnNoteSyncHelper.OnNoteSyncListener() {
        @Override
        public void onNoteSync(NoteSyncType type, boolean success, String msg) {
            Utils.sHandler.post(() -> {
                setLoadStatus(false);
                // Any result, success or failure, releases the lock taken in handleSync.
                isLockSyncStatus = false;
                if (success) {
                    // Success means nothing is pending, so the sync button is unchecked and
                    // isCanSync is cleared.
                    setSyncBtn(false);
                    // Only an EXIT sync started by doClose closes the page. Other successful syncs
                    // keep the page open.
                    if (type == NoteSyncType.EXIT && isCloseAfterSaving) {
                        doRealClose();
                    }
                } else {
                    HLog.d(TAG, "笔迹保存失败 type：" + type + " msg：" + msg);
                    if (type == NoteSyncType.EXIT && isCloseAfterSaving) {
                        // A failed exit sync offers the same choice as closing offline.
                        showExitSyncFailDialog(() -> doRealClose());
                    } else if (!TextUtils.isEmpty(msg)) {
                        // Other failures show the message only when it is non-empty.
                        ToastUtils.showShort(msg);
                    }
                }
            });
        }

        @Override
        public void onNoteNeedSave(boolean isCanSync) {
            HLog.d(TAG, "按钮状态isNeedSync：" + isCanSync);
            Utils.sHandler.post(() -> {
                // The view model's value replaces the local flag. The refresh can still force it
                // back to false when any note is in edit.
                NoteBtnAssist.this.isCanSync = isCanSync;
                refreshBtnStatus();
            });
        }
    };

    public void setLoadListener(ILoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnHistoryShowListener(OnHistoryShowListener onHistoryShowListener) {
        this.onHistoryShowListener = onHistoryShowListener;
    }

    private OnHistoryShowListener onHistoryShowListener;

    public interface OnHistoryShowListener {
        void onShow();
    }
}
