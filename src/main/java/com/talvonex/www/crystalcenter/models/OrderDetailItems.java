/*
 * Models the details of one order: identifiers and status, money amounts, special instructions, a
 * creation date, a list of ordered lines, and the success flag with an untyped error payload. Each
 * line holds a quantity, name, url, unit price, two totals, a currency abbreviation, its own
 * special instructions and a list of options. Gson binds every field by its @SerializedName key.
 * Nothing here computes or checks totals, so the amounts are whatever the response sends.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailItems {

    @SerializedName("Id")
    @Expose
    private Integer id;
    /**
     * Status is a bare number, and no mapping to names lives here.
     */
    @SerializedName("StatusID")
    @Expose
    private Integer statusID;
    /**
     * TotalAmount and Tax are Double while DeliveryFees and DiscountAmount are Integer, and Gson
     * rejects a fractional value such as 2.5 for an Integer field, so those two keys must arrive
     * as whole numbers.
     */
    @SerializedName("TotalAmount")
    @Expose
    private Double totalAmount;
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("DeliveryFees")
    @Expose
    private Integer deliveryFees;
    @SerializedName("DiscountAmount")
    @Expose
    private Integer discountAmount;
    /**
     * Typed Object, so Gson produces whatever the JSON holds, such as a String for text or a map
     * for an object; callers must check the type before casting.
     */
    @SerializedName("SpecialInstructions")
    @Expose
    private Object specialInstructions;
    /**
     * An absent key leaves it null, while an empty JSON array gives an empty list.
     */
    @SerializedName("OrderItemsDetails")
    @Expose
    private List<OrderItemsDetail> orderItemsDetails = null;
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStatusID() {
        return statusID;
    }

    public void setStatusID(Integer statusID) {
        this.statusID = statusID;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Integer getDeliveryFees() {
        return deliveryFees;
    }

    public void setDeliveryFees(Integer deliveryFees) {
        this.deliveryFees = deliveryFees;
    }

    public Integer getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Integer discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Object getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(Object specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public List<OrderItemsDetail> getOrderItemsDetails() {
        return orderItemsDetails;
    }

    public void setOrderItemsDetails(List<OrderItemsDetail> orderItemsDetails) {
        this.orderItemsDetails = orderItemsDetails;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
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

    public class OrderItemsDetail {

        /**
         * Key is upper-case ID, unlike the Id used elsewhere; Gson matches keys case-sensitively,
         * so a response sending Id would leave this null.
         */
        @SerializedName("ID")
        @Expose
        private Integer iD;
        @SerializedName("Quantity")
        @Expose
        private Integer quantity;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Url")
        @Expose
        private String url;
        /**
         * Double, whereas both totals below are Integer; nothing here derives a total from
         * quantity and price.
         */
        @SerializedName("Price")
        @Expose
        private Double price;
        /**
         * This total and the options-inclusive total are separate whole-number values, taken as
         * sent.
         */
        @SerializedName("TotalPrice")
        @Expose
        private Integer totalPrice;
        @SerializedName("TotalPriceWithOptionItemsPrices")
        @Expose
        private Integer totalPriceWithOptionItemsPrices;
        @SerializedName("CurrencyAbbreviation")
        @Expose
        private String currencyAbbreviation;
        /**
         * Object again, so it is a String, a map or null depending on the JSON.
         */
        @SerializedName("SpecialInstructions")
        @Expose
        private Object specialInstructions;
        /**
         * Untyped elements, so each option arrives in Gson's generic form, a map for a JSON
         * object, and must be read by key.
         */
        @SerializedName("OrderItemOptions")
        @Expose
        private List<Object> orderItemOptions = null;

        public Integer getID() {
            return iD;
        }

        public void setID(Integer iD) {
            this.iD = iD;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Integer getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(Integer totalPrice) {
            this.totalPrice = totalPrice;
        }

        public Integer getTotalPriceWithOptionItemsPrices() {
            return totalPriceWithOptionItemsPrices;
        }

        public void setTotalPriceWithOptionItemsPrices(Integer totalPriceWithOptionItemsPrices) {
            this.totalPriceWithOptionItemsPrices = totalPriceWithOptionItemsPrices;
        }

        public String getCurrencyAbbreviation() {
            return currencyAbbreviation;
        }

        public void setCurrencyAbbreviation(String currencyAbbreviation) {
            this.currencyAbbreviation = currencyAbbreviation;
        }

        public Object getSpecialInstructions() {
            return specialInstructions;
        }

        public void setSpecialInstructions(Object specialInstructions) {
            this.specialInstructions = specialInstructions;
        }

        public List<Object> getOrderItemOptions() {
            return orderItemOptions;
        }

        public void setOrderItemOptions(List<Object> orderItemOptions) {
            this.orderItemOptions = orderItemOptions;
        }

    }
}
