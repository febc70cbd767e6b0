/*
 * Routes the handwriting toolbar's screenshot, camera, undo and clear actions to the note page
 * currently shown. It works in one of two modes. Once an InkEditorAssist is set, capture targets
 * the ink editor's current page index. Otherwise it targets the NoteHandWritingView last delivered
 * by the page change listener. A capture is saved or compressed, then cropped with the page index
 * as its string tag. The crop listener applies the result only if that tag still matches the
 * remembered index or view, and clearAll drops all pending state.
 */
package com.xh.note.editor.ui.assist;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.xh.common.base.AppManager;
import com.xh.common.base.BaseActivity;
import com.xh.common.dialog.ConfirmDialog;
import com.xh.common.imagecrop.ImageCropManager;
import com.xh.common.imagephoto.ImagePhotoManager;
import com.xh.common.log.HLog;
import com.xh.common.util.ImageUtil;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.Utils;
import com.xh.handwritingtool.listener.HandToolObserver;
import com.xh.handwritingtool.weiget.HandWritingToolView;
import com.xh.note.editor.ui.view.NoteHandWritingView;
import com.xh.note.editor.ui.widget.InkNotePageView;
import com.xh.note.editor.utils.HandWritingUtil;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.xhcore.common.util.XHScreenUtil;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;

/**
 * activity或fragment中，手写工具按钮操作帮助类：截图、相机、撤销、清除
 */

public class NoteToolsAssist {

    /**
     * Passed with the activity's content view to HandWritingUtil.getBitmapByView when taking a
     * screenshot.
     */
    private View contentView;
    private HandWritingToolView mHandWritingToolsView;
    /**
     * Page supplied by mPageChangeListener. It stays null until the first callback, and until then
     * undo, clear, screenshot and photo do nothing in non-ink mode.
     */
    private NoteHandWritingView noteHandWritingView;
    /**
     * Page that a pending photo or crop was started for. It is cleared once the crop result has
     * been applied, or by clearAll.
     */
    private NoteHandWritingView tempHandWritingView;
    private InkEditorAssist mInkEditorAssist;
    private ConfirmDialog mConfirmDialog;
    /**
     * Ink-mode counterpart of tempHandWritingView; -1 means no capture is pending.
     */
    private int mTempInkIndex = -1;


    /**
     * Observers are registered on toolView here, so toolView must be non-null.
     */
    public NoteToolsAssist(View contentView, HandWritingToolView toolView) {
        this.contentView = contentView;
        this.mHandWritingToolsView = toolView;
        this.initView();
        this.initListener();
    }

    public HandleWriteAssist.IPageChangeListener getPageChangeListener() {
        return mPageChangeListener;
    }

    /**
     * Any non-null value sends screenshot, photo and crop results down the ink-editor branch
     * instead of the NoteHandWritingView branch.
     */
    public void setInkEditorAssist(InkEditorAssist inkEditorAssist) {
        this.mInkEditorAssist = inkEditorAssist;
    }

    public void takeScreenshot() {
        doScreenshot();
    }


    public void takePhoto() {
        doTakePhoto();
    }

    /**
     * Rebinds the toolbar to the newly shown page's drawing view and resets its UI; a null page is
     * ignored and keeps the previous binding.
     */
    private HandleWriteAssist.IPageChangeListener mPageChangeListener = (pages, nowRecyclerView) -> {
        if(nowRecyclerView == null){
            return;
        }
        noteHandWritingView = nowRecyclerView;
        if(mHandWritingToolsView != null) {
            mHandWritingToolsView.setHandWritingView(nowRecyclerView.getHandWritingView());
            mHandWritingToolsView.resetUI();
            // Drawing is disabled while history preview mode is on.
            nowRecyclerView.getHandWritingView().setCanDraw(!NoteSaveViewModel.getInstance().isPreviewHistoryMode());
        }
    };


