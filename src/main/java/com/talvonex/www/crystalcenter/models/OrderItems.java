/*
 * Holds a basket as a list of BasketItem entries, each carrying its item data as plain text
 * fields. The list is handed out and replaced by reference, and because BasketItem is an inner
 * (non-static) class, each entry must be created through an existing OrderItems instance, as in
 * outer.new BasketItem().
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class OrderItems {

    /**
     * Starts as an empty ArrayList, so reading it before any set call gives an empty list rather
     * than null. setBasketItems can still store null here.
     */
    private List<BasketItem> BasketItems = new ArrayList<>();

    public List<BasketItem> getBasketItems() {
        // Returns the list itself rather than a copy, so items a caller adds or removes change
        // this object.
        return BasketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        BasketItems = basketItems;
    }

    public class BasketItem {
        private String Id;
        private String Name;
        /**
         * Price and Quantity are kept as strings, so a caller computing a line total must parse
         * both first, for example "2.50" and "3" into 7.50.
         */
        private String Price;
        private String Quantity;
        private String URL;
        private String PriceId;
        private String PriceUnit;

        public String getPriceUnit() {
            return PriceUnit;
        }

        public void setPriceUnit(String priceUnit) {
            PriceUnit = priceUnit;
        }

        public String getPriceId() {
            return PriceId;
        }

        public void setPriceId(String priceId) {
            PriceId = priceId;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String price) {
            Price = price;
        }

        public String getQuantity() {
            return Quantity;
        }

        public void setQuantity(String quantity) {
            Quantity = quantity;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String url) {
            URL = url;
        }
    }
}
