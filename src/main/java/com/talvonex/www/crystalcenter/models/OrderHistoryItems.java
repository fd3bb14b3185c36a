/*
 * Models a user's order history response: a list of order summaries, each with an id, creation
 * date, numeric status and sales order number, plus a total result count, a success flag and an
 * untyped error payload, all bound to JSON keys by @SerializedName.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryItems {

    /**
     * Null when the key is absent; iterate only after a null check.
     */
    @SerializedName("UserOrderModel")
    @Expose
    private List<UserOrderModel> userOrderModel = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    /**
     * Separate from the list length, so 25 here alongside 10 summaries is valid; nothing ties the
     * two.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public List<UserOrderModel> getUserOrderModel() {
        return userOrderModel;
    }

    public void setUserOrderModel(List<UserOrderModel> userOrderModel) {
        this.userOrderModel = userOrderModel;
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

    public class UserOrderModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        /**
         * Raw date string, not parsed here.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * Integer status in the same form as the order detail model, kept as sent.
         */
        @SerializedName("StatusID")
        @Expose
        private Integer statusID;
        /**
         * Text, held separately from the numeric Id.
         */
        @SerializedName("SalesOrderNumber")
        @Expose
        private String salesOrderNumber;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public Integer getStatusID() {
            return statusID;
        }

        public void setStatusID(Integer statusID) {
            this.statusID = statusID;
        }

        public String getSalesOrderNumber() {
            return salesOrderNumber;
        }

        public void setSalesOrderNumber(String salesOrderNumber) {
            this.salesOrderNumber = salesOrderNumber;
        }

    }
}
