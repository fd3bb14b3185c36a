/*
 * Models a points-history response: a list of balance entries, each recording a number of points,
 * creation and expiry dates, a trigger type code and a source. A total result count, a success
 * flag and an untyped error payload sit alongside. Gson fills every field through its
 * @SerializedName key. Entries carry no running balance, so any total of points must be summed by
 * callers over the list.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPointsItems {

    /**
     * Starts as null, so a response without the key leaves the getter returning null; guard before
     * iterating.
     */
    @SerializedName("UserBalanceHistoryModel")
    @Expose
    private List<UserBalanceHistoryModel> userBalanceHistoryModel = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    /**
     * Counted apart from the list, so a value of 30 alongside 10 entries is representable; nothing
     * here ties them.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public List<UserBalanceHistoryModel> getUserBalanceHistoryModel() {
        return userBalanceHistoryModel;
    }

    public void setUserBalanceHistoryModel(List<UserBalanceHistoryModel> userBalanceHistoryModel) {
        this.userBalanceHistoryModel = userBalanceHistoryModel;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public void setTotalNumberofResult(Integer totalNumberofResult) {
        this.totalNumberofResult = totalNumberofResult;
    }

    public class UserBalanceHistoryModel {

        /**
         * Integer wrapper: summing entries unboxes each, so a missing value throws
         * NullPointerException during the sum.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        /**
         * Both dates stay raw strings; comparing expiry against the current time needs parsing by
         * the caller.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        /**
         * Numeric code kept as sent; this class gives it no meaning.
         */
        @SerializedName("TriggerType")
        @Expose
        private Integer triggerType;
        @SerializedName("Source")
        @Expose
        private String source;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Integer getTriggerType() {
            return triggerType;
        }

        public void setTriggerType(Integer triggerType) {
            this.triggerType = triggerType;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

    }
}
