/*
 * Passes a delete-note request, given as an index, to each registered OnDoDeleteNoteListener in
 * registration order. The listener list is created on the first add and skips null and duplicate
 * listeners. clearListenerList discards it. An exception from one listener stops the remaining
 * ones.
 */
package com.xh.note.editor.viewmodel.listener;

import java.util.ArrayList;
import java.util.List;

public class OnDoDeleteNoteActionHelper {

    private List<OnDoDeleteNoteListener> onNodeDeleteListenerList;

    public void doNodeDelete(int deleteNodeIndex) {
        if (onNodeDeleteListenerList != null) {
            // Iterates a copy so a listener that removes itself or adds another during the
            // callback does not break the loop. Such changes take effect on the next call.
            List<OnDoDeleteNoteListener> tempList = new ArrayList<>(onNodeDeleteListenerList);
            for (OnDoDeleteNoteListener onNodeDeleteListener : tempList) {
                onNodeDeleteListener.doDeleteNote(deleteNodeIndex);
            }
        }
    }

    public void addOnDoDeleteNoteListener(OnDoDeleteNoteListener onNodeDeleteListener) {
        if (onNodeDeleteListenerList == null) {
            onNodeDeleteListenerList = new ArrayList<>();
        }

        if (onNodeDeleteListener != null && !onNodeDeleteListenerList.contains(onNodeDeleteListener)) {
            onNodeDeleteListenerList.add(onNodeDeleteListener);
        }
    }

    public void removeOnDoDeleteNoteListener(OnDoDeleteNoteListener onNodeDeleteListener) {
        if (onNodeDeleteListenerList != null && onNodeDeleteListener != null) {
            onNodeDeleteListenerList.remove(onNodeDeleteListener);
        }
    }

    public void clearListenerList(){
        onNodeDeleteListenerList = null;
    }

    public interface OnDoDeleteNoteListener {

        void doDeleteNote(int currentIndex);

    }
}
