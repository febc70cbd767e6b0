/*
 * Reports the outcome of deleting a note to each registered OnNodeDeleteListener in registration
 * order: a success flag, a message and the affected NoteBean. The list is created on the first
 * add, rejects null and duplicate listeners, and is dropped by clearListenerList.
 */
package com.xh.note.editor.viewmodel.listener;

import com.xh.note.editor.data.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

public class OnNodeDeleteHelper {

    private List<OnNodeDeleteListener> onNodeDeleteListenerList;

    public void doNodeDelete(boolean isSuccess, String msg, NoteBean noteBean) {
        if (onNodeDeleteListenerList != null) {
            // Dispatches over a snapshot so callbacks can unregister themselves without breaking
            // iteration. Listeners added during a callback are first called on the next result.
            List<OnNodeDeleteListener> tempList = new ArrayList<>(onNodeDeleteListenerList);
            for (OnNodeDeleteListener onNodeDeleteListener : tempList) {
                onNodeDeleteListener.onResult(isSuccess, msg, noteBean);
            }
        }
    }

    public void addNodeDeleteListener(OnNodeDeleteListener onNodeDeleteListener) {
        if (onNodeDeleteListenerList == null) {
            onNodeDeleteListenerList = new ArrayList<>();
        }

        if (onNodeDeleteListener != null && !onNodeDeleteListenerList.contains(onNodeDeleteListener)) {
            onNodeDeleteListenerList.add(onNodeDeleteListener);
        }
    }

    public void removeNodeDeleteListener(OnNodeDeleteListener onNodeDeleteListener) {
        if (onNodeDeleteListenerList != null && onNodeDeleteListener != null) {
            onNodeDeleteListenerList.remove(onNodeDeleteListener);
        }
    }

    public void clearListenerList(){
        onNodeDeleteListenerList = null;
    }

    public interface OnNodeDeleteListener {

        void onResult(boolean isSuccess, String msg, NoteBean noteBean);

    }
}
