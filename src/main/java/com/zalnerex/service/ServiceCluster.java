package com.zalnerex.service;

import java.util.List;

/**
 * The statuses of one request's services; available when every one of them is.
 */
public class ServiceCluster {
    private final List<ServiceStatus> statuses;

    public ServiceCluster(List<ServiceStatus> statuses) {
        this.statuses = statuses;
    }

    public boolean isAvailable() {
        for (ServiceStatus status : statuses) {
            if (!status.isAvailable()) {
                return false;
            }
        }
        return true;
    }
}
