/*
 * Runs service-cluster status checks off the caller's thread and hands each result to a callback,
 * while also offering per-class enable lookups over lists of AsyncChecked records. Check work goes
 * to a static five-thread pool shared by every manager, so the async entry point returns at once
 * and the callback runs later on a pool thread. Observer registration is forwarded statically to
 * BaseService. AsyncChecked holds, per classId, the file and business clusters, their integer
 * statuses and their enable flags.
 */
package com.zalnerex.basket;

import android.util.Log;

import com.zalnerex.service.BaseService;
import com.zalnerex.service.ServiceCallback;
import com.zalnerex.service.ServiceCluster;
import com.zalnerex.service.ServiceManager;
import com.zalnerex.service.ServiceObserver;
import com.zalnerex.service.ServiceRequest;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BasketManager extends ServiceManager {
    private static final String TAG = "BasketManager";
    private boolean isSchoolMode;
    /**
     * Static, so every BasketManager instance shares these five threads; checks beyond five wait
     * in the pool's queue.
     */
    private static Executor mostExecutor = Executors.newFixedThreadPool(5);
    private static BasketManager instance;

    /**
     * Lazily creates the instance on the first call and returns that same object on later calls;
     * the constructor is public, so other instances can still be made directly.
     */
    public static BasketManager getInstance() {
        if (instance == null) {
            instance = new BasketManager();
        }
        return instance;
    }

    public BasketManager() {
        // The returned value is discarded; the call only forces BasketConfig to load and build its
        // shared instance.
        BasketConfig.getBasketConfig();
    }

    public void setSchoolMode(boolean schoolMode) {
        isSchoolMode = schoolMode;
    }

    /**
     * Observers are registered on BaseService itself, so they are not tied to this manager
     * instance and stay registered until removeObserver is called.
     */
    public static void addObserver(ServiceObserver serviceObserver) {
        BaseService.addObserver(serviceObserver);
    }

    public static void removeObserver(ServiceObserver serviceObserver) {
        BaseService.removeObserver(serviceObserver);
    }

    /**
     * Scans the list in order and returns the file flag of the first entry whose classId matches.
     * A null list or no match gives false, and with duplicate classIds the first entry wins.
     * Example: for entries {classId 3, file true} and {classId 3, file false}, a query for 3
     * returns true and a query for 4 returns false.
     */
    public boolean isFileEnable(int classId, List<AsyncChecked> list) {
        if (list != null) {
            for (AsyncChecked asyncChecked : list) {
                if (asyncChecked.getClassId() == classId) {
                    return asyncChecked.isFileEnable();
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as isFileEnable but reads the business flag: first matching classId wins, and a
     * null list or no match gives false.
     */
    public boolean isBusinessEnable(int classId, List<AsyncChecked> list) {
        if (list != null) {
            for (AsyncChecked asyncChecked : list) {
                if (asyncChecked.getClassId() == classId) {
                    return asyncChecked.isBusinessEnable();
                }
            }
        }
        return false;
    }

    public void asyncCheckService(int[] classIds, final BasketCheckedCallBack basketCheckedCallBack) {

    }


    @Override
    public void asyncCheckServiceCluster(final ServiceRequest serviceEntityList, final ServiceCallback.ServerClusterCheck callBack) {
        // Returns immediately; syncCheckServiceStatus runs on a pool thread, and the callback
        // fires there, not on the caller's thread.
        mostExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServiceCluster serviceCluster = syncCheckServiceStatus(serviceEntityList);
                // A null callback is allowed: the check still runs, but its ServiceCluster is
                // dropped.
                if (callBack != null) {
                    callBack.onFinish(serviceCluster);
                }
            }
        });
    }



    /**
     * Locks on the AsyncChecked class so callers finishing different checks at once evaluate the
     * list one at a time. It returns silently unless every entry has both statuses equal to 1, and
     * only then passes the whole list to the callback; an empty list reaches the callback straight
     * away.
     */
    private void checkedFinish(List<AsyncChecked> asyncCheckeds, BasketCheckedCallBack basketCheckedCallBack) {
        synchronized (AsyncChecked.class) {
            for (AsyncChecked asyncChecked : asyncCheckeds) {
                if (asyncChecked.getBusinessStatus() != 1 || asyncChecked.getFileStatus() != 1) {
                    return;
                }
            }
            Log.d(TAG, "checkedFinish: 全部检测结束");
            basketCheckedCallBack.callBack(asyncCheckeds);
        }
    }

    /**
     * Per-classId check record; the classId, status and cluster accessors lock on the record,
     * while the two enable flags are read and written without locking.
     */
    public static class AsyncChecked {
        private int classId;
        private ServiceCluster fileCluster;
        private ServiceCluster businessCluster;
        /**
         * Starts at 0 until set; checkedFinish waits for this and fileStatus to both reach 1.
         */
        private int businessStatus;
        private int fileStatus;
        private boolean isBusinessEnable;
        private boolean isFileEnable;

        public synchronized int getClassId() {
            return classId;
        }

        public synchronized void setClassId(int classId) {
            this.classId = classId;
        }

        public synchronized int getBusinessStatus() {
            return businessStatus;
        }

        public synchronized void setBusinessStatus(int businessStatus) {
            this.businessStatus = businessStatus;
        }

        public synchronized int getFileStatus() {
            return fileStatus;
        }

        public synchronized void setFileStatus(int fileStatus) {
            this.fileStatus = fileStatus;
        }


        public synchronized ServiceCluster getBusinessCluster() {
            return businessCluster;
        }

        public synchronized void setBusinessCluster(ServiceCluster businessCluster) {
            this.businessCluster = businessCluster;
        }

        public synchronized ServiceCluster getFileCluster() {
            return fileCluster;
        }

        public synchronized void setFileCluster(ServiceCluster fileCluster) {
            this.fileCluster = fileCluster;
        }

        public boolean isBusinessEnable() {
            return isBusinessEnable;
        }

        public void setBusinessEnable(boolean businessEnable) {
            isBusinessEnable = businessEnable;
        }

        public boolean isFileEnable() {
            return isFileEnable;
        }

        public void setFileEnable(boolean fileEnable) {
            isFileEnable = fileEnable;
        }

    }

    /**
     * Receives the full AsyncChecked list once every entry's business and file statuses are 1.
     */
    public interface BasketCheckedCallBack {
        void callBack(List<AsyncChecked> asyncCheckeds);
    }
}
