package com.zalnerex.service;

/**
 * What a service check asks about: the server type, the micro-service whose base URL answers the
 * check, and how long a check may take.
 */
public class ServiceConfig {
    private final String serviceType;
    private final String serviceId;
    private final long timeout;

    public ServiceConfig(String serviceType, String serviceId, long timeout) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.timeout = timeout;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public long getTimeout() {
        return timeout;
    }
}
