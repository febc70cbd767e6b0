/*
 * Inserts images into a page of the ink note editor from two sources. One is a screenshot whose
 * local path NoteSaveViewModel supplies, cropped with ScreenshotCropLayout when the toolbar's
 * screenshot observer fires. The other is a camera photo, compressed and then cropped through
 * ImageCropManager. Both record the current page in mTempInkIndex and carry it as a string tag. A
 * result is inserted only if that tag still matches, on the recorded page and through
 * Utils.sHandler, after which the index returns to -1. isInterpolatorInk can block either source
 * with a message dialog, and setInkEditorAssist must be called before any of this runs.
 */
package com.xh.note.editor.ui.assist;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixteren.xhink.inkeditor.toolbar.InkToolbarView;
import com.xh.common.base.AppManager;
import com.xh.common.dialog.ConfirmDialog;
import com.xh.common.imagecrop.ImageCropManager;
import com.xh.common.imagecrop.ScreenshotCropLayout;
import com.xh.common.imagephoto.ImagePhotoManager;
import com.xh.common.log.HLog;
import com.xh.common.util.ImageUtil;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.Utils;
import com.xh.note.editor.ui.widget.InkNotePageView;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.xhcore.common.util.XHScreenUtil;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;

/**
 * @Description:
 * 显示笔记工具
 **/
public class InkNoteToolsAssist {

    private View contentView;

    private InkToolbarView mInkToolbarView;

    private ConfirmDialog mConfirmDialog;

    private ScreenshotCropLayout screenshotCropLayout;

    /**
     * A value of -1 means no insertion is pending. It is reset after each insertion and by
     * clearAll.
     */
    private int mTempInkIndex = -1;  //临时记录墨迹笔记哪一页执行相关操作

    private InkEditorAssist mInkEditorAssist;

    public InkNoteToolsAssist(View contentView, InkToolbarView inkToolbarView) {
        this.contentView = contentView;
        this.mInkToolbarView = inkToolbarView;

        initView();
        initListener();
    }

    public void setInkEditorAssist(InkEditorAssist assist) {
        mInkEditorAssist = assist;
    }

    /**
     * Quits without a message when no editor assist is set, and shows a dialog through
     * isInterpolatorInk when the page cannot take an image. A missing or empty screenshot file
     * only shows a toast, and a crop already on screen is left alone.
     */
    private void doScreenshot() {
        if(mInkEditorAssist == null || isInterpolatorInk()) {
            return;
        }
        String snapshotPath =  NoteSaveViewModel.getInstance().getInsertImageLocalPath();
        Log.d("InkNoteToolsAssist","第三方传递的图片路径 doScreenshot: snapshotPath="+snapshotPath);

        File srcImage = TextUtils.isEmpty(snapshotPath) ? null : new File(snapshotPath);
        boolean isScreenShot = srcImage != null && srcImage.exists() && srcImage.length() > 0;
        if(!isScreenShot){
            ToastUtils.showShort("未获取到应用画面，请从目标应用进入笔记本");
            return;
        }

        if (screenshotCropLayout != null && screenshotCropLayout.isShow()) return;
        mTempInkIndex = mInkEditorAssist.getCurrentPage();
        startCrop(snapshotPath, String.valueOf(mTempInkIndex));
    }

