/*
 * Models a response carrying a delivery fee, a tax value, a list of delivery fee price rows, a
 * success flag and errors. Gson binds each field to the capitalized JSON key named in its
 * annotation. The numeric fields are wrapper types, so any key missing from the input leaves them
 * null rather than zero, and DeliveryFeesPrice is an inner class tied to an enclosing instance.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderSetupItems {

    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    @SerializedName("DeliveryFeesPrices")
    @Expose
    private List<DeliveryFeesPrice> deliveryFeesPrices = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("Tax")
    @Expose
    private Double tax;

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getDeliveryFees() {
        return deliveryFees;
    }

    public void setDeliveryFees(Double deliveryFees) {
        this.deliveryFees = deliveryFees;
    }

    public List<DeliveryFeesPrice> getDeliveryFeesPrices() {
        return deliveryFeesPrices;
    }

    public void setDeliveryFeesPrices(List<DeliveryFeesPrice> deliveryFeesPrices) {
        this.deliveryFeesPrices = deliveryFeesPrices;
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
     * Nothing here checks that FromValue is at most ToValue or that rows don't overlap, and no
     * method here selects a price for a given value.
     */
    public class DeliveryFeesPrice {

        @SerializedName("FromValue")
        @Expose
        private Double fromValue;
        @SerializedName("ToValue")
        @Expose
        private Double toValue;
        @SerializedName("Price")
        @Expose
        private Double price;

        public Double getFromValue() {
            return fromValue;
        }

        public void setFromValue(Double fromValue) {
            this.fromValue = fromValue;
        }

        public Double getToValue() {
            return toValue;
        }

        public void setToValue(Double toValue) {
            this.toValue = toValue;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

    }
}
