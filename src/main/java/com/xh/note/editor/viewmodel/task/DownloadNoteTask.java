/*
 * Downloads missing note files after a sync: images with an empty local path but a set URL, and
 * paint files for notes whose content is set but whose paint path is empty, with the content
 * string used as the paint URL. startDownload counts these in one pass, allocates one flag per
 * download, then starts each download in a second pass with its own slot index. Every callback,
 * success or failure, marks its slot through setCheckTrue, and the listener hears success once all
 * slots are set. Outside preview-history mode, finished paths are also written to NoteDataModel.
 */
package com.xh.note.editor.viewmodel.task;

import android.text.TextUtils;

import com.xh.common.http.HttpBaseDownload;
import com.xh.common.log.HLog;
import com.xh.common.util.FileUtil;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteImgBean;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.config.NoteConfig;

import java.io.File;
import java.util.List;

public class DownloadNoteTask {

    public static void startDownload(List<NoteBean> noteBeanList, OnDownloadNoteListener downloadNoteListener) {
        HLog.d("DownloadNoteTask", "startDownload: ============");
        // A null or empty list succeeds at once without touching the network.
        if (noteBeanList == null || noteBeanList.size() == 0) {
            HLog.d("DownloadNoteTask", "startDownload: noteBeanList = " + noteBeanList);
            if (downloadNoteListener != null) {
                downloadNoteListener.onResult(true, "没有需要下载的文件");
            }
            return;
        }
        // Both passes test the same conditions in the same order, so each download gets its own
        // slot from 0 to downloadCount - 1. For example, one note with two path-less images plus
        // paint content gives downloadCount 3, positions 0 and 1 for the images and 2 for the
        // paint.
        int position = 0;
        int downloadCount = 0;
        for (NoteBean noteBean : noteBeanList) {
            List<NoteImgBean> localImgList = noteBean.getNoteImgBeanList();
            HLog.d("DownloadNoteTask", "startDownload: noteBean = " + noteBean);
            if (localImgList != null && localImgList.size() > 0) {
                for (NoteImgBean noteImgBean : localImgList) {
                    HLog.d("DownloadNoteTask", "startDownload: noteImgBean = " + noteImgBean);
                    String imgPath = noteImgBean.getImgPath();
                    String imgUrl = noteImgBean.getImgUrl();
                    if (TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(imgUrl)) {
                        downloadCount++;
                    }
                }
            }
            String paintPath = noteBean.getPaintPath();
            if (!TextUtils.isEmpty(noteBean.getContent()) && TextUtils.isEmpty(paintPath)) {
                downloadCount++;
            }
        }
        HLog.d("DownloadNoteTask", "uploadFile: uploadCount = " + downloadCount);
        if (downloadCount > 0) {
            // All flags start false, and a slot turns true when its download finishes either way.
            boolean[] hasNotUploadCount = new boolean[downloadCount];
            for (NoteBean noteBean : noteBeanList) {
                List<NoteImgBean> localImgList = noteBean.getNoteImgBeanList();
                HLog.d("DownloadNoteTask", "startDownload: noteBean = " + noteBean);
                if (localImgList != null && localImgList.size() > 0) {
                    for (NoteImgBean noteImgBean : localImgList) {
                        HLog.d("DownloadNoteTask", "startDownload: noteImgBean = " + noteImgBean);
                        String imgPath = noteImgBean.getImgPath();
                        String imgUrl = noteImgBean.getImgUrl();
                        if (TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(imgUrl)) {
                            // The image is saved in the note's image folder under a name taken
                            // from the URL plus .webp; startDownloadImg replaces this path in
                            // preview mode.
                            startDownloadImg(noteBeanList, noteImgBean, NoteConfig.getSaveImgDir(noteBean.getUniqueTag()) + File.separator + FileUtil.getFileName(imgUrl) + ".webp", position, hasNotUploadCount, downloadNoteListener);
                            position++;
                        }
                    }
                }

                String paintPath = noteBean.getPaintPath();
                if (!TextUtils.isEmpty(noteBean.getContent()) && TextUtils.isEmpty(paintPath)) {
                    startDownloadPaint(noteBeanList, noteBean, NoteConfig.getPaintPath(noteBean.getUniqueTag()), position, hasNotUploadCount, downloadNoteListener);
                    position++;
                }
            }
        } else {
            // Notes exist but no file is missing, so success is reported immediately.
            if (downloadNoteListener != null) {
                downloadNoteListener.onResult(true, "没有需要下载的文件");
            }
        }
    }

