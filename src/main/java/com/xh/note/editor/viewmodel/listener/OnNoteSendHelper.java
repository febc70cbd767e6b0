/*
 * Forwards a note send result to each registered OnNoteSendListener in registration order: a
 * success flag, a JSONObject and a message. Listeners live in a list created on the first add that
 * ignores null and duplicates. clearListenerList sets it to null, so nothing is notified until a
 * new add.
 */
package com.xh.note.editor.viewmodel.listener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnNoteSendHelper {

    private List<OnNoteSendListener> onNoteSendListenerList;

    public void doNoteSendListener(boolean isSuccess, JSONObject jsonObject, String msg) {
        if (onNoteSendListenerList != null) {
            // Filled from a snapshot before the loop so callbacks may add or remove listeners
            // safely.
            List<OnNoteSendListener> tempList = new ArrayList<>();
            tempList.addAll(onNoteSendListenerList);
            for (OnNoteSendListener onNoteSendListener : tempList) {
                onNoteSendListener.onNoteSend(isSuccess, jsonObject, msg);
            }
        }
    }

    public void addNoteSendListener(OnNoteSendListener onNoteSendListener) {
        if (onNoteSendListenerList == null) {
            onNoteSendListenerList = new ArrayList<>();
        }

        if (onNoteSendListener != null && !onNoteSendListenerList.contains(onNoteSendListener)) {
            onNoteSendListenerList.add(onNoteSendListener);
        }
    }

    public void removeNoteSendListener(OnNoteSendListener onNoteSendListener) {
        if (onNoteSendListenerList != null && onNoteSendListener != null) {
            onNoteSendListenerList.remove(onNoteSendListener);
        }
    }

    public void clearListenerList() {
        onNoteSendListenerList = null;
    }

    public interface OnNoteSendListener {

        void onNoteSend(boolean isSuccess, JSONObject jsonObject, String msg);

    }
}
