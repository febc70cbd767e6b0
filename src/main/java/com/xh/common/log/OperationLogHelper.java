/*
 * Lazily created singleton that exposes a process-wide single-thread executor.
 */
package com.xh.common.log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OperationLogHelper {

    private static OperationLogHelper contextIntentServiceHelper;

    /**
     * Tasks submitted here run one at a time, in submission order, on one worker thread.
     */
    public static Executor singleExecutor = Executors.newSingleThreadExecutor();

    public static synchronized OperationLogHelper getInstance() {
        if (contextIntentServiceHelper == null) {

            synchronized (OperationLogHelper.class) {
                if (contextIntentServiceHelper == null) {
                    contextIntentServiceHelper = new OperationLogHelper();
                }
            }
        }

        return contextIntentServiceHelper;
    }

    public void startOperationLogService(final String path) {
    }

}
