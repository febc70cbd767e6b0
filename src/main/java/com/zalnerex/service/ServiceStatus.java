package com.zalnerex.service;

/**
 * One service's answer for a class: available or not, with the server's reply or the failure.
 */
public class ServiceStatus {
    private final int classId;
    private final String serviceType;
    private final boolean available;
    private final String msg;

    public ServiceStatus(int classId, String serviceType, boolean available, String msg) {
        this.classId = classId;
        this.serviceType = serviceType;
        this.available = available;
        this.msg = msg;
    }

    public int getClassId() {
        return classId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return serviceType + "(" + classId + "): " + available + " " + msg;
    }
}
