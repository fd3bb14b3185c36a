/*
 * Models a loyalty account response. It holds a points balance with visit, redeemed and expired
 * counts, two conversion records each pairing a number of points with a cash amount per unit, a
 * currency display name, a success flag and errors. Gson fills each field from the key in its
 * annotation and builds the nested RedeemConvertionData and AddConvertionData objects from their
 * own keys. Both nested classes have identical fields but are separate inner classes, each needing
 * an enclosing UserLoyaltyItems instance.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoyaltyItems {

    /**
     * The counts are Integer wrappers, null when a key is absent, so unboxing one for arithmetic
     * throws NullPointerException.
     */
    @SerializedName("Balance")
    @Expose
    private Integer balance;
    @SerializedName("NumberOfVisits")
    @Expose
    private Integer numberOfVisits;
    @SerializedName("RedeemedPoints")
    @Expose
    private Integer redeemedPoints;
    @SerializedName("ExpiredPoints")
    @Expose
    private Integer expiredPoints;
    /**
     * The key is matched with the exact spelling "RedeemConvertionData". If the input has no such
     * key, the field stays null and its getter returns null.
     */
    @SerializedName("RedeemConvertionData")
    @Expose
    private RedeemConvertionData redeemConvertionData;
    /**
     * Filled separately from redeemConvertionData under its own key, so either may be present
     * without the other.
     */
    @SerializedName("AddConvertionData")
    @Expose
    private AddConvertionData addConvertionData;
    /**
     * Plain text for display; nothing here links it to the cash amounts in the conversion records.
     */
    @SerializedName("CurrencyDisplayName")
    @Expose
    private String currencyDisplayName;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Object-typed, so its shape follows the input and must be checked before use.
     */
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public Integer getNumberOfVisits() {
        return numberOfVisits;
    }

    public void setNumberOfVisits(Integer numberOfVisits) {
        this.numberOfVisits = numberOfVisits;
    }

    public Integer getRedeemedPoints() {
        return redeemedPoints;
    }

    public void setRedeemedPoints(Integer redeemedPoints) {
        this.redeemedPoints = redeemedPoints;
    }

    public Integer getExpiredPoints() {
        return expiredPoints;
    }

    public void setExpiredPoints(Integer expiredPoints) {
        this.expiredPoints = expiredPoints;
    }

    public RedeemConvertionData getRedeemConvertionData() {
        return redeemConvertionData;
    }

    public void setRedeemConvertionData(RedeemConvertionData redeemConvertionData) {
        this.redeemConvertionData = redeemConvertionData;
    }

    public AddConvertionData getAddConvertionData() {
        return addConvertionData;
    }

    public void setAddConvertionData(AddConvertionData addConvertionData) {
        this.addConvertionData = addConvertionData;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public void setCurrencyDisplayName(String currencyDisplayName) {
        this.currencyDisplayName = currencyDisplayName;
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

    /**
     * Has the same two fields as RedeemConvertionData but is a distinct type, so an instance of
     * one can't be stored in the other's field even though their JSON looks alike.
     */
    public class AddConvertionData {

        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        /**
         * An Integer, so only whole amounts fit. No method here combines it with numberOfPoints.
         */
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public void setEquivalentCashAmountPerUnit(Integer equivalentCashAmountPerUnit) {
            this.equivalentCashAmountPerUnit = equivalentCashAmountPerUnit;
        }

    }

    /**
     * Mirrors AddConvertionData field for field; a change to one class's keys is not carried over
     * to the other.
     */
    public class RedeemConvertionData {

        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        /**
         * Like the add side, an Integer that stays null when the key is missing.
         */
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public void setEquivalentCashAmountPerUnit(Integer equivalentCashAmountPerUnit) {
            this.equivalentCashAmountPerUnit = equivalentCashAmountPerUnit;
        }

    }
}
