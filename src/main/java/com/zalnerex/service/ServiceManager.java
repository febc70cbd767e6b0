package com.zalnerex.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the services of a request, one after another.
 */
public abstract class ServiceManager {

    public abstract void asyncCheckServiceCluster(ServiceRequest request, ServiceCallback.ServerClusterCheck callBack);

    /**
     * Blocks until every service of the request has answered or timed out.
     */
    protected ServiceCluster syncCheckServiceStatus(ServiceRequest request) {
        List<ServiceStatus> statuses = new ArrayList<>();
        for (BaseService service : request.getServices()) {
            statuses.add(service.syncCheck(request.getClassId()));
        }
        return new ServiceCluster(statuses);
    }
}
