/*
 * Keeps a static, thread-safe list of receivers and a count of started activities. sendMsg posts
 * one task to the main handler that walks the list and calls each receiver's onMsgEvent, found by
 * reflection. The life-cycle callbacks must be registered with the Application for activities to
 * join the list and for isAppOnForeground to give a meaningful answer.
 */
package com.xh.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide message bus. As the Application's activity life-cycle callbacks it registers every
 * activity from its creation to its destruction; other receivers (dialog fragments) register
 * themselves. sendMsg may be called from any thread: each registered receiver's
 * onMsgEvent(String, Object) runs on the main thread.
 */
public class ContextMessage implements Application.ActivityLifecycleCallbacks {
    /**
     * A copy-on-write list lets receivers register or unregister, even from inside onMsgEvent,
     * while a delivery loop iterates over its own snapshot.
     */
    private static final List<Object> sReceivers = new CopyOnWriteArrayList<>();
    /**
     * Raised on each activity start and lowered on each stop, so it counts the activities
     * currently started.
     */
    private static int sStartedCount;

    public static void register(Object receiver) {
        // Duplicates are skipped, so a receiver registered twice still gets each message once.
        if (!sReceivers.contains(receiver)) {
            sReceivers.add(receiver);
        }
    }

    public static void unRegister(Object receiver) {
        sReceivers.remove(receiver);
    }

    public static void sendMsg(String what, Object tag) {
        Utils.sHandler.post(() -> {
            for (Object receiver : sReceivers) {
                deliver(receiver, what, tag);
            }
        });
    }

    /**
     * @return true while at least one activity is started
     */
    public static boolean isAppOnForeground() {
        return sStartedCount > 0;
    }

    private static void deliver(Object receiver, String what, Object tag) {
        // The method is looked up again on every delivery; a receiver without onMsgEvent(String,
        // Object) is skipped silently.
        Method method = findOnMsgEvent(receiver.getClass());
        if (method == null) {
            return;
        }
        try {
            method.invoke(receiver, what, tag);
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside onMsgEvent arrives as the cause of the reflective
            // exception and is rethrown, unwrapped, inside a RuntimeException on the main thread.
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static Method findOnMsgEvent(Class<?> type) {
        // Walks up the superclasses, so an onMsgEvent declared, even privately, in a base class is
        // found for its subclasses.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onMsgEvent", String.class, Object.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        register(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        unRegister(activity);
    }
}
