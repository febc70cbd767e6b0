/*
 * Decides whether a note page shows local or server notes. checkSync fetches the server list for a
 * study and pack item, copies server noteItemIds onto local notes that share a unique tag, and
 * saves those notes. It then compares the server update time with the one stored in NoteConfig and
 * passes the chosen lists to a listener held in a field. clearAll empties that field, so a
 * response that arrives afterwards reports to no one.
 */
package com.xh.note.editor.viewmodel.task;

import android.text.TextUtils;

import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.http.BaseRequestCallBack;
import com.xh.common.log.HLog;
import com.xh.common.log.LLog;
import com.xh.common.util.ToastUtils;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteDetailInfoResBean;
import com.xh.note.editor.data.bean.NoteImgBean;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.config.NoteConfig;
import com.xh.note.editor.viewmodel.network.NoteNetWork;

import java.util.ArrayList;
import java.util.List;

public class CheckSyncTask {
    private final String TAG = "CheckSyncTask";
    /**
     * The field is read when the response arrives, not when the request starts, so a clearAll call
     * in between suppresses every callback.
     */
    private OnCheckSyncListener mOnCheckSyncListener;


    /**
     * Returns right after starting the request, and the result arrives later through a network
     * callback. A null local list is treated as an empty one.
     */
    public void checkSync(long studyId, long packItemId, List<NoteBean> localNotes, OnCheckSyncListener onCheckSyncListener) {
        // 合并本地笔记和网络笔记
        final List<NoteBean> localNoteList;
        if(localNotes == null) {
            localNoteList = new ArrayList<>();
        } else {
            localNoteList = localNotes;
        }
        // Shallow copy: the list is new but holds the same NoteBean objects. The noteItemId
        // updates below therefore also change the caller's beans, while later additions or
        // removals in the caller's list don't affect what is reported.
        List<NoteBean> localNoteCopy = new ArrayList<>(localNoteList);
        HLog.d(TAG, "本地查询的笔记量count：" + localNoteList.size());
        mOnCheckSyncListener = onCheckSyncListener;
        NoteNetWork.INSTANCE.selectNotesList(studyId, packItemId, new BaseRequestCallBack<NoteDetailInfoResBean>() {
            @Override
            public void successCallBack(NoteDetailInfoResBean s) {
                // Both callbacks hide the progress dialog, so it closes whatever the outcome.
                CommonDialogHelper.getInstance().hideProgress();
                HLog.d(TAG, "successCallBack: s = " + s);
                // A response can arrive but still carry a non-200 code or no data; both cases go
                // to the failure branch with the server's message.
                if (s.getCode() == 200 && s.getData() != null) {
                    HLog.d(TAG, "successCallBack: ========= noteList size 本地数据: " + localNoteList.size());
                    for (NoteBean noteBean : localNoteList) {
                        LLog.d(TAG, "successCallBack: noteBean: " + noteBean);
                    }
                    // convertNoteBean fills this list from the response and returns the server
                    // update time that is compared below.
                    List<NoteBean> noteBeanNetList = new ArrayList<>();
                    // 转换网络数据
                    long updateTime = NoteNetWork.INSTANCE.convertNoteBean(s.getData(), noteBeanNetList);

                    // 用网络数据补全本地笔记的noteItemId
                    for (NoteBean localNote : localNoteCopy) {
                        // A note without a unique tag can't be matched and keeps its noteItemId.
                        // For a tagged note, the first server note with an equal tag supplies the
                        // id.
                        String uniqueTag = localNote.getUniqueTag();
                        if (TextUtils.isEmpty(uniqueTag)) {
                            continue;
                        }
                        for (NoteBean netNote : noteBeanNetList) {
                            if (TextUtils.equals(uniqueTag, netNote.getUniqueTag())) {
                                localNote.setNoteItemId(netNote.getNoteItemId());
                                break;
                            }
                        }
                    }

                    // Persists the copied ids, so local storage matches the server before either
                    // list is reported.
                    NoteDataModel.getInstance().updateNoteIndex(localNoteCopy);
                    LLog.d(TAG, "          ");
                    HLog.d(TAG, "successCallBack: ========= noteBeanNetList size 网络数据: " + noteBeanNetList.size());
                    for (NoteBean noteBean : noteBeanNetList) {
                        LLog.d(TAG, "successCallBack: noteBean: " + noteBean);
                    }
                    // With no server notes, the local notes are reported as they are, with success
                    // and an empty tip, and the stored update time stays unchanged.
                    if (noteBeanNetList.isEmpty()) {
                        if (mOnCheckSyncListener != null) {
                            mOnCheckSyncListener.onResult(true, "", localNoteCopy, localNoteCopy, null);
                        }
                        return;
                    }
                    // The update-time key needs a note code. It comes from the first local note,
                    // or from NoteSaveViewModel when the list is empty or that code is null.
                    String noteCode = null;
                    if (!localNoteCopy.isEmpty()) {
                        NoteBean firstNoteBean = localNoteCopy.get(0);
                        noteCode = firstNoteBean.getNoteCode();
                    }
                    if (noteCode == null) {
                        noteCode = NoteSaveViewModel.getInstance().getNoteCode();
                    }
                    long localUpdateTime = NoteConfig.getNoteUpdateTime(studyId, noteCode);
                    LLog.d(TAG, "successCallBack: 时间对比 updateTime: " + updateTime + " localUpdateTime: " + localUpdateTime);
                    // Ties favour local data. With localUpdateTime 1000 and updateTime 1000 the
                    // local list is kept; with a localUpdateTime of 999 the server list wins and
                    // 1000 is stored.
                    if (localUpdateTime >= updateTime) {
                        // 以本地数据为准
                        HLog.d(TAG, "successCallBack: 本地数据较新，使用本地数据");
                        if (mOnCheckSyncListener != null) {
                            // An empty local list can't be shown, so the server list is used and
                            // its time is stored, just as in the server branch.
                            if (localNoteCopy.isEmpty()) {
                                // 本地数据没有
                                HLog.d(TAG, "successCallBack: 本地数据空，还是走网络");
                                NoteConfig.setNoteUpdateTime(studyId, noteCode, updateTime);
                                mOnCheckSyncListener.onResult(true, "校验成功", noteBeanNetList, null, noteBeanNetList);
                            } else {
                                mOnCheckSyncListener.onResult(true, "校验成功", localNoteCopy, localNoteCopy, null);
                            }
                        }
                    } else {
                        // 以服务端数据为准
                        HLog.d(TAG, "successCallBack: 服务端数据较新，使用网络数据");
                        // 提供使用网络数据
                        NoteConfig.setNoteUpdateTime(studyId, noteCode, updateTime);
                        // The server time is now stored, so a later check against the same server
                        // time takes the local branch.
                        if (mOnCheckSyncListener != null) {
                            mOnCheckSyncListener.onResult(true, "校验成功", noteBeanNetList, null, noteBeanNetList);
                        }
                    }
                } else {
                    // Failure results carry the local copy as the first list and null for the
                    // other two.
                    ToastUtils.showShort(s.getMsg());
                    HLog.e(TAG, "failedCallBack: code = " + s.getCode() + " msg = " + s.getMsg());
                    if (mOnCheckSyncListener != null) {
                        mOnCheckSyncListener.onResult(false, s.getMsg(), localNoteCopy, null, null);
                    }
                }
            }

            @Override
            public void failedCallBack(int code, String msg) {
                ToastUtils.showShort(msg);
                CommonDialogHelper.getInstance().hideProgress();
                HLog.e(TAG, "failedCallBack: code = " + code + " msg = " + msg);
                if (mOnCheckSyncListener != null) {
                    mOnCheckSyncListener.onResult(false, msg, localNoteCopy, null, null);
                }
            }
        });
    }

