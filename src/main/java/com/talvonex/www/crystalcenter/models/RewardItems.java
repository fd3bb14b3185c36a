/*
 * Models a response with a list of RewardModel entries, a success flag, errors and a total result
 * count, each bound by Gson through the key named on the field. Each reward carries an id, title,
 * description, expiry date as text, image URL and two flags, IsExpired and HasTaken. The list
 * starts null, and RewardModel is an inner class, so every entry is tied to a RewardItems
 * instance.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardItems {

    @SerializedName("RewardModel")
    @Expose
    private List<RewardModel> rewardModel = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }

    public void setRewardModel(List<RewardModel> rewardModel) {
        this.rewardModel = rewardModel;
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

    public class RewardModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Description")
        @Expose
        private String description;
        /**
         * Held as the raw string from the input with no parsing or format check, so comparing or
         * sorting by date needs a parse first.
         */
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        /**
         * Taken from the input as given and not derived from expiryDate, so the two fields can
         * disagree.
         */
        @SerializedName("IsExpired")
        @Expose
        private Boolean isExpired;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * A Boolean wrapper like isExpired, so it has three states: true, false, or null when the
         * key is missing. Unboxing null into a boolean throws NullPointerException.
         */
        @SerializedName("HasTaken")
        @Expose
        private Boolean hasTaken;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Boolean getIsExpired() {
            return isExpired;
        }

        public void setIsExpired(Boolean isExpired) {
            this.isExpired = isExpired;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Boolean getHasTaken() {
            return hasTaken;
        }

        public void setHasTaken(Boolean hasTaken) {
            this.hasTaken = hasTaken;
        }

    }
}
