/*
 * Models a notification inbox response: an unread count, a list of notifications and the usual
 * success flag and untyped error payload. Each notification carries a subject, a message, a
 * trigger type and trigger id, a read flag and a creation date, all bound to JSON keys by
 * @SerializedName. The unread count is a separate value taken from the response, and nothing here
 * recomputes it from the read flags, so marking an entry read with setIsReaded leaves the count
 * unchanged.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationItems {

    /**
     * Integer wrapper, null if the response omits it, so display or compare it only after a null
     * check.
     */
    @SerializedName("NumberofUnreadNotification")
    @Expose
    private Integer numberofUnreadNotification;
    /**
     * Null until filled, not an empty list.
     */
    @SerializedName("NotificationList")
    @Expose
    private List<NotificationList> notificationList = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Integer getNumberofUnreadNotification() {
        return numberofUnreadNotification;
    }

    public void setNumberofUnreadNotification(Integer numberofUnreadNotification) {
        this.numberofUnreadNotification = numberofUnreadNotification;
    }

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<NotificationList> notificationList) {
        this.notificationList = notificationList;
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

    public class NotificationList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Subject")
        @Expose
        private String subject;
        @SerializedName("Message")
        @Expose
        private String message;
        /**
         * Two separate numeric fields; this class gives neither a meaning and does not check that
         * both are present.
         */
        @SerializedName("TriggerTypeId")
        @Expose
        private Integer triggerTypeId;
        @SerializedName("TriggerId")
        @Expose
        private Integer triggerId;
        /**
         * Boolean wrapper with three possible states: true, false, or null when the key is absent.
         */
        @SerializedName("IsReaded")
        @Expose
        private Boolean isReaded;
        /**
         * Raw string, not parsed here.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Integer getTriggerTypeId() {
            return triggerTypeId;
        }

        public void setTriggerTypeId(Integer triggerTypeId) {
            this.triggerTypeId = triggerTypeId;
        }

        public Integer getTriggerId() {
            return triggerId;
        }

        public void setTriggerId(Integer triggerId) {
            this.triggerId = triggerId;
        }

        public Boolean getIsReaded() {
            return isReaded;
        }

        public void setIsReaded(Boolean isReaded) {
            this.isReaded = isReaded;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }
    }
}
