/*
 * Holds back work until open saves finish. Callers bracket each save with startSave and endSave by
 * tag. checkToWait runs a Runnable at once when no tag is open, or queues it otherwise. The
 * endSave call that closes the last tag drains the queue on its own thread. All three methods lock
 * the instance, so queued runnables run while that lock is held.
 */
package com.xh.note.editor.utils;

import android.util.Log;

import java.util.LinkedList;

public class SaveThumbUtil {

    private static final String TAG = "SaveThumbUtil";

    /**
     * Runnables that arrived while some save tag was open, kept in arrival order.
     */
    private final LinkedList<Runnable> waitRunnableList = new LinkedList<>();

    /**
     * 正在保存中的标签，非空时新任务需等待全部保存完毕再执行
     */
    private LinkedList<String> hasSaveList;

    public synchronized void startSave(String tag) {
        Log.d(TAG, "startSave: tag: " + tag);
        if (hasSaveList == null) {
            hasSaveList = new LinkedList<>();
        }
        hasSaveList.add(tag);
    }

    public synchronized void endSave(String tag) {
        Log.d(TAG, "endSave: tag: " + tag + " waiting: " + waitRunnableList.size());
        if (hasSaveList == null) {
            return;
        }

        // Removes only the first equal entry, so a tag started twice needs two endSave calls
        // before the queue drains. An unknown tag leaves the list unchanged but can still trigger
        // the drain.
        hasSaveList.remove(tag);
        if (hasSaveList.isEmpty() && !waitRunnableList.isEmpty()) {
            // Copies and clears before running so that a runnable which calls startSave and then
            // checkToWait adds to a fresh queue instead of the one being iterated.
            LinkedList<Runnable> runnableList = new LinkedList<>(waitRunnableList);
            waitRunnableList.clear();
            for (Runnable runnable : runnableList) {
                runnable.run();
            }
        }
    }

    public synchronized void checkToWait(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (hasSaveList != null && !hasSaveList.isEmpty()) {
            Log.d(TAG, "checkToWait: 加入队列 runnable: " + runnable);
            waitRunnableList.add(runnable);
        } else {
            Log.d(TAG, "checkToWait: 直接运行 ");
            runnable.run();
        }
    }


}
