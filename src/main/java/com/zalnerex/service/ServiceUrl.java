package com.zalnerex.service;

/**
 * A class's base URL of the service being checked ("" when the micro-service list holds none).
 */
public class ServiceUrl {
    private final int classId;
    private final String baseUrl;

    public ServiceUrl(int classId, String baseUrl) {
        this.classId = classId;
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    public int getClassId() {
        return classId;
    }

    /**
     * @return the base URL followed by path, or "" when there is no base URL
     */
    public String getMicroUrl(String path) {
        return baseUrl.isEmpty() ? "" : baseUrl + path;
    }
}