    private void doScreenshot() {
        if(mInkEditorAssist != null){
            // Aborts, with a dialog, when an image is being edited or the page cannot take another
            // image.
            if(isInterpolatorInk()){
                return;
            }
            // 截取activity的内容视图
            BaseActivity baseActivity = AppManager.getAppManager().currentActivity();
            Bitmap bitmap = null;
            if (baseActivity != null) {
                bitmap = HandWritingUtil.getBitmapByView((ViewGroup) baseActivity.getContentView(), contentView);
            }
            if (null != bitmap) {
                String imgPath = NoteSaveViewModel.getInstance().saveTempBitmap(bitmap);
                // The index is stored before cropping and also sent as the crop tag. For example,
                // page 2 gives tag "2", which the crop listener later compares against.
                mTempInkIndex = mInkEditorAssist.getCurrentPage();
                ImageCropManager.getInstance().startCrop(Utils.getContext(), imgPath, String.valueOf(mTempInkIndex), true, mOnCropListener);
            } else {
                ToastUtils.showShort("截图失败，请重试！");
            }
            // Returning here keeps the NoteHandWritingView path from running in ink mode.
            return;
        }
        if (noteHandWritingView == null || isInterpolator()) {
            return;
        }
        // 截取activity的内容视图
        BaseActivity baseActivity = AppManager.getAppManager().currentActivity();
        Bitmap bitmap = null;
        if (baseActivity != null) {
            bitmap = HandWritingUtil.getBitmapByView((ViewGroup) baseActivity.getContentView(), contentView);
        }
        if (null != bitmap) {
            String imgPath = NoteSaveViewModel.getInstance().saveTempBitmap(bitmap);
            tempHandWritingView = noteHandWritingView;
            ImageCropManager.getInstance().startCrop(Utils.getContext(), imgPath, String.valueOf(tempHandWritingView.getIndex()), true, mOnCropListener);
        } else {
            ToastUtils.showShort("截图失败，请重试！");
        }
    }

    /**
     * Applies a cropped image only when the returned tag equals the page recorded at capture time,
     * so results from another page's request are ignored.
     */
    private ImageCropManager.OnCropListener mOnCropListener = (path, tag) -> {
        if(mInkEditorAssist != null){
            String nowTag = String.valueOf(mTempInkIndex);
            HLog.d("NoteToolsAssist", ": ink nowTag = " + nowTag + " tag = " + tag);
            if(TextUtils.equals(nowTag, tag)){
                int inkIndex = mTempInkIndex;
                // Runs on the main handler because it touches page views. inkIndex is copied first
                // so the lambda keeps the requested page.
                Utils.sHandler.post(() -> {
                    InkNotePageView pageView = mInkEditorAssist.getInkEditorAdapter().getPageViewAt(inkIndex);
                    if(pageView != null){
                        pageView.insertImageFromFile(path, success -> {
                            if (!success) {
                                ToastUtils.showShort("插入图片失败，请重试！");
                            }
                            return Unit.INSTANCE;
                        });
                    }

                    // Reset even when the page view is gone, so a stale index cannot match later
                    // results.
                    mTempInkIndex = -1;
                });
            }
            return;
        }
        if(tempHandWritingView!=null){
            String nowTag = String.valueOf(tempHandWritingView.getIndex());
            HLog.d("NoteToolsAssist", ": nowTag = " + nowTag + " tag = " + tag);
            if(TextUtils.equals(nowTag, tag)){
                int curPosition = tempHandWritingView.getCurImgPosition();
                NoteHandWritingView cropView = tempHandWritingView;
                // Position and view are captured before the hand-off so the background rename uses
                // the values from when the crop returned. The rename runs on the executor and the
                // result is applied back on the main handler.
                Utils.mostExecutor.execute(() -> {
                    String name = NoteSaveViewModel.getInstance().renameCropName(cropView.getNoteBean(), path, curPosition);
                    Utils.sHandler.post(() -> {
                        // clearAll may have nulled this while the rename was running.
                        if(tempHandWritingView != null) {
                            tempHandWritingView.setBotImgPhoto(name);
                        }
                        tempHandWritingView = null;
                    });
                });
            }
        }
    };


    /**
     * The photo file is compressed in place to screen width and height as JPEG at quality 100,
     * then sent to cropping with the same tag. If compression throws, it is only logged and the
     * uncompressed file is cropped.
     */
    private ImagePhotoManager.OnPhotoListener mOnPhotoListener = (path, tag) -> {
        if(mInkEditorAssist != null){
            String nowTag = String.valueOf(mTempInkIndex);
            HLog.d("NoteToolsAssist", ": ink photo nowTag = " + nowTag + " tag = " + tag);
            if(TextUtils.equals(nowTag, tag)){
                try {
                    ImageUtil.compressImage(new File(path), XHScreenUtil.getScreenWidth(), XHScreenUtil.getScreenHeight(), Bitmap.CompressFormat.JPEG, 100, path);
                } catch (IOException e) {
                    HLog.e("NoteToolsAssist", "onTakePhotoClicked: e = " + e);
                }
                // Reusing nowTag as the crop tag lets mOnCropListener match this request.
                ImageCropManager.getInstance().startCrop(Utils.getContext(), path, nowTag, true, mOnCropListener);
            }
            return;
        }
        // No pending target, so the photo is dropped.
        if(tempHandWritingView == null){
            return;
        }
        String nowTag = String.valueOf(tempHandWritingView.getIndex());
        HLog.d("NoteToolsAssist", ": nowTag = " + nowTag + " tag = " + tag);
        if(TextUtils.equals(nowTag, tag)){
            try {
                ImageUtil.compressImage(new File(path), XHScreenUtil.getScreenWidth(), XHScreenUtil.getScreenHeight(), Bitmap.CompressFormat.JPEG, 100, path);
            } catch (IOException e) {
                HLog.e("NoteToolsAssist", "onTakePhotoClicked: e = " + e);
            }
            ImageCropManager.getInstance().startCrop(Utils.getContext(), path, nowTag, true, mOnCropListener);
        }

    };


