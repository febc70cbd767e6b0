/*
 * Uploads every file a set of note pages needs on the server and reports once all of them are
 * done. uploadFile first counts completion slots for each page: one per image that has no URL yet,
 * plus one for the stroke file and one for the thumbnail. It then starts one upload per slot in
 * the same order and hands each upload its slot index. Each uploader writes the returned URL into
 * its bean and then marks its slot through setCheckTrue, which reports success when the last slot
 * turns true. A failed upload reports failure right away and leaves its slot false.
 */
package com.xh.note.editor.viewmodel.task;

import android.text.TextUtils;
import android.util.Log;

import com.xh.common.http.RequestCallBack;
import com.xh.common.log.HLog;
import com.xh.common.util.TextUtil;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteImgBean;
import com.xh.note.editor.utils.ListUtil;
import com.xh.note.editor.viewmodel.network.NoteNetWork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadNoteTask {

    private static final String TAG = "UploadNoteTask";

    /**
     * 上传文件
     */
    public static void uploadFile(List<NoteBean> noteBeanList, OnUploadNoteListener onUploadNoteListener) {
        HLog.d(TAG, "uploadFile: ============");
        // A null or empty list counts as an immediate success, and the same list, possibly null,
        // is passed back.
        if (noteBeanList == null || noteBeanList.size() == 0) {
            HLog.d(TAG, "uploadFile: noteBeanList = " + noteBeanList);
            if (onUploadNoteListener != null) {
                onUploadNoteListener.onResult(true, "没有需要上传的文件", noteBeanList);
            }
            return;
        }
        int index = 0;
        int uploadCount = 0;
        // Slot count example: two pages, where the first has three images and one of them already
        // has a URL, and the second has no images, give (2 + 1 + 1) + (0 + 1 + 1) = 6 slots.
        for (NoteBean noteBean : noteBeanList) {
            List<NoteImgBean> noteImgBeanList = noteBean.getNoteImgBeanList();
            HLog.d(TAG, "uploadFile: noteBean = " + noteBean);
            if (noteImgBeanList != null && noteImgBeanList.size() > 0) {
                for (NoteImgBean noteImgBean : noteImgBeanList) {
                    HLog.d(TAG, "uploadFile: noteImgBean = " + noteImgBean);
                    if (TextUtil.isEmpty(noteImgBean.getImgUrl())) {
                        uploadCount++;
                    }
                }
            }
            //笔迹
            uploadCount++;
            //缩略图
            uploadCount++;
        }
        HLog.d(TAG, "uploadFile: uploadCount = " + uploadCount);
        if (uploadCount > 0) {
            // All slots start false. The list is fully sized before any upload starts because
            // setCheckTrue sets entries by index and scans the whole list.
            List<Boolean> checkUpload = new ArrayList<>(uploadCount);
            for (int i = 0; i < uploadCount; i++) {
                checkUpload.add(false);
            }
            // This pass must visit pages and images in exactly the counting order above so that
            // each index matches one slot: for each page, its URL-less images first, then the
            // stroke file, then the thumbnail. For example, a page with two URL-less images
            // starting at index 0 uses 0 and 1 for the images, 2 for the strokes and 3 for the
            // thumbnail, and the next page starts at 4.
            for (NoteBean noteBean : noteBeanList) {
                List<NoteImgBean> noteImgBeanList = noteBean.getNoteImgBeanList();
                if (noteImgBeanList != null && noteImgBeanList.size() > 0) {
                    for (NoteImgBean noteImgBean : noteImgBeanList) {
                        if (TextUtils.isEmpty(noteImgBean.getImgUrl())) {
                            uploadImgFile(noteBeanList, noteImgBean, index, checkUpload, onUploadNoteListener);
                            //图片
                            index++;
                        }
                    }
                }
                uploadPaintFile(noteBeanList, noteBean, index, checkUpload, onUploadNoteListener);
                index++;
                uploadThumbImgFile(noteBeanList, noteBean, index, checkUpload, onUploadNoteListener);
                index++;
            }
        } else {
            if (onUploadNoteListener != null) {
                onUploadNoteListener.onResult(true, "没有需要上传的文件", noteBeanList);
            }
        }
    }

    /**
     * Uploads the page thumbnail and stores its URL in thumbUrl. A missing path or file marks the
     * slot done without uploading, so such pages do not hold up the batch. An empty returned URL
     * also marks the slot done but leaves thumbUrl unchanged.
     */
    private static void uploadThumbImgFile(final List<NoteBean> noteBeanList, final NoteBean noteBean, final int index,
                                           final List<Boolean> checkUpload, final OnUploadNoteListener onUploadNoteListener) {
        String fileLocalPath = noteBean.getThumbPath();
        if (!TextUtils.isEmpty(fileLocalPath) && new File(fileLocalPath).exists()) {
            NoteNetWork.INSTANCE.uploadFile(fileLocalPath, new RequestCallBack.UploadListener() {
                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onSuccess(String reqFlag, String message, String fileNetUrl, String... fileNetUrls) {
                    if (!TextUtils.isEmpty(fileNetUrl)) {
                        noteBean.setThumbUrl(fileNetUrl);
                    }
                    HLog.d(TAG, "uploadThumbImgFile onSuccess: index = " + index);
                    setCheckTrue(noteBeanList, index, checkUpload, onUploadNoteListener);
                }

                @Override
                public void onFailed(String reqFlag, int errorCode, String errorStr) {
                    HLog.d(TAG, "uploadThumbImgFile onFailed: index = " + index);
                    if (onUploadNoteListener != null) {
                        onUploadNoteListener.onResult(false, "上传文件失败", noteBeanList);
                    }
                }
            });
        } else {
            setCheckTrue(noteBeanList, index, checkUpload, onUploadNoteListener);
        }
    }

    /**
     * Follows the same pattern for one page image and stores the URL in the image bean's imgUrl.
     * Once imgUrl is filled, later calls skip that image when counting slots.
     */
    private static void uploadImgFile(final List<NoteBean> noteBeanList, final NoteImgBean noteImgBean, final int index,
                                      final List<Boolean> checkUpload, final OnUploadNoteListener onUploadNoteListener) {
        String fileLocalPath = noteImgBean.getImgPath();
        if (!TextUtils.isEmpty(fileLocalPath) && new File(fileLocalPath).exists()) {
            NoteNetWork.INSTANCE.uploadFile(fileLocalPath, new RequestCallBack.UploadListener() {
                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onSuccess(String reqFlag, String message, String fileNetUrl, String... fileNetUrls) {
                    if (!TextUtils.isEmpty(fileNetUrl)) {
                        noteImgBean.setImgUrl(fileNetUrl);
                    }
                    HLog.d(TAG, "uploadImgFile onSuccess: index = " + index);
                    setCheckTrue(noteBeanList, index, checkUpload, onUploadNoteListener);
                }

                @Override
                public void onFailed(String reqFlag, int errorCode, String errorStr) {
                    HLog.d(TAG, "uploadImgFile onFailed: index = " + index);
                    if (onUploadNoteListener != null) {
                        onUploadNoteListener.onResult(false, "上传文件失败", noteBeanList);
                    }
                }
            });
        } else {
            setCheckTrue(noteBeanList, index, checkUpload, onUploadNoteListener);
        }
    }

    /**
     * Follows the same pattern for the stroke file, and the returned URL is stored as the page
     * content.
     */
    private static void uploadPaintFile(final List<NoteBean> noteBeanList, final NoteBean noteBean, final int index,
                                        final List<Boolean> checkUpload, final OnUploadNoteListener onUploadNoteListener) {
        String fileLocalPath = noteBean.getPaintPath();
        if (!TextUtils.isEmpty(fileLocalPath) && new File(fileLocalPath).exists()) {
            NoteNetWork.INSTANCE.uploadFile(fileLocalPath, new RequestCallBack.UploadListener() {
                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onSuccess(String reqFlag, String message, String fileNetUrl, String... fileNetUrls) {
                    if (!TextUtils.isEmpty(fileNetUrl)) {
                        noteBean.setContent(fileNetUrl);
                    }
                    setCheckTrue(noteBeanList, index, checkUpload, onUploadNoteListener);
                    HLog.d(TAG, "uploadPaintFile onSuccess: index = " + index);
                }

                @Override
                public void onFailed(String reqFlag, int errorCode, String errorStr) {
                    // A failed stroke upload reports separately, and its slot stays false, so the
                    // batch cannot also report success.
                    HLog.e(TAG, "uploadPaintFile onFailed: index = " + index);
                    if (onUploadNoteListener != null) {
                        onUploadNoteListener.onResult(false, "上传文件失败", noteBeanList);
                    }
                }
            });
        } else {
            setCheckTrue(noteBeanList, index, checkUpload, onUploadNoteListener);
        }
    }

    /**
     * Being static synchronized, it runs marks from different upload callbacks, and from the
     * synchronous missing-file path, one at a time on the class lock, so the all-true scan sees a
     * consistent list. Success is reported by the call that turns the last slot true. When every
     * file is missing, that happens on the caller's thread before uploadFile returns.
     */
    private synchronized static void setCheckTrue(List<NoteBean> noteBeanList, int index,
                                                  List<Boolean> checkUpload, OnUploadNoteListener onUploadNoteListener) {
        Object checkObject = ListUtil.INSTANCE.getListObject(checkUpload, index);
        // The slot is set only when ListUtil returns an element for that index, so an index
        // outside the list changes nothing.
        if (checkObject != null) {
            checkUpload.set(index, true);
        }
        Log.d(TAG, "setCheckTrue: index: " + index + " checkUpload: " + checkUpload);
        boolean isAllTrue = true;
        for (Boolean check : checkUpload) {
            if (!check) {
                isAllTrue = false;
                break;
            }
        }
        if (isAllTrue) {
            if (onUploadNoteListener != null) {
                onUploadNoteListener.onResult(true, "文件上传成功", noteBeanList);
            }
        }
    }

    /**
     * isSuccess true is reported once for the whole batch. false can be reported once per failed
     * upload, each time with the same page list.
     */
    public interface OnUploadNoteListener {
        void onResult(boolean isSuccess, String msg, List<NoteBean> noteBeanList);
    }

}