    /**
     * 下载图片
     */
    public static void startDownloadImg(List<NoteBean> noteBeanList, NoteImgBean noteImgBean, String savePath, final int position, boolean[] hasNotUpload, OnDownloadNoteListener downloadNoteListener) {
        String imgUrl = noteImgBean.getImgUrl();
        // In preview-history mode the file goes to the preview directory and the database is left
        // alone; only the in-memory bean gets the new path.
        if (NoteSaveViewModel.getInstance().isPreviewHistoryMode()) {
            // 预览模式，下载到预览目录
            savePath = NoteConfig.getPreviewPaintImagePath(FileUtil.getFileName(imgUrl) + ".webp");
        }
        HttpBaseDownload.download(imgUrl, savePath, false, new HttpBaseDownload.BaseDownloadCallBack() {
            @Override
            public void onSuccess(String s) {
                HLog.d("DownloadNoteTask", "startDownloadImg success: savePath = " + s);
                noteImgBean.setImgPath(s);
                if (!NoteSaveViewModel.getInstance().isPreviewHistoryMode()) {
                    NoteDataModel.getInstance().updateImgInfo(noteImgBean);
                }
                setCheckTrue(noteBeanList, position, hasNotUpload, downloadNoteListener);
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the image path stays empty, so a later startDownload counts and
                // retries this image.
                HLog.e("DownloadNoteTask", "savePath failed: code = " + code + " msg = " + msg);
                // 认为下载完成
                setCheckTrue(noteBeanList, position, hasNotUpload, downloadNoteListener);
            }
        });
    }

    /**
     * 下载笔迹文件
     */
    public static void startDownloadPaint(List<NoteBean> noteBeanList, NoteBean noteBean, String savePath, final int position, boolean[] hasNotUpload, OnDownloadNoteListener downloadNoteListener) {
        String content = noteBean.getContent();
        // Content holds the paint file's URL; in preview mode the file keeps its own name and
        // extension.
        if (NoteSaveViewModel.getInstance().isPreviewHistoryMode()) {
            // 预览模式，下载到预览目录
            savePath = NoteConfig.getPreviewPaintImagePath(FileUtil.getFileNameWithExtension(noteBean.getContent()));
        }
        // With empty content nothing starts and no slot is filled. startDownload only calls this
        // for non-empty content, so every counted slot is still filled.
        if (!TextUtils.isEmpty(content)) {
            HttpBaseDownload.download(content, savePath, false, new HttpBaseDownload.BaseDownloadCallBack() {
                @Override
                public void onSuccess(String s) {
                    HLog.d("DownloadNoteTask", "startDownloadPaint success: savePath = " + s);
                    noteBean.setPaintPath(s);
                    if (!NoteSaveViewModel.getInstance().isPreviewHistoryMode()) {
                        NoteDataModel.getInstance().updateInfo(noteBean);
                    }
                    setCheckTrue(noteBeanList, position, hasNotUpload, downloadNoteListener);
                }

                @Override
                public void onFailed(int code, String msg) {
                    HLog.e("DownloadNoteTask", "startDownloadPaint failed: code = " + code + " msg = " + msg);
                    // 认为下载完成
                    setCheckTrue(noteBeanList, position, hasNotUpload, downloadNoteListener);
                }
            });
        }
    }

    /**
     * 下载的占位设置为true，若存在false，则表示还有未完成的，不通知；全部为true时回调成功
     *
     * @param position 这个当前位置
     */
    private static void setCheckTrue(List<NoteBean> noteBeanList, int position, boolean[] hasNotUpload, OnDownloadNoteListener downloadNoteListener) {
        // Marking and scanning happen under one lock on the UploadNoteTask class object. Only the
        // callback that fills the last empty slot sees every flag true, so the listener fires
        // once.
        synchronized (UploadNoteTask.class) {
            hasNotUpload[position] = true;
            boolean finishUpload = true;
            for (boolean b : hasNotUpload) {
                if (!b) {
                    finishUpload = false;
                    break;
                }
            }
            if (finishUpload) {
                HLog.d("UploadNoteTask", "setCheckTrue: 下载全部完成");
                // 全部下载完成
                if (downloadNoteListener != null) {
                    downloadNoteListener.onResult(true, "文件下载成功");
                }
            }
        }
    }

    public interface OnDownloadNoteListener {
        void onResult(boolean success, String message);
    }
}
