/*
 * Serves two notifications from one listener list: onNoteSync, which gives a NoteSyncType with a
 * success flag and message, and onNoteNeedSave, which gives a single flag. Each reaches every
 * registered OnNoteSyncListener in registration order. The list is created on the first add and
 * skips null and duplicates. clearListenerList removes all listeners for both notifications at
 * once.
 */
package com.xh.note.editor.viewmodel.listener;

import com.xh.note.editor.viewmodel.NoteSyncType;

import java.util.ArrayList;
import java.util.List;

public class OnNoteSyncHelper {

    private List<OnNoteSyncListener> onNoteSyncListenerList;

    public void doNoteSyncListener(NoteSyncType type, boolean isSuccess, String msg) {
        if (onNoteSyncListenerList != null) {
            // A snapshot is iterated so a listener that unregisters during onNoteSync does not
            // break the loop.
            List<OnNoteSyncListener> tempList = new ArrayList<>();
            tempList.addAll(onNoteSyncListenerList);
            for (OnNoteSyncListener onNoteSyncListener : tempList) {
                onNoteSyncListener.onNoteSync(type, isSuccess, msg);
            }
        }
    }

    public void doNoteNeedSaveListener(boolean isNeedSync) {
        if (onNoteSyncListenerList != null) {
            // Same snapshot approach as the sync dispatch, so register and unregister calls made
            // inside onNoteNeedSave take effect on the next call.
            List<OnNoteSyncListener> tempList = new ArrayList<>();
            tempList.addAll(onNoteSyncListenerList);
            for (OnNoteSyncListener onNoteSyncListener : tempList) {
                onNoteSyncListener.onNoteNeedSave(isNeedSync);
            }
        }
    }

    public void addNoteSyncListener(OnNoteSyncListener onNoteSyncListener) {
        if (onNoteSyncListenerList == null) {
            onNoteSyncListenerList = new ArrayList<>();
        }

        if (onNoteSyncListener != null && !onNoteSyncListenerList.contains(onNoteSyncListener)) {
            onNoteSyncListenerList.add(onNoteSyncListener);
        }
    }

    public void removeNoteSyncListener(OnNoteSyncListener onNoteSyncListener) {
        if (onNoteSyncListenerList != null && onNoteSyncListener != null) {
            onNoteSyncListenerList.remove(onNoteSyncListener);
        }
    }

    public void clearListenerList() {
        onNoteSyncListenerList = null;
    }

    /**
     * Implementers must handle both callbacks, since every registered listener receives both kinds
     * of event.
     */
    public interface OnNoteSyncListener {

        void onNoteSync(NoteSyncType noteSyncType, boolean isSuccess, String msg);

        void onNoteNeedSave(boolean isNeedSync);

    }
}