    /**
     * Same guards and tag scheme as doScreenshot, but starts the camera and hands its result to
     * mOnPhotoListener.
     */
    private void doTakePhoto() {
        if(mInkEditorAssist != null){
            if(isInterpolatorInk()){
                return;
            }
            mTempInkIndex = mInkEditorAssist.getCurrentPage();
            ImagePhotoManager.getInstance().startPhoto(Utils.getContext(), String.valueOf(mTempInkIndex), mOnPhotoListener);
            return;
        }
        if (noteHandWritingView == null || isInterpolator()) {
            return;
        }
        // Remembered so the photo and crop listeners can check that the result belongs to this
        // page.
        tempHandWritingView = noteHandWritingView;
        ImagePhotoManager.getInstance().startPhoto(Utils.getContext(), String.valueOf(tempHandWritingView.getIndex()), mOnPhotoListener);
    }

    /**
     * Dismisses any dialog and forgets pending targets. It also clears the listeners on the crop
     * and photo singletons, so results already in flight are no longer delivered here.
     */
    public void clearAll(){
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = null;
        tempHandWritingView = null;
        mTempInkIndex = -1;
        ImageCropManager.getInstance().clearCropListener();
        ImagePhotoManager.getInstance().clearPhotoListener();
    }

    private void initView() {

    }

    /**
     * Screenshot and photo buttons reuse the same methods as takeScreenshot and takePhoto.
     */
    private void initListener() {
        mHandWritingToolsView.registerScreenshotObserver(this::doScreenshot);

        mHandWritingToolsView.registerTakePhotoObserver(this::doTakePhoto);

        // Undo acts on the current page only; the observer's return value is always null.
        mHandWritingToolsView.registerRevokeStrokesObserver(() -> {
            if (noteHandWritingView == null) {
                return null;
            }
            noteHandWritingView.revokeStrokesChanged();
            return null;
        });

        // Clearing wipes the drawing bitmap of the current page; nothing happens before a page has
        // been delivered.
        mHandWritingToolsView.registerClearStrokesObserver(false, new HandToolObserver.IClearStrokesObserver() {
            @Override
            public void onClearAll() {
                if (null == noteHandWritingView) {
                    return;
                }
                noteHandWritingView.clearBitmapPaint();
            }
        }, true);

    }

    /**
     * Returns true and shows a dialog when an image is being edited, which is checked first, or
     * when no more background images can be added, per the message a limit of three. With no page
     * it returns false.
     */
    private boolean isInterpolator() {
        // 是否正在编辑图片或底图已满
        if (noteHandWritingView != null) {
            boolean isInEdit = noteHandWritingView.isInEdit();
            boolean canAdd = noteHandWritingView.isCanAddImg();
            if (isInEdit) {
                showMsgDialog("图片正在编辑中");
                return true;
            } else if (!canAdd) {
                showMsgDialog("只能有三张底图");
                return true;
            }
        }

        return false;
    }

    /**
     * Ink-editor version of isInterpolator. A null page view returns false, so the capture
     * proceeds.
     */
    private boolean isInterpolatorInk() {
        InkNotePageView pageView = mInkEditorAssist == null ? null : mInkEditorAssist.getCurrentPageView();
        if (pageView != null) {
            if (pageView.isImageEditing()) {
                showMsgDialog("图片正在编辑中");
                return true;
            } else if (!pageView.isCanAddImg()) {
                showMsgDialog("只能有三张底图");
                return true;
            }
        }
        return false;
    }

    /**
     * Any open dialog is dismissed first so only one message shows. The new dialog is built on the
     * activity that is current at call time.
     */
    private void showMsgDialog(String message) {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = new ConfirmDialog(AppManager.getAppManager().currentActivity());
        mConfirmDialog.setTitle(message);
        mConfirmDialog.toShow();
    }


}
