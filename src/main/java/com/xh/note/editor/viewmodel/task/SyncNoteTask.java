/*
 * Runs one sync round for a note: it uploads changed page files and then the note metadata, and
 * alongside that it downloads pages that are needed locally. startSync launches both branches and
 * gives them a shared two-slot completion array. Slot 0 is set when the upload branch finishes and
 * slot 1 when the download branch finishes, and the listener gets a success result only when both
 * are set. Any failure is reported through notifyResult at once, which also clears the busy flag
 * so a new round can start. The metadata step also copies the server's noteItemId values back onto
 * local pages by uniqueTag and saves them to the note index.
 */
package com.xh.note.editor.viewmodel.task;

import android.text.TextUtils;

import com.xh.common.http.BaseRequestCallBack;
import com.xh.common.log.HLog;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteDetailInfoResBean;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.network.NoteNetWork;

import java.util.ArrayList;
import java.util.List;

public class SyncNoteTask {

    /**
     * Busy flag that stops rounds from overlapping. startSync sets it, and notifyResult or
     * clearAll clears it. It is volatile so that a reset made on a callback thread is seen by the
     * next caller of startSync.
     */
    private volatile boolean isSyncing;
    private OnSyncNoteListener mSyncNoteListener;

    /**
     * 同步笔记到服务端
     *
     * @param noteBeanTempList    包含上传与不需要上传 的笔记列表
     * @param noteBeanUploadList  需要上传文件到服务器的列表
     * @param noteBeanDownloadList 需要下载文件到本地的列表
     * @param isMustSync    是否必须同步信息数据，true 必须同步，false，不上传也可
     * @param onSyncNoteListener       同步结果回调
     */
    public boolean startSync(List<NoteBean> noteBeanTempList, List<NoteBean> noteBeanUploadList,
                             List<NoteBean> noteBeanDownloadList, boolean isMustSync, OnSyncNoteListener onSyncNoteListener) {
        // A call made while a round is still running is rejected with false, and its listener is
        // neither stored nor called.
        if (isSyncing) {
            HLog.w("SyncNoteTask", "startSync: 上一轮同步未完成，拒绝本次同步");
            return false;
        }
        isSyncing = true;
        this.mSyncNoteListener = onSyncNoteListener;
        // Completion slots: index 0 belongs to the upload branch and index 1 to the download
        // branch. Each round gets a new array, so callbacks from an older round cannot mark the
        // slots of a newer one.
        final boolean[] checkUploadDownload = new boolean[2];
        // Both branches start one after the other. Either one can finish synchronously, for
        // example when its list is empty, so the success result can fire before startSync returns.
        uploadFile(noteBeanTempList, noteBeanUploadList, isMustSync, checkUploadDownload);
        downloadFile(noteBeanTempList, noteBeanDownloadList, checkUploadDownload);
        return true;
    }

    /**
     * Resets the busy flag and drops the listener, so a new round can start even while callbacks
     * from the previous round are still pending. Those callbacks then report to no one.
     */
    public void clearAll() {
        isSyncing = false;
        mSyncNoteListener = null;
    }

    /**
     * Every final result passes through here, so the busy flag is released before the listener
     * runs. This lets the listener start another round from inside onResult.
     */
    private void notifyResult(boolean isSuccess, String msg, List<NoteBean> noteBeanTempList) {
        isSyncing = false;
        if (mSyncNoteListener != null) {
            mSyncNoteListener.onResult(isSuccess, msg, noteBeanTempList);
        }
    }

    /**
     * There are three cases. With files to upload, it uploads them and then sends the metadata.
     * With no files but isMustSync set, it sends only the metadata. Otherwise it marks the upload
     * slot done at once. In the file case, the metadata values from the NoteSaveViewModel
     * singleton are read when the upload callback runs, not when startSync is called.
     */
    private void uploadFile(final List<NoteBean> noteBeanTempList, List<NoteBean> noteBeanUploadList,
                            boolean isMustSync, final boolean[] checkUploadDownload) {
        if (noteBeanUploadList != null && noteBeanUploadList.size() > 0) {
            //上传文件至服务器
            HLog.d("SyncNoteTask", "uploadFile: 有需要上传文件到服务器");
            UploadNoteTask.uploadFile(noteBeanUploadList, (isSuccess, msg, noteBeanList) -> {
                HLog.d("SyncNoteTask", "uploadFile: isSuccess = " + isSuccess + " msg = " + msg);
                if (isSuccess) {
                    requestSyncInfoUpload(noteBeanTempList, NoteSaveViewModel.getInstance().getUpdateTime(),
                            NoteSaveViewModel.getInstance().getNoteCode(), NoteSaveViewModel.getInstance().getFolderId(),
                            NoteSaveViewModel.getInstance().getNoteId(), noteBeanList, checkUploadDownload);
                } else {
                    notifyResult(false, msg, noteBeanTempList);
                }
            });
        } else if (isMustSync) {
            //没有需要上传的文件，仅同步笔记信息
            HLog.d("SyncNoteTask", "uploadFile: 无文件上传，仅提交笔记元数据（标题等）");
            requestSyncInfoUpload(noteBeanTempList, NoteSaveViewModel.getInstance().getUpdateTime(),
                    NoteSaveViewModel.getInstance().getNoteCode(), NoteSaveViewModel.getInstance().getFolderId(),
                    NoteSaveViewModel.getInstance().getNoteId(), null, checkUploadDownload);
        } else {
            checkUploadDownload(noteBeanTempList, checkUploadDownload, 0);
        }
    }

