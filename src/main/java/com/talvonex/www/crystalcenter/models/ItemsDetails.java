/*
 * Describes one product: its name and description, a list of image entries with Id and Url, and a
 * list of price entries, each a price with a currency display name and a size. A success flag and
 * an untyped error payload sit alongside. The two lists are independent; nothing links a price
 * entry to an image.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class ItemsDetails {

    private String Description;
    private int Id;
    private String Name;
    /**
     * Both lists start empty, so a new instance returns empty lists rather than null until a
     * setter assigns something else. The setters store the given list reference itself.
     */
    private List<ProductItemImageModel> ProductItemImageModel = new ArrayList<>();
    private List<ProductItemPriceModel> ProductItemPriceModel = new ArrayList<>();
    /**
     * Primitive, so an unset flag reads false.
     */
    private boolean IsSucceeded;
    private Object Errors;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<ItemsDetails.ProductItemImageModel> getProductItemImageModel() {
        return ProductItemImageModel;
    }

    public void setProductItemImageModel(List<ItemsDetails.ProductItemImageModel> productItemImageModel) {
        ProductItemImageModel = productItemImageModel;
    }

    public List<ItemsDetails.ProductItemPriceModel> getProductItemPriceModel() {
        return ProductItemPriceModel;
    }

    public void setProductItemPriceModel(List<ItemsDetails.ProductItemPriceModel> productItemPriceModel) {
        ProductItemPriceModel = productItemPriceModel;
    }

    public boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public void setIsSucceeded(boolean isSucceeded) {
        IsSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return Errors;
    }

    public void setErrors(Object errors) {
        Errors = errors;
    }

    public class ProductItemImageModel {

        /**
         * Primitive id, 0 when unset.
         */
        private int Id;
        private String Url;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }

    public class ProductItemPriceModel {

        /**
         * Binary double, so a value such as 19.99 is stored only approximately; round when
         * formatting for display.
         */
        private double Price;
        private String CurrancyDisplayName;
        /**
         * Free text; nothing here constrains its values.
         */
        private String Size;

        public double getPrice() {
            return Price;
        }

        public void setPrice(double price) {
            Price = price;
        }

        public String getCurrancyDisplayName() {
            return CurrancyDisplayName;
        }

        public void setCurrancyDisplayName(String currancyDisplayName) {
            CurrancyDisplayName = currancyDisplayName;
        }

        public String getSize() {
            return Size;
        }

        public void setSize(String size) {
            Size = size;
        }
    }
}
