/*
 * Pushes the note list and current index to each registered OnNoteDataListener in registration
 * order. Registration is created on the first add, skips null and duplicates, and is discarded by
 * clearListenerList. The same list object goes to every listener, so a change one listener makes
 * is seen by those after it.
 */
package com.xh.note.editor.viewmodel.listener;

import com.xh.note.editor.data.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

public class OnNoteDataHelper {

    private List<OnNoteDataListener> onNoteDataListenerList;

    public void doNoteDataListener(List<NoteBean> noteBeanList, int curIndex) {
        if (onNoteDataListenerList != null) {
            // Copied first so that adding or removing listeners inside onNoteData affects only
            // later dispatches.
            List<OnNoteDataListener> tempList = new ArrayList<>(onNoteDataListenerList);
            for (OnNoteDataListener onNoteDataListener : tempList) {
                onNoteDataListener.onNoteData(noteBeanList, curIndex);
            }
        }
    }

    public void addNoteDataListener(OnNoteDataListener onNoteDataListener) {
        if (onNoteDataListenerList == null) {
            onNoteDataListenerList = new ArrayList<>();
        }

        if (onNoteDataListener != null && !onNoteDataListenerList.contains(onNoteDataListener)) {
            onNoteDataListenerList.add(onNoteDataListener);
        }
    }

    public void removeNoteDataListener(OnNoteDataListener onNoteDataListener) {
        if (onNoteDataListenerList != null && onNoteDataListener != null) {
            onNoteDataListenerList.remove(onNoteDataListener);
        }
    }

    public void clearListenerList() {
        onNoteDataListenerList = null;
    }

    public interface OnNoteDataListener {

        void onNoteData(List<NoteBean> noteBeanList, int curIndex);

    }
}