    /**
     * Detaches the listener. A request already in flight still runs its dialog, toast, id-filling
     * and storage steps, but reports nothing.
     */
    public void clearAll() {
        mOnCheckSyncListener = null;
    }

    private void judgeImageUrl(NoteBean localNoteBean, NoteBean netNoteBean) {
        if (localNoteBean == null || netNoteBean == null) {
            return;
        }
        List<NoteImgBean> localImgBeanList = localNoteBean.getNoteImgBeanList();
        List<NoteImgBean> netImgBeanList = netNoteBean.getNoteImgBeanList();
        if(localImgBeanList == null) {
            if(netImgBeanList != null) {
                for (NoteImgBean netImgBean : netImgBeanList) {
                    netImgBean.setImgPath(null);
                }
            }
            return;
        }
        if (netImgBeanList == null) {
            return;
        }
        for (int i = 0; i < localImgBeanList.size(); i++) {
            NoteImgBean localImgBean = localImgBeanList.get(i);
            NoteImgBean netImgBean = null;
            if (i < netImgBeanList.size()) {
                netImgBean = netImgBeanList.get(i);
            }
            if (netImgBean != null) {
                // 网络连接不同 则需要重新下载
                if (!TextUtils.equals(netImgBean.getImgUrl(), localImgBean.getImgUrl())) {
                    netImgBean.setImgPath(null);
                }
            }
        }

    }

    public interface OnCheckNeedSaveNoteListener {
        void onResult(boolean needSave);
    }

    /**
     * Called at most once per checkSync. The third argument is the chosen list; local results also
     * pass the local list fourth, server results pass the server list fifth, and the other slot is
     * null.
     */
    public interface OnCheckSyncListener {
        /**
         * @param success    true 则成功
         * @param tips       提示
         */
        void onResult(boolean success, String tips, List<NoteBean> netList, List<NoteBean> updateList, List<NoteBean> deleteList);
    }
}
