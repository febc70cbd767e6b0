package com.xh.common.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, in the order they were created; the current activity is the last one.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<BaseActivity> mActivities = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(BaseActivity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(BaseActivity activity) {
        mActivities.remove(activity);
    }

    /**
     * @return the last created activity still open, or null when none is
     */
    public synchronized BaseActivity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public synchronized void finishAllActivity() {
        for (BaseActivity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
