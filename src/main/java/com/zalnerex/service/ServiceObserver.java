package com.zalnerex.service;

/**
 * Told of every service status that a check finds.
 */
public interface ServiceObserver {
    void onServiceStatus(ServiceStatus status);
}
