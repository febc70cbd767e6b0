// Stand-in for the platform's user record (com.zalnerex.provider): the fields the app reads.
// environment 1 is the platform's test environment; userId and schoolId name the logged-in student.
package com.zalnerex.provider.core.dto;

public class CPVDUser {
    private int environment;
    private long userId;
    private long schoolId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
