/*
 * Holds the data part of a response: Data groups several switches and role values with the user's
 * own grade list, and each GradeDTO is one grade's code, name and stage type. Callers get Data
 * through getData and read its values through its accessors; nothing here computes or checks any
 * value.
 */
package com.xh.smartclassstu.bean;

import com.xh.common.base.BaseResBean;

import java.util.List;

public class StartBean extends BaseResBean {
    /**
     * Stays null until setData is called, so getData can return null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A plain holder: each accessor reads or writes one field with no checks.
     */
    public static class Data {
        private boolean disableAppSwitch;
        private boolean presentByDate;
        private String privateDomain;
        private long privateUserId;
        /**
         * Stored as given; an empty list, a null list and a shared list all pass through
         * unchanged.
         */
        private List<GradeDTO> selfGrades;
        private int specialRole;
        private int transferAuth;
        private boolean uploadToTeacher;

        /**
         * This flag has only a getter; every other field in Data also has a setter.
         */
        public boolean isDisableAppSwitch() {
            return disableAppSwitch;
        }

        public int getSpecialRole() {
            return specialRole;
        }

        public void setSpecialRole(int specialRole) {
            this.specialRole = specialRole;
        }

        public boolean isUploadToTeacher() {
            return uploadToTeacher;
        }

        public void setUploadToTeacher(boolean uploadToTeacher) {
            this.uploadToTeacher = uploadToTeacher;
        }

        public boolean isPresentByDate() {
            return presentByDate;
        }

        public void setPresentByDate(boolean presentByDate) {
            this.presentByDate = presentByDate;
        }

        public int getTransferAuth() {
            return transferAuth;
        }

        public void setTransferAuth(int transferAuth) {
            this.transferAuth = transferAuth;
        }

        public String getPrivateDomain() {
            return privateDomain;
        }

        public void setPrivateDomain(String privateDomain) {
            this.privateDomain = privateDomain;
        }

        public long getPrivateUserId() {
            return privateUserId;
        }

        public void setPrivateUserId(long privateUserId) {
            this.privateUserId = privateUserId;
        }

        public List<GradeDTO> getSelfGrades() {
            return selfGrades;
        }

        public void setSelfGrades(List<GradeDTO> selfGrades) {
            this.selfGrades = selfGrades;
        }

        /**
         * Describes one grade in selfGrades; the meaning of the code and stage values is not
         * defined here.
         */
        public static class GradeDTO {
            private int gradeCode;
            private String gradeName;
            private int stageType;

            public int getGradeCode() {
                return gradeCode;
            }

            public void setGradeCode(int gradeCode) {
                this.gradeCode = gradeCode;
            }

            public String getGradeName() {
                return gradeName;
            }

            public void setGradeName(String gradeName) {
                this.gradeName = gradeName;
            }

            public int getStageType() {
                return stageType;
            }

            public void setStageType(int stageType) {
                this.stageType = stageType;
            }
        }
    }


}
