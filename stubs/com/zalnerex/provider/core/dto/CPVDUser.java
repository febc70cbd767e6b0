package com.zalnerex.provider.core.dto;

/**
 * Stand-in for the platform's user record (com.zalnerex.provider): the fields the app reads.
 * environment 1 is the platform's test environment.
 */
public class CPVDUser {
    private int environment;

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
