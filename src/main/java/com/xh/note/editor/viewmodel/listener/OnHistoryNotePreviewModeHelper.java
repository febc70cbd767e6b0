/*
 * Tells each registered OnPreviewHistoryModeListener whether history preview mode is now on, in
 * registration order. The list is created on the first add and ignores null and duplicate
 * listeners. clearListenerList sets it to null, after which dispatch does nothing until a listener
 * is added again. Nothing here is synchronized, so callers must keep these calls on one thread.
 */
package com.xh.note.editor.viewmodel.listener;

import java.util.ArrayList;
import java.util.List;

public class OnHistoryNotePreviewModeHelper {

    private List<OnPreviewHistoryModeListener> onPreviewModeChangedListenerList;

    public void doPreviewModeChanged(boolean isHistoryPreviewMode) {
        if (onPreviewModeChangedListenerList != null) {
            // A copy is iterated so listeners may add or remove registrations from inside
            // onPreviewModeChanged without disturbing this pass.
            List<OnPreviewHistoryModeListener> tempList = new ArrayList<>(onPreviewModeChangedListenerList);
            for (OnPreviewHistoryModeListener onNodeDeleteListener : tempList) {
                onNodeDeleteListener.onPreviewModeChanged(isHistoryPreviewMode);
            }
        }
    }

    public void addPreviewModeChangedListener(OnPreviewHistoryModeListener onNodeDeleteListener) {
        if (onPreviewModeChangedListenerList == null) {
            onPreviewModeChangedListenerList = new ArrayList<>();
        }

        if (onNodeDeleteListener != null && !onPreviewModeChangedListenerList.contains(onNodeDeleteListener)) {
            onPreviewModeChangedListenerList.add(onNodeDeleteListener);
        }
    }

    public void removePreviewModeChangedListener(OnPreviewHistoryModeListener onNodeDeleteListener) {
        if (onPreviewModeChangedListenerList != null && onNodeDeleteListener != null) {
            onPreviewModeChangedListenerList.remove(onNodeDeleteListener);
        }
    }

    public void clearListenerList(){
        onPreviewModeChangedListenerList = null;
    }

    public interface  OnPreviewHistoryModeListener {

        void onPreviewModeChanged(boolean isHistoryPreviewMode);

    }
}