    private void startCrop(String path, String tag) {
        if (screenshotCropLayout != null && screenshotCropLayout.isShow()) return;
        // A new crop layout is built for each screenshot, using the application context.
        screenshotCropLayout = new ScreenshotCropLayout(Utils.getContext());
        screenshotCropLayout.setImagePath(path);
        screenshotCropLayout.show(new ScreenshotCropLayout.IScreenshotCropObserver() {
            @Override
            public void onCropSuccess(String imagePath) {
                HLog.d("InkNoteToolsAssist", "onCropSuccess: imageLocalPath=" + imagePath);
                if (mInkEditorAssist != null) {
                    String nowTag = String.valueOf(mTempInkIndex); //防止快速点击翻页，从而造成结果错误，用tag的方式区分
                    HLog.d("NoteToolsAssist", ": ink nowTag = " + nowTag + " tag = " + tag);
                    // Example: a crop started on page 2 carries tag "2". If another action has
                    // since set mTempInkIndex to 4, "4" differs from "2" and the result is dropped
                    // rather than inserted on the wrong page.
                    if (TextUtils.equals(nowTag, tag)) {
                        // The index is copied before posting because mTempInkIndex can change
                        // before the runnable runs.
                        int pageIndex = mTempInkIndex;
                        Utils.sHandler.post(() -> {
                            InkNotePageView currentPage = mInkEditorAssist.getInkEditorAdapter().getPageViewAt(pageIndex);
                            if (currentPage != null) {
                                // The callback is a Kotlin lambda, so it must return
                                // Unit.INSTANCE. A false result only shows a toast.
                                currentPage.insertImageFromFile(imagePath, (result) -> {
                                    if (!result) {
                                        ToastUtils.showShort("插入图片失败，请重试！");
                                    }
                                    return Unit.INSTANCE;
                                });
                            }
                            // The index resets even when no page view exists at that index.
                            mTempInkIndex = -1;
                        });
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * The page index doubles as the photo tag, which mOnPhotoListener compares before cropping.
     */
    private void doTakePhoto() {
        if (mInkEditorAssist == null || isInterpolatorInk()){
            return;
        }
        mTempInkIndex = mInkEditorAssist.getCurrentPage();
        ImagePhotoManager.getInstance().startPhoto(Utils.getContext(), String.valueOf(mTempInkIndex), mOnPhotoListener);
    }

    /**
     * The crop result of the photo path follows the same tag check and posted insertion as
     * onCropSuccess.
     */
    private ImageCropManager.OnCropListener mOnCropListener = (imagePath, tag) -> {
        if (mInkEditorAssist != null) {
            String nowTag = String.valueOf(mTempInkIndex); //防止快速点击翻页，从而造成结果错误，用tag的方式区分
            HLog.d("NoteToolsAssist", ": ink nowTag = " + nowTag + " tag = " + tag);
            if (TextUtils.equals(nowTag, tag)) {
                int pageIndex = mTempInkIndex;
                Utils.sHandler.post(() -> {
                    InkNotePageView currentPage = mInkEditorAssist.getInkEditorAdapter().getPageViewAt(pageIndex);
                    if (currentPage != null) {
                        currentPage.insertImageFromFile(imagePath, (result) -> {
                            if (!result) {
                                ToastUtils.showShort("插入图片失败，请重试！");
                            }
                            return Unit.INSTANCE;
                        });
                    }
                    mTempInkIndex = -1;
                });
            }
        }
    };

    private ImagePhotoManager.OnPhotoListener mOnPhotoListener = (photoPath, tag)->{
        if (mInkEditorAssist != null) {
            String nowTag = String.valueOf(mTempInkIndex); //防止快速点击翻页，从而造成结果错误，用tag的方式区分
            HLog.d("NoteToolsAssist", ": ink photo nowTag = " + nowTag + " tag = " + tag);
            if (TextUtils.equals(nowTag, tag)) {
                try {
                    // The photo is recompressed in place to at most the screen size as JPEG at
                    // quality 100. If that throws, the error is only logged and the uncompressed
                    // file still goes on to cropping.
                    ImageUtil.compressImage(new File(photoPath), XHScreenUtil.getScreenWidth(), XHScreenUtil.getScreenHeight(), Bitmap.CompressFormat.JPEG, 100, photoPath);
                } catch (IOException e) {
                    HLog.e("NoteToolsAssist", "onTakePhotoClicked: e = " + e);
                }
                // nowTag equals the original tag here, so mOnCropListener's own tag check passes
                // unless the page index changes during cropping.
                ImageCropManager.getInstance().startCrop(Utils.getContext(), photoPath, nowTag, true, mOnCropListener);
            }
        }
    };


    /**
     * Closes the message dialog, drops any pending page index and clears the listeners held by
     * both image managers.
     */
    public void clearAll() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = null;
        mTempInkIndex = -1;
        ImageCropManager.getInstance().clearCropListener();
        ImagePhotoManager.getInstance().clearPhotoListener();
    }

    private void initView() {

    }

    private void initListener() {
        // The screenshot observer is the only toolbar action wired in this class.
        mInkToolbarView.setScreenshotObserver(() -> {
            doScreenshot();
        });
    }

    /**
     * 当前页不能插入图片时弹出提示并返回true
     */
    private boolean isInterpolatorInk() {
        // With no assist or no current page view this returns false, so insertion is allowed. An
        // image being edited is checked before the image limit.
        InkNotePageView pageView = mInkEditorAssist == null ? null : mInkEditorAssist.getCurrentPageView();
        if (pageView != null) {
            if (pageView.isImageEditing()) {
                showMsgDialog("图片正在编辑中");
                return true;
            }

            if (!pageView.isCanAddImg()) {
                showMsgDialog("只能有三张底图");
                return true;
            }
        }
        return false;
    }

    /**
     * 显示提示dialog
     */
    private void showMsgDialog(String msg) {
        // Any dialog already showing is dismissed, so at most one message dialog is open.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = new ConfirmDialog(AppManager.getAppManager().currentActivity());
        mConfirmDialog.setTitle(msg);
        mConfirmDialog.toShow();
    }

}
