/*
 * Models a product listing. The outer object carries ProductItems entries, a success flag, errors
 * and a total result count, and each product carries its own list of ProductItemPrices rows.
 * Neither class has Gson annotations, so any name-based mapping matches the capitalized field
 * names exactly as written. Both lists start as empty ArrayLists, and both nested types are inner
 * classes needing an enclosing ProductsItems instance.
 */
package com.talvonex.www.crystalcenter.models;

import java.util.ArrayList;
import java.util.List;

public class ProductsItems {

    /**
     * The field shares its name with the inner class ProductItems. Java keeps field and type names
     * apart, so List<ProductItems> still refers to the class.
     */
    private List<ProductItems> ProductItems = new ArrayList<>();
    private Boolean IsSucceeded;
    private Object Errors;
    /**
     * A wrapper type, so it is null until set. Nothing here ties it to the size of ProductItems,
     * so the two can differ.
     */
    private Integer TotalNumberofResult;

    public List<ProductItems> getProductItems() {
        return ProductItems;
    }

    public void setProductItems(List<ProductItems> productItems) {
        ProductItems = productItems;
    }

    public Boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        IsSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return Errors;
    }

    public void setErrors(Object errors) {
        Errors = errors;
    }

    public Integer getTotalNumberofResult() {
        return TotalNumberofResult;
    }

    public void setTotalNumberofResult(Integer totalNumberofResult) {
        TotalNumberofResult = totalNumberofResult;
    }

    /**
     * Each row pairs a numeric Price with its own currency display name and Size text, so one
     * product can list several rows.
     */
    public class ProductItemPrices {
        /**
         * A primitive int, so an unset Id reads as 0, unlike ProductItems.Id, which reads as null.
         */
        private int Id;
        private Double Price;
        private String CurrancyDisplayName;
        private String Size;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public Double getPrice() {
            return Price;
        }

        public void setPrice(Double price) {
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

    public class ProductItems {
        private Integer Id;
        private String Name;
        private String Url;
        private String Description;
        /**
         * A primitive boolean, so it reads false unless set; a missing value can't be told apart
         * from an explicit false.
         */
        private boolean HasOnlineOrdering;
        /**
         * Field and type share the name ProductItemPrices. The list starts empty, but
         * setProductItemPrices can replace it with null.
         */
        private List<ProductItemPrices> ProductItemPrices = new ArrayList<>();

        public boolean getHasOnlineOrdering() {
            return HasOnlineOrdering;
        }

        public void setHasOnlineOrdering(boolean hasOnlineOrdering) {
            HasOnlineOrdering = hasOnlineOrdering;
        }

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public List<ProductItemPrices> getProductItemPrices() {
            // Returns the live list, so changes a caller makes show up in this product.
            return ProductItemPrices;
        }

        public void setProductItemPrices(List<ProductItemPrices> productItemPrices) {
            ProductItemPrices = productItemPrices;
        }
    }
}
