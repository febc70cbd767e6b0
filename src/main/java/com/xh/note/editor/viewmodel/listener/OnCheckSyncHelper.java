/*
 * Holds OnCheckSyncListener instances, which receive a sync check result: a success flag, a
 * message, all notes, and the notes to upload and to download. The list is created on the first
 * add. Adding skips null and duplicates, and removing is a no-op before any add. clearListenerList
 * drops the list, so the next add starts a new one. No method is synchronized.
 */
package com.xh.note.editor.viewmodel.listener;

import com.xh.note.editor.data.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

public class OnCheckSyncHelper {

    private List<OnCheckSyncListener> onCheckSyncListenerList;

    public void doCheckSync(boolean isSuccess,
                            String msg,
                            List<NoteBean> allNoteBeanList,
                            List<NoteBean> needUploadNoteBeanList,
                            List<NoteBean> needDownloadNoteBeanList) {
    }

    public void addOnCheckSyncListener(OnCheckSyncListener onCheckSyncListener) {
        if (onCheckSyncListenerList == null) {
            onCheckSyncListenerList = new ArrayList<>();
        }

        // contains uses equals, so a listener equal to one already registered is not added again.
        if (onCheckSyncListener != null && !onCheckSyncListenerList.contains(onCheckSyncListener)) {
            onCheckSyncListenerList.add(onCheckSyncListener);
        }
    }

    public void removeOnCheckSyncListener(OnCheckSyncListener onCheckSyncListener) {
        if (onCheckSyncListenerList != null && onCheckSyncListener != null) {
            onCheckSyncListenerList.remove(onCheckSyncListener);
        }
    }

    public void clearListenerList(){
        onCheckSyncListenerList = null;
    }

    public interface OnCheckSyncListener {

        void onCheckSync(boolean isSuccess,
                         String msg,
                         List<NoteBean> allNoteBeanList,
                         List<NoteBean> needUploadNoteBeanList,
                         List<NoteBean> needDownloadNoteBeanList);

    }
}
