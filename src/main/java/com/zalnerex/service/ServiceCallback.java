/*
 * Completion callbacks: ServerCheck receives one service's status, and ServerClusterCheck the
 * combined statuses of a request.
 */
package com.zalnerex.service;

/**
 * Results of the service checks.
 */
public interface ServiceCallback {
    interface ServerCheck {
        void onFinish(ServiceStatus status);
    }

    interface ServerClusterCheck {
        void onFinish(ServiceCluster cluster);
    }
}
