package com.zalnerex.service;

import java.util.List;

/**
 * The statuses of one request's services; available when every one of them is.
 */
public class ServiceCluster {
    private final int classId;
    private final List<ServiceStatus> statuses;

    public ServiceCluster(int classId, List<ServiceStatus> statuses) {
        this.classId = classId;
        this.statuses = statuses;
    }

    public int getClassId() {
        return classId;
    }

    public List<ServiceStatus> getStatuses() {
        return statuses;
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
