/*
 * Sends a delete request for one note and reports the outcome to an optional listener.
 */
package com.xh.note.editor.viewmodel.task;

import com.xh.common.http.BaseRequestCallBack;
import com.xh.common.log.HLog;
import com.xh.common.util.JSONUtil;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.viewmodel.network.NoteNetWork;

import org.json.JSONObject;

public class DeleteNoteTask {
    private static final String TAG = "DeleteNoteTask";

    public static void deleteNote(long studyId, long packItemId, NoteBean deleteNoteBean, OnDeleteNoteListener onDeleteNoteListener) {

        NoteNetWork.INSTANCE.deleteNoteBean(studyId, packItemId, deleteNoteBean, new BaseRequestCallBack<String>() {
            @Override
            public void successCallBack(String response) {
                HLog.d(TAG, "successCallBack: s: " + response);
                // Success needs the body to parse as JSON with code 200. A different code or any
                // exception falls through to the fixed failure message below.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = JSONUtil.getInt(jsonObject, "code");
                    if (code == 200) {
                        if (onDeleteNoteListener != null) {
                            onDeleteNoteListener.onResult(true, "删除成功");
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (onDeleteNoteListener != null) {
                    onDeleteNoteListener.onResult(false, "删除失败");
                }
            }

            @Override
            public void failedCallBack(int code, String msg) {
                // Transport failures pass on the network layer's own message instead of the fixed
                // one.
                HLog.e(TAG, "failedCallBack: code = " + code + " msg = " + msg);
                if (onDeleteNoteListener != null) {
                    onDeleteNoteListener.onResult(false, msg);
                }
            }
        });
    }

    /**
     * Receives the delete result; when the listener passed to deleteNote is null, nothing is
     * reported.
     */
    public interface OnDeleteNoteListener {
        void onResult(boolean success, String message);
    }
}
