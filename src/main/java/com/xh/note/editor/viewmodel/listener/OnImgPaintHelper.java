/*
 * Sends a changed note list to each registered OnImgPaintListener in registration order. Unlike
 * the other helpers, every method here locks the instance. Add, remove and clear therefore wait
 * while a dispatch runs, and listeners are called with the lock held.
 */
package com.xh.note.editor.viewmodel.listener;

import com.xh.note.editor.data.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

public class OnImgPaintHelper {

    private List<OnImgPaintListener> onImgPaintListenerList;

    public synchronized void doImgPaintListener(List<NoteBean> noteBeanList) {
        if (onImgPaintListenerList != null) {
            // The lock is reentrant, so a listener may call remove on the same thread
            // mid-dispatch. Iterating a copy keeps that from disturbing the loop.
            List<OnImgPaintListener> tempList = new ArrayList<>(onImgPaintListenerList);
            for (OnImgPaintListener onImgPaintListener : tempList) {
                onImgPaintListener.onImgPaintChange(noteBeanList);
            }
        }
    }

    public synchronized void addImgPaintListener(OnImgPaintListener onImgPaintListener) {
        if (onImgPaintListenerList == null) {
            onImgPaintListenerList = new ArrayList<>();
        }

        if (onImgPaintListener != null && !onImgPaintListenerList.contains(onImgPaintListener)) {
            onImgPaintListenerList.add(onImgPaintListener);
        }
    }

    public synchronized void removeImgPaintListener(OnImgPaintListener onImgPaintListener) {
        if (onImgPaintListenerList != null && onImgPaintListener != null) {
            onImgPaintListenerList.remove(onImgPaintListener);
        }
    }

    public synchronized void clearListenerList(){
        onImgPaintListenerList = null;
    }

    public interface  OnImgPaintListener {

        void onImgPaintChange(List<NoteBean> noteBeanList);

    }
}
