/*
 * Pairs a class id with the services to check for it. The list is kept as given, and
 * ServiceManager checks the services in its order.
 */
package com.zalnerex.service;

import java.util.List;

/**
 * The services of one class to check together.
 */
public class ServiceRequest {
    private final int classId;
    private final List<BaseService> services;

    public ServiceRequest(int classId, List<BaseService> services) {
        this.classId = classId;
        this.services = services;
    }

    public int getClassId() {
        return classId;
    }

    public List<BaseService> getServices() {
        return services;
    }
}
