/*
 * Lets registered interceptors hold up a finish request and answer it asynchronously. doFinish
 * asks the interceptors in registration order, and the first one that returns true stops the loop.
 * That interceptor later calls onBusinessResult on the listener it was given. This records the
 * answer and runs checkInterceptFinish, which reports to the caller's OnInterceptFinishListener
 * once every listener of that doFinish call has answered.
 */
package com.xh.common.listener;

import java.util.ArrayList;
import java.util.List;

public class MainFinishInterceptHelper {

    private static volatile MainFinishInterceptHelper instance;

    /**
     * null until the first addFinishIntercept and again after clearListenerList; doFinish then
     * returns false straight away.
     */
    private List<OnFinishInterceptListener> onFinishInterceptList;

    private MainFinishInterceptHelper() {
    }

    public static MainFinishInterceptHelper getInstance() {
        if (instance == null) {
            synchronized (MainFinishInterceptHelper.class) {
                if (instance == null) {
                    instance = new MainFinishInterceptHelper();
                }
            }
        }
        return instance;
    }


    /**
     * true means an interceptor took over and the outcome comes later through onInterceptResult;
     * false means none intercepted, including when no interceptor is registered.
     */
    public boolean doFinish(OnInterceptFinishListener onInterceptFinishListener) {
        if (onFinishInterceptList != null) {
            // The loop runs over a copy, so an interceptor that adds or removes interceptors
            // during its call does not cause a ConcurrentModificationException.
            List<OnFinishInterceptListener> listenerListTemp = new ArrayList<>(onFinishInterceptList);

            // Shared by every callback made in this doFinish call, and checkInterceptFinish reads
            // it. A call that returns true leaves only the intercepting listener in it.
            final List<BaseBusinessFinishListener> onBusinessFinishListenerList = new ArrayList<>();

            for (OnFinishInterceptListener onFinishInterceptListener : listenerListTemp) {
                BaseBusinessFinishListener onBusinessFinishListener = new BaseBusinessFinishListener() {
                    @Override
                    public void onBusinessResult(boolean isFinish) {
                        setOver(true);
                        setFinish(isFinish);
                        checkInterceptFinish(onBusinessFinishListenerList, onInterceptFinishListener);
                    }
                };
                // This is added before the interceptor is asked, so an answer given during the call
                // is counted; it is dropped again when the interceptor declines.
                onBusinessFinishListenerList.add(onBusinessFinishListener);
                if (onFinishInterceptListener.onFinishIntercept(onBusinessFinishListener)) {
                    return true;
                }
                onBusinessFinishListenerList.remove(onBusinessFinishListener);
            }
        }
        return false;
    }

    /**
     * Nothing is reported while any listener has not answered. realFinish is the AND of all finish
     * flags: with answers true and false it reports false. An empty list reports true. Each new
     * answer runs this again, so it can report more than once.
     */
    private void checkInterceptFinish(List<BaseBusinessFinishListener> onBusinessFinishListenerList, OnInterceptFinishListener onInterceptFinishListener) {

        boolean realFinish = true;
        for (BaseBusinessFinishListener onBusinessFinishListener : onBusinessFinishListenerList) {
            if (!onBusinessFinishListener.isOver()) {
                return;
            }

            if (!onBusinessFinishListener.isFinish()) {
                realFinish = false;
            }
        }

        if (onInterceptFinishListener != null) {
            onInterceptFinishListener.onInterceptResult(realFinish);
        }
    }

    /**
     * isOver separates "not answered yet" from "answered false", because isFinish alone is false
     * in both cases.
     */
    public abstract static class BaseBusinessFinishListener {

        private boolean isOver;
        private boolean isFinish;

        public boolean isOver() {
            return isOver;
        }

        public void setOver(boolean over) {
            isOver = over;
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean finish) {
            isFinish = finish;
        }

        public abstract void onBusinessResult(boolean isFinish);
    }


    public void addFinishIntercept(OnFinishInterceptListener onFinishInterceptListener) {
        if (onFinishInterceptList == null) {
            onFinishInterceptList = new ArrayList<>();
        }
        // null and equal duplicates are skipped, so each interceptor is asked at most once per
        // doFinish.
        if (onFinishInterceptListener != null && !onFinishInterceptList.contains(onFinishInterceptListener)) {
            onFinishInterceptList.add(onFinishInterceptListener);
        }
    }

    public void removeFinishIntercept(OnFinishInterceptListener onFinishInterceptListener) {
        if (onFinishInterceptList != null && onFinishInterceptListener != null) {
            onFinishInterceptList.remove(onFinishInterceptListener);
        }
    }

    public void clearListenerList() {
        onFinishInterceptList = null;
    }


    /**
     * Return true to take over the finish, then call onBusinessResult on the given listener when
     * the business decision is made.
     */
    public interface OnFinishInterceptListener {
        boolean onFinishIntercept(BaseBusinessFinishListener baseBusinessFinishListener);
    }

    public interface OnInterceptFinishListener {
        void onInterceptResult(boolean realFinish);
    }

}
