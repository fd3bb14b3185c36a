/*
 * Models a response listing PointsSchemaModel entries, each pairing a brand name with a
 * PersentValue and an integer Discount, alongside a success flag and errors. Gson fills each field
 * from the capitalized key in its annotation. The list starts null and stays null when the key is
 * absent, and entries are inner-class instances tied to a PointSchemaItems object.
 */
package com.talvonex.www.crystalcenter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointSchemaItems {

    @SerializedName("PointsSchemaModel")
    @Expose
    private List<PointsSchemaModel> pointsSchemaModel = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<PointsSchemaModel> getPointsSchemaModel() {
        return pointsSchemaModel;
    }

    public void setPointsSchemaModel(List<PointsSchemaModel> pointsSchemaModel) {
        this.pointsSchemaModel = pointsSchemaModel;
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

    public class PointsSchemaModel {

        @SerializedName("BrandName")
        @Expose
        private String brandName;
        /**
         * The binding goes by the annotation's "PersentValue" spelling, so the Java field can be
         * renamed freely. Changing the annotation value or the incoming key breaks the match.
         */
        @SerializedName("PersentValue")
        @Expose
        private Double persentValue;
        /**
         * Integer while PersentValue is Double, so only whole numbers are held here.
         */
        @SerializedName("Discount")
        @Expose
        private Integer discount;

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public Double getPersentValue() {
            return persentValue;
        }

        public void setPersentValue(Double persentValue) {
            this.persentValue = persentValue;
        }

        public Integer getDiscount() {
            return discount;
        }

        public void setDiscount(Integer discount) {
            this.discount = discount;
        }

    }
}