    private void requestSyncInfoUpload(final List<NoteBean> noteBeanTempList, long updateTime, String noteCode,
                                       long folderId, long noteId, List<NoteBean> noteBeanUploadList,
                                       final boolean[] checkUploadDownload) {
        // Sends the metadata with the full page list. The upload slot is marked done only after
        // the server answers with code 200 and non-null data, and after the returned ids have been
        // applied.
        NoteNetWork.INSTANCE.syncNote(folderId, noteId, noteCode, noteBeanTempList, updateTime, new BaseRequestCallBack<NoteDetailInfoResBean>() {
            @Override
            public void successCallBack(NoteDetailInfoResBean s) {
                HLog.d("SyncNoteTask", "requestSyncInfoUpload successCallBack: s = " + s);
                if (s.getCode() == 200 && s.getData() != null) {
                    List<NoteBean> serverPages = new ArrayList<>();
                    NoteNetWork.INSTANCE.convertNoteBean(s.getData(), serverPages);
                    // 把服务端返回的 noteItemId 按 uniqueTag 回填到本地页列表
                    int matched = 0;
                    for (NoteBean local : noteBeanTempList) {
                        String tag = local.getUniqueTag();
                        if (TextUtils.isEmpty(tag)) continue;
                        for (NoteBean remote : serverPages) {
                            if (TextUtils.equals(tag, remote.getUniqueTag())) {
                                local.setNoteItemId(remote.getNoteItemId());
                                matched++;
                                break;
                            }
                        }
                    }
                    HLog.d("SyncNoteTask", "requestSyncInfoUpload noteItemId回填: 本地 " + noteBeanTempList.size()
                            + " 页，服务端 " + serverPages.size() + " 页，命中 " + matched + " 页");
                    // 把回填后的 noteItemId 更新到本地笔记索引
                    NoteDataModel.getInstance().updateNoteIndex(noteBeanTempList);
                    checkUploadDownload(noteBeanTempList, checkUploadDownload, 0);
                } else {
                    HLog.w("SyncNoteTask", "requestSyncInfoUpload 同步失败: code = " + s.getCode()
                            + " msg = " + s.getMsg() + " data = " + (s.getData() != null ? "有详情" : "空"));
                    // Falls back to a fixed message when the server sends none.
                    notifyResult(false, TextUtils.isEmpty(s.getMsg()) ? "同步失败" : s.getMsg(), noteBeanTempList);
                }
            }

            @Override
            public void failedCallBack(int errorCode, String errorStr) {
                HLog.d("SyncNoteTask", "requestSyncInfoUpload failedCallBack: code = " + errorCode + " msg = " + errorStr);
                notifyResult(false, "上传应用失败: " + errorStr, noteBeanTempList);
            }
        });
    }

    /**
     * The download branch runs independently of the upload branch. On success it marks slot 1
     * before calling onDownLoadSuccess, so if the upload slot is already set, the listener gets
     * onResult(true) before onDownLoadSuccess.
     */
    private void downloadFile(final List<NoteBean> noteBeanTempList, final List<NoteBean> noteBeanDownloadList,
                              final boolean[] checkUploadDownload) {
        if (noteBeanDownloadList != null && noteBeanDownloadList.size() > 0) {
            HLog.d("SyncNoteTask", "downloadFile: 有需要下载的笔记");
            DownloadNoteTask.startDownload(noteBeanDownloadList, (isSuccess, msg) -> {
                HLog.d("SyncNoteTask", "downloadFile: isSuccess = " + isSuccess + " msg = " + msg);
                if (isSuccess) {
                    checkUploadDownload(noteBeanTempList, checkUploadDownload, 1);
                    if (mSyncNoteListener != null) {
                        mSyncNoteListener.onDownLoadSuccess(noteBeanDownloadList);
                    }
                } else {
                    // A download failure ends the round even if the upload branch succeeds later,
                    // because slot 1 then stays false and no success is reported.
                    notifyResult(false, msg, noteBeanTempList);
                }
            });
        } else {
            checkUploadDownload(noteBeanTempList, checkUploadDownload, 1);
        }
    }

    /**
     * Marks one branch as finished and reports success once both slots are true. A branch that
     * failed never marks its slot, so that round can no longer report success.
     */
    private void checkUploadDownload(List<NoteBean> noteBeanTempList, boolean[] checkUploadDownload, int index) {
        checkUploadDownload[index] = true;
        boolean allChecked = true;
        for (boolean result : checkUploadDownload) {
            if (!result) {
                allChecked = false;
                break;
            }
        }
        if (allChecked) {
            notifyResult(true, "同步成功", noteBeanTempList);
        }
    }

    /**
     * onResult carries the final outcome of a round. onDownLoadSuccess is a separate notice that
     * carries the list of pages that were downloaded.
     */
    public interface OnSyncNoteListener {

        void onResult(boolean isSuccess, String msg, List<NoteBean> noteBeanTempList);

        void onDownLoadSuccess(List<NoteBean> noteBeanDownloadList);

    }

}
